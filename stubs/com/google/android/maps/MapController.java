package com.google.android.maps;

/**
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), which is not served here: moves
 * the centre and the zoom level of its MapView (at once, without animation).
 */
public final class MapController {

    private final MapView mMapView;

    MapController(MapView mapView) {
        mMapView = mapView;
    }

    public void animateTo(GeoPoint point) {
        setCenter(point);
    }

    public void setCenter(GeoPoint point) {
        mMapView.moveTo(point, mMapView.mZoom);
    }

    public int setZoom(int zoomLevel) {
        mMapView.moveTo(mMapView.mCenter, Math.max(1, Math.min(MapView.MAX_ZOOM, zoomLevel)));
        return mMapView.mZoom;
    }

    /** Zooms in one level, keeping the point under the pixel (x, y) where it is. */
    public boolean zoomInFixing(int x, int y) {
        if (mMapView.mZoom >= MapView.MAX_ZOOM) {
            return false;
        }
        GeoPoint fixed = mMapView.getProjection().fromPixels(x, y);
        mMapView.moveTo(mMapView.mCenter, mMapView.mZoom + 1);
        int dx = x - mMapView.getWidth() / 2;
        int dy = y - mMapView.getHeight() / 2;
        double[] world = MapView.toWorld(fixed, mMapView.mZoom);
        mMapView.moveTo(MapView.fromWorld(world[0] - dx, world[1] - dy, mMapView.mZoom), mMapView.mZoom);
        return true;
    }
}
