package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

/**
 * Stand-in for Google Play services maps (com.google.android.gms.maps), which is not served here:
 * there is nothing to set up.
 */
public final class MapsInitializer {

    public static int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
