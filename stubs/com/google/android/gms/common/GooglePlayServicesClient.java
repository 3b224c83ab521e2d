package com.google.android.gms.common;

import android.os.Bundle;

/**
 * Stand-in for Google Play services (com.google.android.gms.common), which is not served here: a
 * client that connects to the services and reports through its callbacks.
 */
public interface GooglePlayServicesClient {

    void connect();

    interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onDisconnected();
    }

    interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
