package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services maps (com.google.android.gms.maps.model), which is not served
 * here: a marker the map keeps (nothing is drawn), with its place, texts and visibility.
 */
public final class Marker {

    private final LatLng position;
    private final String title;
    private final String snippet;
    private boolean visible = true;

    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
        snippet = options.snippet;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
