/*
 * Puts one Google Maps marker on each place that has moods. loadMarkers runs once from onCreate. A
 * grouped query yields one row per distinct position. Each row adds an OverlayItem to
 * MapItemizedOverlay and then a MapListingBean through setListings, so marker i and listing i
 * describe the same place. The overlay replaces whatever overlays the map held, and the map
 * centres on the first marker. Of the gesture callbacks, only a double tap acts: it zooms in at
 * the touched point.
 */
package com.belvarel.medical.tracker.mymood.maps;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;

import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.tracker.mymood.bean.MapListingBean;
import com.belvarel.medical.tracker.mymood.maps.BalloonOverlay.BalloonItemizedOverlay;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * Map of all moods: one marker per place, whose balloon tells how many moods were
 * reported there and opens their list.
 */
public class MappingActivity extends MapActivity implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

	private MapView mapView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mymood_map);
		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		mapView = (MapView) findViewById(R.id.mapView);
		// Shows the street map rather than the satellite view.
		mapView.setSatellite(false);
		loadMarkers();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// One marker per stored position, with the highest DEPRESSION_LEVEL code there; the balloon
	// shows the level only when a single mood was reported at that place.
	private void loadMarkers() {
		// The reads below rely on this column order: MAP_LAT, MAP_LONG, the count, then the top
		// level. Grouping by the exact coordinates gives one row per distinct place, with the
		// place whose latest mood is newest first.
		Cursor cursor = Constants.getDBConnection(this).select(
				"SELECT MAP_LAT, MAP_LONG, COUNT(*), MAX(DEPRESSION_LEVEL) FROM ADD_MOOD WHERE LOCAL_DELETE_STATUS=0 and SERVER_DELETE_STATUS=0 GROUP BY MAP_LAT, MAP_LONG ORDER BY MAX(DATE) DESC");
		MapItemizedOverlay overlay = new MapItemizedOverlay(getResources().getDrawable(R.drawable.migraine_green_marker), this, mapView);
		overlay.setBalloonBottomOffset(35);
		while (cursor.moveToNext()) {
			double lat = cursor.getDouble(0);
			double lon = cursor.getDouble(1);
			// GeoPoint takes microdegrees, so degrees are multiplied by a million and truncated: a
			// latitude of 12.345678 becomes 12345678.
			overlay.addOverlayItem(new OverlayItem(new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6)), "", ""));
			// The count is read as text for the listing. This call follows addOverlayItem on every
			// row, so listings stay in step with markers.
			overlay.setListings(new MapListingBean(cursor.getString(2), lat, lon, cursor.getInt(3)));
		}
		cursor.close();
		// Clearing first keeps a repeated load from stacking overlays.
		mapView.getOverlays().clear();
		// With no moods no overlay is added and the centre is left as it was; only the zoom is
		// set.
		if (overlay.size() > 0) {
			mapView.getOverlays().add(overlay);
			// Item 0 comes from the query's first row, the place with the most recent mood.
			mapView.getController().setCenter(overlay.createItem(0).getPoint());
		}
		mapView.getController().setZoom(13);
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent event) {
		// Zooms in one level while keeping the tapped screen point fixed.
		return mapView.getController().zoomInFixing((int) event.getX(), (int) event.getY());
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onDown(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent event) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent event) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		return false;
	}

	/** The markers, each with its listing at the same index. */
	static class MapItemizedOverlay extends BalloonItemizedOverlay<OverlayItem> {
		private ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();

		MapItemizedOverlay(Drawable marker, Activity activity, MapView mapView) {
			// boundCenterBottom sets the drawable's bounds so that its bottom centre sits on the
			// map point.
			super(boundCenterBottom(marker), activity, mapView);
		}

		void addOverlayItem(OverlayItem item) {
			items.add(item);
			// populate runs after each addition so the base overlay reads size and createItem
			// again.
			populate();
		}

		@Override
		protected OverlayItem createItem(int i) {
			return items.get(i);
		}

		@Override
		public int size() {
			return items.size();
		}
	}
}
