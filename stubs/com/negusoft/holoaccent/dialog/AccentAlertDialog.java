package com.negusoft.holoaccent.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Stand-in for HoloAccent's AccentAlertDialog (com.negusoft.holoaccent), which is not served here:
 * its Builder is the framework's AlertDialog.Builder.
 */
public class AccentAlertDialog {

    public static class Builder extends AlertDialog.Builder {

        public Builder(Context context) {
            super(context);
        }
    }
}
