package com.google.android.gms.maps;

/**
 * Stand-in for Google Play services maps (com.google.android.gms.maps), which is not served here:
 * the map's controls (the stand-in map draws none).
 */
public final class UiSettings {

    private boolean zoomControlsEnabled = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
