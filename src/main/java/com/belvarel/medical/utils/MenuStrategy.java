package com.belvarel.medical.utils;

import android.app.Activity;

/**
 * A menu row that runs code instead of opening an Activity or Fragment. Menu arrays name the
 * implementing class, so implementations need a public no-arg constructor.
 */
public interface MenuStrategy {
    void execute(Activity activity);
}
