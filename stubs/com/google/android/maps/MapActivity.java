package com.google.android.maps;

import android.app.Activity;

/**
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), which is not served here: the
 * Activity that holds a MapView.
 */
public abstract class MapActivity extends Activity {

    protected abstract boolean isRouteDisplayed();
}
