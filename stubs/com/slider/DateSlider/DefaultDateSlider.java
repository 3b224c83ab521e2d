package com.slider.DateSlider;

import android.content.Context;

import java.util.Calendar;

/**
 * Stand-in for DateSlider's DefaultDateSlider (com.slider.DateSlider), which is not served here: the
 * day picker of DateSlider, one day at a time.
 */
public class DefaultDateSlider extends DateSlider {

    public DefaultDateSlider() {
    }

    public DefaultDateSlider(Context context, OnDateSetListener listener, Calendar initialTime) {
        super(context, listener, initialTime);
    }
}
