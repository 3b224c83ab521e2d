package com.crashlytics.android;

import android.content.Context;

/**
 * Stand-in for the Crashlytics crash reporter (com.crashlytics.android.Crashlytics), which is not
 * served here. Crash reports are not collected: start does nothing.
 */
public class Crashlytics {

    public static void start(Context context) {
    }
}
