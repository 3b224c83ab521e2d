package com.google.android.maps;

/**
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), which is not served here: one
 * marked point of an ItemizedOverlay.
 */
public class OverlayItem {

    protected final GeoPoint mPoint;
    protected final String mTitle;
    protected final String mSnippet;

    public OverlayItem(GeoPoint point, String title, String snippet) {
        mPoint = point;
        mTitle = title;
        mSnippet = snippet;
    }

    public GeoPoint getPoint() {
        return mPoint;
    }
}
