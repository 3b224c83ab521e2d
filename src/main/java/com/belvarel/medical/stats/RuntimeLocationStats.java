package com.belvarel.medical.stats;

import android.content.Context;
import android.location.LocationManager;
import android.util.Log;

import com.obdaro.android.DoAppRnMetrics;
import com.obdaro.android.Location;

import java.util.List;

public abstract class RuntimeLocationStats {
private static Location sLocation=null;
    private static LocationManager sLocationManager = null;

    /**
     * Update the current location
     *
     * @param context
     */
    public static void update(Context context) {
        // The last known location is only looked up once; later calls reuse it
        if (sLocationManager == null) {
            sLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            List<String> providers = sLocationManager.getProviders(true);
            android.location.Location loc = null;
            try {
                for (String provider : providers) {
                    loc = sLocationManager.getLastKnownLocation(provider);
                    if (loc != null)
                        break;
                }
            } catch (SecurityException e) {
                // Location is a runtime permission (Android 6+); without it no location is sent.
            }
            if (loc != null) {

                Log.d("MetricAct", "Location Update " + loc.getLatitude() + ":" + loc.getLongitude());
                sLocation = new Location(loc);
            }
        }

        DoAppRnMetrics.updateRuntimeMetrics(context, sLocation);
    }
}
