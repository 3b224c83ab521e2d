package com.negusoft.holoaccent.activity;

import android.app.Activity;

/**
 * Stand-in for HoloAccent's AccentActivity (com.negusoft.holoaccent), which is not served here: a
 * plain Activity drawn with the platform theme.
 */
public class AccentActivity extends Activity {
}
