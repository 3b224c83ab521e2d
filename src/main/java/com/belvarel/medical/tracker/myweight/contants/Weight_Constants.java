/*
 * Holds shared constants for the weight tracker: the shared-preference file and key names,
 * activity request and result codes, unit labels, and default heights, goal weights and meter end
 * values. Four fields are mutable statics (SETTINGS_RESULT_CODE, the two IS_ flags and UNITS_CM),
 * and they act as global state visible to every class that reads them. The class is abstract and
 * has only static members, so it is used without instances.
 */
package com.belvarel.medical.tracker.myweight.contants;

public abstract class Weight_Constants {

	public final static String SHARED_PREFERENCE = "WEIGHT_SHARED_PREFERENCE";
	
	/**
	 * These fields are not final, so any class can overwrite them and every reader sees the new
	 * value; nothing synchronizes access to them.
	 */
	public static int SETTINGS_RESULT_CODE = 0;
	public static boolean IS_SETTINGS_REDIRECT_FAILED = false;
	public static boolean IS_USER_ID_NOT_EQUALS = false;
	
	public static final int LOSE = 1;
	public static final int GAIN = 2; 

	/*# Request and result codes : START */
	public static final int REQ_MY_PLAN_ACTIVITY = 4;
	public static final int REQ_SETTINGS_ACTIVITY = 6;
	public static final int REQ_SYNC_ACTIVITY = 10;
	public static final int REQ_COMMENT_ACTIVITY = 14;
	public static final int REFRESH_ACTIVITY = 500;
	public static final int CLOSE_ACTIVTY = 100;

	/*# Request and result codes : END */

	//Bundle Identifier keys

	public static final String BUNDLE_IDENTIFIER_COMMENT = "COMMENT";
	
	/**
	 * Both default heights are strings, unlike the float goal weights below them.
	 */
	public static final String DEFAULT_HEIGHT_FEET = "5.7";
	public static final String DEFAULT_HEIGHT_CM = "170";
	public static final float DEFAULT_HORIZONTAL_METER_VALUE = 165;
	public static final float DEFAULT_GOALWEIGHT_LBS = 165;
	/**
	 * The metric goal defaults follow the pound values at about 0.4536 kg per lb: 165 × 0.4536 ≈
	 * 74.8 kg, and 130 × 0.4536 ≈ 59 kg.
	 */
	public static final float DEFAULT_GOALWEIGHT_KG = 74.8f;
	
	public static final float DEFAULT_GOALWEIGHT_LBS_FEMALE = 130;
	public static final float DEFAULT_GOALWEIGHT_KG_FEMALE = 59f;
	
	public static final int DEFAULT_METER_END_VALUE_IN_LBS = 750;
	/**
	 * 750 lbs × 0.4536 ≈ 340 kg, so both meter end values cover the same weight.
	 */
	public static final int DEFAULT_METER_END_VALUE_IN_KG = 340;
	public static final String UNITS_LBS = "lbs";
	public static final String UNITS_KG = "kg";
	public static String UNITS_CM = "cm";
	/**
	 * These strings are keys for values kept in shared preferences. Changing one means data
	 * already saved under the old key is no longer read.
	 */
	public final static String SHARED_PREFERENCE_START_WEIGHT = "WEIGHT_START_WEIGHT";
	public final static String SHARED_PREFERENCE_START_DATE = "WEIGHT_START_DATE";
	public final static String SHARED_PREFERENCE_GOAL_WEIGHT = "WEIGHT_GOAL_WEIGHT";
	public final static String SHARED_PREFERENCE_SEX = "WEIGHT_SEX";
	public final static String SHARED_PREFERENCE_HEIGHT = "WEIGHT_HEIGHT";
	public final static String SHARED_PREFERENCE_DATE_OF_BIRTH = "WEIGHT_DATE_OF_BIRTH";
	public final static String SHARED_PREFERENCE_UNITS = "WEIGHT_UNITS";
	public final static String SHARED_PREFERENCE_SOUND_FX = "SOUND_FX";
	public final static String SHARED_PREFERENCE_IS_SET_SETTINGS = "WEIGHT_IS_SET_SETTINGS";
	public final static String SHARED_PREFERENCE_APPLICATION_START_DATE = "WEIGHT_APPLICATION_START_DATE";
	public final static String SHARED_PREFERENCE_MY_PLAN = "WEIGHT_MY_PLAN";
	public final static String SHARED_PREFERENCE_MY_PLAN_TYPE = "WEIGHT_MY_PLAN_TYPE";
	public final static String SHARED_PREFERENCE_MY_ACTIVITY = "WEIGHT_MY_ACTIVITY";
	public final static String SHARED_PREFERENCE_IS_CALORIE_SET = "WEIGHT_IS_CALORIE_SET";
	public final static String SHARED_PREFERENCE_TA_IS_ACCEPTED = "WEIGHT_TA_IS_ACCEPTED";
	/**
	 * IS_US and IS_SI hold the strings "US" and "SI" rather than boolean values.
	 */
	public final static String IS_US = "US";
	public final static String IS_SI = "SI";

	public final static String APP_ID = "YOUR_APP_ID";
	
}
