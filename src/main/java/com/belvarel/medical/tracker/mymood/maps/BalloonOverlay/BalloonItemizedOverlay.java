package com.belvarel.medical.tracker.mymood.maps.BalloonOverlay;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.belvarel.medical.tracker.mymood.bean.MapListingBean;
import com.belvarel.medical.tracker.mymood.constants.Mood_Constants;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Map overlay that shows one reusable balloon for its tapped item. Entries in listing must line up
 * by index with the overlay items.
 */
public abstract class BalloonItemizedOverlay<Item> extends ItemizedOverlay<OverlayItem> {
	private BalloonOverlayView balloonView;
	private Activity activity;
	private int viewOffset;
	private MapController mc;
	private MapView mapView;
	private ArrayList<MapListingBean> listing = new ArrayList<MapListingBean>();

	public BalloonItemizedOverlay(Drawable defaultMarker, Activity activity, MapView mapView) {
		super(defaultMarker);
		this.activity = activity;
		this.viewOffset = 0;
		this.mapView = mapView;
		this.mc = mapView.getController();
	}

	/**
	 * Sets the offset passed to the information balloon, converted from
	 * pixels with Mood_Constants.convertPXToDIP. The default is 0.
	 */
	public void setBalloonBottomOffset(int pixels) {
		this.viewOffset = Mood_Constants.convertPXToDIP(pixels, activity);
	}

	/**
	 * Any touch on the map hides the balloon first; the event is then passed on to the normal
	 * overlay handling.
	 */
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		hideBalloon();
		return super.onTouchEvent(event, mapView);
	}

	/**
	 * When the item is tapped, update the information balloon and display it.
	 */
	@Override
	protected final boolean onTap(int index) {
		// listing is read at the same index below, so there must be one entry per item, in item
		// order. A shorter list throws IndexOutOfBoundsException.
		OverlayItem item = createItem(index);
		GeoPoint point = item.getPoint();
		boolean isRecycled = false;
		// The balloon view is created once and then reused. A reused view is already a child of
		// the map, so it only gets new layout params.
		if (null == balloonView) {
			balloonView = new BalloonOverlayView(activity, viewOffset);

		} else {
			isRecycled = true;
		}
		balloonView.setVisibility(View.GONE);

		// Get the list of overlays
		List<Overlay> mapOverlays = mapView.getOverlays();
		// With a single overlay there is no other balloon to hide.
		if (mapOverlays.size() > 1) {
			hideOtherBalloons(mapOverlays);
		}

		// Move the balloon into position
		balloonView.setData(createItem(index),listing.get(index));
		MapView.LayoutParams params = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, point,
				MapView.LayoutParams.CENTER);
		// MODE_MAP ties the balloon to the geo point, so it moves with the map.
		params.mode = MapView.LayoutParams.MODE_MAP;

		// Finally make the balloon and view visible
		balloonView.setVisibility(View.VISIBLE);
		if (isRecycled) {
			balloonView.setLayoutParams(params);
		} else {
			mapView.addView(balloonView, params);
		}
		mc.animateTo(point);
		return true;
	}

	/**
	 * Sets the visibility of this overlay's balloon view to GONE.
	 */
	private void hideBalloon() {
		if (balloonView != null) {
			balloonView.setVisibility(View.GONE);
		}
	}

	/**
	 * This appends rather than replaces. Call clearListing before reloading so indexes stay
	 * aligned with the items.
	 */
	public void setListings(MapListingBean listing) {
		this.listing.add(listing);
	}
	
	public void clearListing(){
		listing.clear();
	}

	/**
	 * Hides the balloons of all other balloon overlays on the map, so that
	 * only this overlay's balloon is shown.
	 */
	private void hideOtherBalloons(List<Overlay> overlays) {

		for (Overlay overlay : overlays) {
			if (overlay instanceof BalloonItemizedOverlay<?> && overlay != this) {
				((BalloonItemizedOverlay<?>) overlay).hideBalloon();
			}
		}

	}

}
