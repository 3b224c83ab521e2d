package com.belvarel.medical.tracker.mycholesterol.home;

import android.content.Context;

import com.belvarel.medical.R;

/**
 * The readings list: each year's rows under a header row with the year. Rows return their own
 * adapter's item; headers return the title and cannot be clicked. The pills schedule's adapter does
 * the work; this one gives it the cholesterol header layout.
 */
public class SeparatedListAdapter extends com.belvarel.medical.tracker.mypills.home.SeparatedListAdapter {

    public SeparatedListAdapter(Context context) {
	super(context, R.layout.mycholesterol_mainscreen_list_header);
    }
}
