/*
 * Builds the balloon body for a tapped map marker: a padded FrameLayout holding an inflated layout
 * with a text line and a disclosure arrow. setData posts the update to a Handler, and
 * updateBalloon then fills in the text and stores the listing's count, latitude and longitude in
 * fields. Tapping the arrow hides the content and starts MapListingActivity with those stored
 * values, so the last update decides what that screen receives.
 */
package com.belvarel.medical.tracker.mymigraines.maps.BalloonOverlay;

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
import com.belvarel.medical.tracker.mymigraines.Migraine_Constants;
import com.belvarel.medical.tracker.mymigraines.bean.MapListingBean;
import com.belvarel.medical.tracker.mymigraines.maps.MapListingActivity;
import com.belvarel.medical.tracker.mymigraines.utils.MigraineUtils;
import com.google.android.maps.OverlayItem;

/**
 * The Class BalloonOverlayView.
 */
class BalloonOverlayView extends FrameLayout {
	/** The activity. */
	private Activity activity;

	/** The balloon layout. */
	private LinearLayout layout;
	
	/** The text. */
	private TextView headAcheCounts;
	
	private ImageView disclosure;

	/** The view. */
	private View v;
	
	/**
	 * Bound to the looper of the thread that builds the view, so posted updates run on that thread
	 * after the current call returns.
	 */
	private Handler mHandler = new Handler();
	
	private String headacheText;
	
	private String counts;
	
	private double lat;
	
	private double lon;


	/**
	 * Create a new BalloonOverlayView.
	 * 
	 * @param context
	 *            - The activity context.
	 * @param balloonBottomOffset
	 *            - The bottom offset; the padding used is fixed.
	 */
	public BalloonOverlayView(Activity context, int balloonBottomOffset) {
		super(context);
		this.activity = context;

		// The right and bottom padding are fixed values passed through convertPXToDIP.
		setPadding(
				0,
				0,
				Migraine_Constants.convertPXToDIP(7, activity),
				Migraine_Constants.convertPXToDIP(135, activity));
		layout = new LinearLayout(context);
		layout.setVisibility(View.VISIBLE);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with a parent returns the parent, so v is layout itself, and updateBalloon
		// making layout visible undoes the GONE set by the arrow click.
		v = inflater.inflate(R.layout.migraine_balloon_map_overlay, layout);
		headAcheCounts = (TextView) v.findViewById(R.id.headAcheCountText);
		disclosure = (ImageView) v.findViewById(R.id.balloon_item_disclosure);
 
		disclosure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Hides the balloon's content before leaving for the listing screen, and the next
				// updateBalloon shows it again.
				v.setVisibility(View.GONE);
				openMapListingActivity();
			}
		});

		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.NO_GRAVITY;

		addView(layout, params);
	}

	/**
	 * Sets the view data from a given overlay item and its listing.
	 * 
	 * @param item
	 *            - The overlay item.
	 * @param locationsearchBean
	 *            - The listing holding the count, pain level and location.
	 */
	
	public void setData(final OverlayItem item, MapListingBean locationsearchBean) {
		 
		final MapListingBean mapListingBean = locationsearchBean;
		Runnable listingUpdates = new Runnable() {
			public void run() {

				updateBalloon(item,mapListingBean);
			}
		};
		// Runs updateBalloon later on the handler's thread rather than inside the caller, so the
		// text changes after onTap has finished.
		mHandler.post(listingUpdates);
	}
	private void updateBalloon(OverlayItem item, MapListingBean maplistingBean) {
		layout.setVisibility(View.VISIBLE);	
		// The count and pain level must be non-null, since equalsIgnoreCase is called on both
		// below.
		counts = maplistingBean.getCount();
		lat =maplistingBean.getMapLat();
		lon = maplistingBean.getMapLong();
		headacheText=maplistingBean.getPainLevel();

		// A pain level of "0", "1" or "2" becomes the title-cased mild, moderate or severe string,
		// and any other value is shown unchanged.
		if (headacheText.equalsIgnoreCase(Integer.toString(0))) {
			headacheText = MigraineUtils.toTitleCase(getResources().getString(
					R.string.migraine_mild));
		} else if (headacheText.equalsIgnoreCase(Integer.toString(1))) {
			headacheText = MigraineUtils.toTitleCase(getResources().getString(
					R.string.migraine_moderate));
		} else if (headacheText.equalsIgnoreCase(Integer.toString(2))) {
			headacheText = MigraineUtils.toTitleCase(getResources().getString(
					R.string.migraine_severe));
		}
		headAcheCounts.setVisibility(View.VISIBLE);
		// A single report shows its severity. For example, pain level "2" gives the severe string
		// followed by the headache string, while any other count, such as "4", gives "4" followed
		// by the headaches-reported string.
		if (counts.equalsIgnoreCase("1")) {
			headAcheCounts.setText(headacheText + " " + getResources().getString(R.string.migraine_headache));
		} else {

			headAcheCounts.setText(counts + " " + activity.getResources().getString(R.string.migraine_headaches_reported));
		}
		
		disclosure.setImageResource(R.drawable.migraine_arrow);
		
	
	}

	private void openMapListingActivity() {
		Bundle bundle = new Bundle();
	 	Intent intent = new Intent(activity, MapListingActivity.class);
	 	// These extras carry the values stored by the last updateBalloon. Before any update the
	 	// coordinates are 0.0 and the count is null.
	 	bundle.putString("MAPCOUNT", counts);
		bundle.putDouble("MAP_LAT", lat);
		bundle.putDouble("MAP_LONG", lon );
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}
}
