package com.google.android.gms.location;

import android.location.Location;

/**
 * Stand-in for Google Play services (com.google.android.gms.location), which is not served here:
 * hears of the device's location.
 */
public interface LocationListener {

    void onLocationChanged(Location location);
}
