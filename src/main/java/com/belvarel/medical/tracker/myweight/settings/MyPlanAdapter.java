package com.belvarel.medical.tracker.myweight.settings;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Single-choice list of the plans (pounds or kilograms a week) for MyPlanActivity.
 */
public class MyPlanAdapter extends ArrayAdapter<String> {

	public MyPlanAdapter(Context context, int rowResID, ArrayList<String> planList) {
		super(context, rowResID, planList);
	}
}
