package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), which is not served here: a
 * layer the MapView draws over the map and hands touches to. This base draws nothing and lets
 * every touch through.
 */
public abstract class Overlay {

    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    public boolean onTouchEvent(MotionEvent event, MapView mapView) {
        return false;
    }
}
