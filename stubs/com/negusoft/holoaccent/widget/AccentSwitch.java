package com.negusoft.holoaccent.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * Stand-in for HoloAccent's AccentSwitch (com.negusoft.holoaccent), which is not served here: the
 * framework's Switch, usable from layouts.
 */
public class AccentSwitch extends Switch {

    public AccentSwitch(Context context) {
        super(context);
    }

    public AccentSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccentSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
