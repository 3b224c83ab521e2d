package com.google.android.gms.common;

/**
 * Stand-in for Google Play services (com.google.android.gms.common), which is not served here: the
 * outcome of a connection. The stand-in services always connect.
 */
public final class ConnectionResult {

    public static final int SUCCESS = 0;
}
