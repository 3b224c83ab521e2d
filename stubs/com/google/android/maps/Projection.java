package com.google.android.maps;

import android.graphics.Point;

/**
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), which is not served here:
 * turns points on the earth into pixels of the MapView and back.
 */
public interface Projection {

    GeoPoint fromPixels(int x, int y);

    Point toPixels(GeoPoint in, Point out);
}
