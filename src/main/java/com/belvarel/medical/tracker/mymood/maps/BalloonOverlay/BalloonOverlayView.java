/*
 * Builds the map balloon for a tapped marker: an inner LinearLayout holds an inflated layout whose
 * text shows either one mood level or a report count, plus a disclosure arrow that starts
 * MapListingActivity. setData only posts the update to a Handler, and updateBalloon then stores
 * the count and coordinates in fields that openMapListingActivity later reads, so a tap on the
 * arrow sends the values of the last update that has run.
 */
package com.belvarel.medical.tracker.mymood.maps.BalloonOverlay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvarel.medical.R;
import com.belvarel.medical.tracker.mymood.bean.MapListingBean;
import com.belvarel.medical.tracker.mymood.constants.Mood_Constants;
import com.belvarel.medical.tracker.mymood.maps.MapListingActivity;
import com.belvarel.medical.tracker.mymood.utils.MoodUtils;
import com.google.android.maps.OverlayItem;

class BalloonOverlayView extends FrameLayout {

	private LinearLayout layout;
	private Activity activity;
	private TextView moodCounts;
	private View v;
	private ImageView disclosure;
	private String counts,moodText;
	private double lat, lon;
	private int moodValue;
	/**
	 * Handler() binds to the Looper of the thread that constructs the view, so posted updates run
	 * on that thread's message queue.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Create a new BalloonOverlayView.
	 * 
	 * @param context
	 *            - The activity context.
	 * @param balloonBottomOffset
	 *            - The balloon bottom offset; the padding is fixed and does
	 *            not use it.
	 */
	BalloonOverlayView(Activity context, int balloonBottomOffset) {
		super(context);
		this.activity = context;
		setPadding(0, 0, Mood_Constants.convertPXToDIP(7, context), Mood_Constants.convertPXToDIP(135, context));

		layout = new LinearLayout(context);
		layout.setVisibility(VISIBLE);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a non-null root, inflate attaches the inflated views to layout and returns layout
		// itself, so v is layout and findViewById searches its children.
		v = inflater.inflate(R.layout.migraine_balloon_map_overlay, layout);
		moodCounts = (TextView) v.findViewById(R.id.headAcheCountText);
		disclosure = (ImageView) v.findViewById(R.id.balloon_item_disclosure);
		disclosure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Hides the whole balloon content; updateBalloon sets layout visible again on the
				// next setData.
				BalloonOverlayView.this.v.setVisibility(View.GONE);
				openMapListingActivity();
			}
		});

		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.NO_GRAVITY;
		addView(layout, params);
	}

	/**
	 * Creates no child views; only the Activity constructor sets layout, moodCounts and
	 * disclosure, which updateBalloon needs.
	 */
	public BalloonOverlayView(Context context) {
		super(context);
	}

	public void setData(final OverlayItem item, final MapListingBean locationsearchBean) {

		Runnable listingUpdates = new Runnable() {
			@Override
			public void run() {
				updateBalloon(item,locationsearchBean);
			}
		};
		// The update runs later from the queue rather than inside the caller, so it comes after
		// any visibility or layout changes the caller makes in the same pass.
		mHandler.post(listingUpdates);
	}

	/**
	 * Updates the balloon view with the specified data.
	 * 
	 * @param item
	 *            - The overlay item that was tapped to present the balloon.
	 * @param mapListingBean
	 *            - The listing with the count, location and mood level.
	 */
	private void updateBalloon(OverlayItem item,MapListingBean mapListingBean) {
		layout.setVisibility(VISIBLE);
		counts = mapListingBean.getCount();
		lat = mapListingBean.getMapLat();
		lon = mapListingBean.getMapLong();
		moodValue = mapListingBean.getMoodLevel();
		//Convert mood value to Low Moderate and High 
				if (moodValue == 2)
					moodText = MoodUtils.toTitleCase(getResources().getString(R.string.mymood_low));//Low
				else if (moodValue == 1)
					moodText = MoodUtils.toTitleCase(getResources().getString(R.string.mymood_moderate));//Moderate
				else if (moodValue == 0)
					moodText = MoodUtils.toTitleCase(getResources().getString(R.string.mymood_high));//High
		
		moodCounts.setVisibility(VISIBLE);
		// A count of "1" shows the level word, for example mood level 2 gives the title-cased low
		// string plus "  Mood", while a count of "3" gives "3 Moods Reported".
		if (counts.equalsIgnoreCase("1"))
			moodCounts.setText(moodText +"  Mood");
		else
			moodCounts.setText(counts + " Moods Reported");
		disclosure.setImageResource(R.drawable.migraine_arrow);
	}
	
	private void openMapListingActivity(){
		Bundle bundle = new Bundle();
		Intent mapListing = new Intent(activity,MapListingActivity.class);
		// Sends the count and coordinates saved by the most recent updateBalloon.
		bundle.putString("MAPCOUNT", counts);
		bundle.putDouble("MAP_LAT", lat);
		bundle.putDouble("MAP_LONG", lon);
		mapListing.putExtras(bundle);
		activity.startActivity(mapListing);
	}
	
}
