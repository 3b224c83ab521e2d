/*
 * Shared keys and codes for the glucose tracker: shared-preference names, request and result
 * codes, and the extra keys. REFRESH_ACTIVITY is the result GlucoseEntryActivity sets after
 * saving.
 */
package com.belvarel.medical.tracker.myglucose;

public abstract class Glucose_Constants {
	public final static String APP_ID = "YOUR_APP_ID";
	public final static String SHARED_PREFERENCE = "GLUCOSE_SHARED_PREFERENCE";
	public final static String SHARED_PREFERENCE_START_DATE = "GLUCOSE_START_DATE";
	public final static String SHARED_PREFERENCE_IS_SET_SETTINGS = "GLUCOSE_IS_SET_SETTINGS";
	public final static String SHARED_PREFERENCE_APPLICATION_START_DATE = "GLUCOSE_APPLICATION_START_DATE";
	/**
	 * These two fields are mutable statics, shared by all code in the process that reads or writes
	 * them.
	 */
	public static boolean IS_SETTINGS_REDIRECT_FAILED = false;
	public static int SETTINGS_RESULT_CODE;

	public static final int REFRESH_ACTIVITY = 500;
	public final static int REQ_GLUCOSE_ENTRY_ACTIVITY = 13;
	public static final int CLOSE_ACTIVTY = 100;
	public final static int SYSTOLIC_METER = 1;
	/**
	 * Same key that GlucoseEntryActivity reads as a literal string.
	 */
	public static final String BUNDLE_IDENTIFIER_TRACKER_ID = "TRACKER_ID";
	public static final String BUNDLE_IDENTIFIER_COMMENT = "COMMENT";
	public static final String BUNDLE_IDENTIFIER_SELECTED_DATE = "SELECTED_DATE";
}
