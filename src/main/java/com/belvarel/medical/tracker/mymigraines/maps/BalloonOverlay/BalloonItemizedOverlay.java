/*
 * Shows one info balloon for whichever marker on the map is tapped, filled from a MapListingBean
 * kept in a list parallel to the overlay's items. The first tap builds a BalloonOverlayView and
 * adds it to the MapView, and later taps reuse it by giving it new layout params. Any touch hides
 * the balloon, and a tap also hides the balloons of other overlays of this type, so at most one is
 * shown. Listings must be added with setListings in the same order as the items, since a tap at
 * index i reads listing i.
 */
package com.belvarel.medical.tracker.mymigraines.maps.BalloonOverlay;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.belvarel.medical.tracker.mymigraines.Migraine_Constants;
import com.belvarel.medical.tracker.mymigraines.bean.MapListingBean;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

public abstract class BalloonItemizedOverlay<Item> extends ItemizedOverlay<OverlayItem> {
	private Activity activity;//context
	private int viewOffset;
	private MapView mapView;
	private BalloonOverlayView balloonView;
	private ArrayList<MapListingBean> listing = new ArrayList<MapListingBean>();
	private MapController mc;

	public BalloonItemizedOverlay(Drawable defaultMarker, Activity activity,
			MapView mapView) {
		super(defaultMarker);
		this.activity = activity;
		this.viewOffset = 0;
		this.mapView = mapView;
		mc = mapView.getController();
	}

	/**
	 * Set the vertical offset of the balloon to allow for things like shadows
	 * around a marker
	 * 
	 * @param pixels
	 */
	public void setBalloonBottomOffset(int pixels) {
		// This value is only read when the balloon is first built in onTap, so a call after the
		// first tap does not move the existing balloon.
		viewOffset = Migraine_Constants.convertPXToDIP(pixels, activity);
	}

	/**
	 * Hides the balloon on every touch before normal handling, and a tap then reopens it through
	 * onTap.
	 */
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		hideBalloon();
		return super.onTouchEvent(event, mapView);
	}

	@Override
	protected final boolean onTap(int index) {
		boolean isRecycled;

		GeoPoint point = createItem(index).getPoint();

		if (balloonView == null) {
			balloonView = new BalloonOverlayView(activity, viewOffset);
			isRecycled = false;
		} else {
			isRecycled = true;
		}

		balloonView.setVisibility(View.GONE);
		List<Overlay> mapOverlays = mapView.getOverlays();

		// With only this overlay on the map there are no other balloons to hide.
		if (mapOverlays.size() > 1) {
			hideOtherBalloons(mapOverlays);
		}
		// The index must be below the listing count, otherwise ArrayList.get throws
		// IndexOutOfBoundsException.
		balloonView.setData(createItem(index), listing.get(index));
		MapView.LayoutParams params = new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, point,
				MapView.LayoutParams.CENTER);
		// MODE_MAP anchors the view to the geo point, so it pans and zooms with the map.
		params.mode = MapView.LayoutParams.MODE_MAP;
		balloonView.setVisibility(View.VISIBLE);

		// A view already added to the MapView cannot be added again, so the reused balloon only
		// gets new params.
		if (isRecycled) {
			balloonView.setLayoutParams(params);
		} else {
			mapView.addView(balloonView, params);
		}

		mc.animateTo(point);

		// Returning true marks the tap as handled.
		return true;
	}

	/**
	 * Hide the balloon.
	 */
	private void hideBalloon() {
		if (balloonView != null) {
			balloonView.setVisibility(View.GONE);
		}
	}

 	public void setListings(MapListingBean listing) {
		this.listing.add(listing);
	}

	public void clearListing() {
		this.listing.clear();
	}

	/**
	 * Hide other balloons.
	 * 
	 * @param overlays
	 *            the overlays
	 */
	private void hideOtherBalloons(List<Overlay> overlays) {
		for (Overlay overlay : overlays) {
			if (overlay instanceof BalloonItemizedOverlay<?>) {
				BalloonItemizedOverlay<?> itemizedOverlay = (BalloonItemizedOverlay<?>) overlay;
				if (overlay != this) {
					itemizedOverlay.hideBalloon();
				}
			}

		}
	}

}
