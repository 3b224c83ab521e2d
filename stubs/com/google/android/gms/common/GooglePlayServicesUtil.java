package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

/**
 * Stand-in for Google Play services (com.google.android.gms.common), which is not served here: the
 * stand-in services are always available, so there is no error to show and no licence text of
 * theirs to add.
 */
public final class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** No dialog: the services never report an error. */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return null;
    }

    public static String getOpenSourceSoftwareLicenseInfo(Context context) {
        return "";
    }
}
