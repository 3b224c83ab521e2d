package com.negusoft.holoaccent;

import android.content.Context;
import android.content.res.Resources;

/**
 * Stand-in for HoloAccent's AccentHelper (com.negusoft.holoaccent), which is not served here. The
 * library tinted the Holo widgets with the app's accent colour; here the platform theme draws them,
 * so the resources are handed back as they are.
 */
public class AccentHelper {

    public Resources getResources(Context context, Resources resources) {
        return resources;
    }
}
