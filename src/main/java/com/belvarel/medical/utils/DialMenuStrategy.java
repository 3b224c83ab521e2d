package com.belvarel.medical.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the dialer with the number that the subclass gives.
 */
public abstract class DialMenuStrategy implements MenuStrategy {

    public abstract String getTelephone();

    @Override
    public void execute(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getTelephone())));
    }
}
