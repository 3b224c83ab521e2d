/*
 * Shared keys and codes for the blood pressure tracker: the preference file and its key names, the
 * intent extra keys that the activities exchange, and the request and result codes they compare.
 * The two non-final statics are mutable state shared by the whole process.
 */
package com.belvarel.medical.tracker.mypressure.contants;

public abstract class Pressure_Constants {

	public static final int SYSTOLIC_METER = 1;
	public static final int DIASTOLIC_METER = 2;
	public static final int PULSE_METER = 3;
	public static final String APP_ID = "YOUR_APP_ID";
	public static final String SHARED_PREFERENCE = "PRESSURE_SHARED_PREFERENCE";
	public static final String SHARED_PREFERENCE_IS_SET_SETTINGS = "PRESSURE_IS_SET_SETTINGS";
	public static final String SHARED_PREFERENCE_START_DATE = "PRESSURE_START_DATE";
	public static final String SHARED_PREFERENCE_APPLICATION_START_DATE = "PRESSURE_APPLICATION_START_DATE";
	public static final String BUNDLE_IDENTIFIER_TRACKER_ID = "TRACKER_ID";
	public static final String BUNDLE_IDENTIFIER_SELECTED_DATE = "SELECTED_DATE";
	public static final String BUNDLE_IDENTIFIER_COMMENT = "COMMENT";
	/**
	 * Result code that CommentActivity sets when Done returns the edited comment.
	 */
	public static final int CLOSE_ACTIVTY = 100;
	/**
	 * Request code that MainScreenActivity uses to open PressureEntryActivity; a refresh result on
	 * this request also starts tracker auto sync.
	 */
	public static final int REQ_PRESSURE_ENTRY_ACTIVITY = 13;

	public static int SETTINGS_RESULT_CODE;

	public static boolean IS_SETTINGS_REDIRECT_FAILED;

	/**
	 * Used both as the request code for the settings screen and as the result code that makes
	 * MainScreenActivity reload its list.
	 */
	public static final int REFRESH_ACTIVITY = 500;
}
