/*
 * Holds the intent-extra keys, activity request codes and delete-status column names used across
 * the pill tracker. It also keeps a few mutable static fields that any class can read or
 * overwrite, and one density-scaling helper.
 */
package com.belvarel.medical.tracker.mypills.constants;

import android.content.Context;
import android.content.res.Resources;

import com.belvarel.medical.tracker.mypills.home.ScheduleActivity;

import java.util.Timer;

public class Pills_Constants {
	public static final String BUNDLE_IDENTIFIER_NAME = "NAME";
	public static final String BUNDLE_IDENTIFIER_TRACKER_ID = "TRACKER_ID";
	public static final String BUNDLE_IDENTIFIER_ID = "MEDS_ID";
	public static final String BUNDLE_IDENTIFIER_MEDICATION_ID = "MEDICATION_ID";
	public static final String BUNDLE_IDENTIFIER_NOTIFICATION_ID = "NOTIFICATION_ID";
	public static final String BUNDLE_IDENTIFIER_DELETE = "DELETE";
	public static final String BUNDLE_IDENTIFIER_FILTER = "REQ_FILTER";
	public static final String BUNDLE_IDENTIFIER_SELECTED_DATE = "SELECTED_DATE";
	public static final String BUNDLE_IDENTIFIER_MESSAGE = "MESSAGE";
	public static final String BUNDLE_IDENTIFIER_REMINDER_ID = "REMINDER_ID";
	public static final String BUNDLE_IDENTIFIER_REQ_ACTIVITY_NAME = "REQ_ACTIVITY_NAME";
	public static final String BUNDLE_IDENTIFIER_COMMENT = "COMMENT";
	/**
	 * Request codes are small distinct integers, so a new code must not reuse any value declared
	 * in this class, including REFRESH_ACTIVITY.
	 */
	public static final int REQ_NAME_ACTIVITY = 3;
	public static final int REQ_MEDICATION_COMPONENT_ACTIVITY = 4;
	public static final int REQ_ADD_MEDICATION_ACTIVITY = 5;
	public static final int REQ_COMMENT_ACTIVITY = 6;
	public static final int REQ_REMINDER_ACTIVITY = 7;
	public static final int REQ_MEDICATION_ACTIVITY = 9;
	public static final int REQ_MYMEDS_ACTIVITY = 13;
	public static final int REQ_SETTINGS_ACTIVITY = 14;
	
	/**
	 * These strings match the delete-flag column names that the history queries filter on with
	 * value 0.
	 */
	public static final String serverDelete = "SERVER_DELETE_STATUS";
	public static final String localDelete = "LOCAL_DELETE_STATUS";
	public static String APP_ID = "YOUR_APP_ID";
	
	/**
	 * These static, non-final fields hold process-wide state, and whatever was last assigned stays
	 * reachable until another assignment replaces it.
	 */
	public static ScheduleActivity SCHEDULE_ACTIVITY;
	public static  boolean IS_SETTINGS_REDIRECT_FAILED;
	
	public static Timer AUTO_SYNC_TIMER;
	
	public static final int REFRESH_ACTIVITY = 20;
	
	
	public static final int DATESCROLL_TO_N_MONTHS = 6; //Date Scroll
	
	/**
	 * Multiplies the argument by the display density, adds one and then truncates. For example, 10
	 * at density 1.5 gives (int)16.0 = 16, and 10 at density 1.33 gives (int)14.3 = 14, so the
	 * result grows with screen density.
	 */
	public static int convertPXToDIP(int pixel, Context context) {
		int minHeight;
		Resources r = context.getResources();
		float density = r.getDisplayMetrics().density;
		minHeight = (int) ((pixel * density)+1);// in pixels
		return minHeight;
	}

}
