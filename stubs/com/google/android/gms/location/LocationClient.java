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
    private boolean connected;
    private LocationListener listener;

    /**
     * The failure listener is ignored, because connect never fails in this stub, unlike Play
     * services, which can report a failed connection.
     */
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
                connected = true;
                connectionCallbacks.onConnected(null);
            }
        });
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        handler.removeCallbacksAndMessages(null);
        connected = false;
    }

    /**
     * The request is ignored and at most one last known location is posted, even when not
     * connected, whereas Play services sends repeated updates and throws when not connected.
     */
    public void requestLocationUpdates(LocationRequest request, LocationListener listener) {
        this.listener = listener;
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
                    if (LocationClient.this.listener != null) {
                        LocationClient.this.listener.onLocationChanged(location);
                    }
                }
            });
        }
    }

    public void removeLocationUpdates(LocationListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }
}
