package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

/**
 * Stand-in for Google Play services' LocationClient (com.google.android.gms.location), which is not
 * served here. It connects at once (reporting on the main thread) and answers a request for
 * updates with the last location the Android LocationManager knows, if it knows one.
 */
public class LocationClient implements GooglePlayServicesClient {

    private final Context context;
    private final ConnectionCallbacks connectionCallbacks;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public LocationClient(Context context, ConnectionCallbacks connectionCallbacks,
            OnConnectionFailedListener connectionFailedListener) {
        this.context = context;
        this.connectionCallbacks = connectionCallbacks;
    }

    @Override
    public void connect() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                connectionCallbacks.onConnected(null);
            }
        });
    }

    public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        for (String provider : manager.getProviders(false)) {
            last = manager.getLastKnownLocation(provider);
            if (last != null) break;
        }
        if (last != null) {
            final Location location = last;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onLocationChanged(location);
                }
            });
        }
    }
}
