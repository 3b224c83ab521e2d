/*
 * Holds the app's shared static state: request parameter tables made of name/value pairs, Intent
 * extra keys, activity request codes, database settings, and single shared instances of the
 * database connection, preference store and tracker auto-sync. initAppConstants fills the
 * resource-dependent URLs and the floor-plan and map parameter tables, so those fields stay null
 * until it runs. Each getter creates its instance on the first call from the given context and
 * returns that same object afterwards. isNoUserLoggedIn reads SHARED_PERSISTENCE directly, so
 * getPersistence must be called before it.
 */
package com.belvarel.medical;

import android.content.Context;

import com.belvarel.medical.database.DBSQLite;
import com.belvarel.medical.sharedpreferences.SharedPersistence;
import com.belvarel.medical.tracker.sync.TrackerAutoSync;

public class Constants
{
	public static int LIST_ID;
	/**
	 * Each row is a name/value pair with the name first; rows with an empty value leave that value
	 * blank in the table.
	 */
	public static final String POST_SIGN_IN[][] =
	{
			{"action", "signin"},
			{"email",""},
			{"password",""},
			{"appid",""}
	};

	public static final String POST_SIGN_UP[][] =
	{
			{"action", "signup"},
			{"email",""},
			{"password",""},
			{"appid",""},
			{"name",""},
			{"dob",""},
			{"gender",""}
	};

	public static final String POST_NAME_AVAILABLE[][] =
	{
			{"action", "available"},
			{"email",""},
			{"appid",""}

	};

	public static final String POST_EDIT_PROFILE[][] =
	{
			{"action", "editProfile"},
			{"userid",""},
			{"name",""},
			{"dob",""},
			{"gender",""},
			{"appid",""}
	};

	/**
	 * Null until initAppConstants builds it with the bundle id from resources.
	 */
	public static String[][] URL_FLOOR_PLAN_LIST_PARAMS;

	public static String[][] URL_FLOOR_PLAN_DETAIL_PARAMS;

	public static String[][] URL_FLOOR_PLAN_SUB_DETAIL_PARAMS;


	public static String[][] URL_MAP_LOCATION;

	public static String RESOURCE_URL;
	public static String RESOURCE_URL_TRACKER;
	
	// Database Constants
	public static String DATABASE_NAME = "mremedy_db.sql";
	public static int DATABASE_VERSION_NUMBER = 7;
	public static String DATA_ENCRYPTION_TYPE = "SHA-1";
	
	public static String FIRST_AID_ID = "FIRST_AID";
	
	public static String FIRST_AID_CONTENT_TITLE = "Information";
	public static final int RESULT_CODE_REFRESH_ACTIVITY = 1;
	
	
	public static String MENU_XML_FILE = "medical_library_menu";
	public static String FIRST_AID_XML_FILE = "medical_library_firstaid";
	
	public static String BUNDLE_SELECTION_ID = "SELECTION_ID";
	public static String BUNDLE_SELECTION_TITLE = "SELECTION_TITLE";
	public static String BUNDLE_MENU_ID = "MENU_ID";
	public static String BUNDLE_MENU_TITLE = "MENU_TITLE";
	public static String BUNDLE_CONTENT_TITLE = "CONTENT_TITLE";
	public static String BUNDLE_CONTENT = "CONTENT";
	public static String BUNDLE_FEED_URL = "FEED_URL";
	public static String BUNDLE_IMG_URI = "img_URI";
	
	/**
	 * An empty string means unset; initAppConstants replaces it only in that case, so a value
	 * assigned earlier is kept.
	 */
	public static String APP_ID = "";

	
	/**
	 * Request codes for activities started for a result; a new code must not reuse any value
	 * below, and they are not listed in numeric order.
	 */
	public static final int REQ_MIGRAINE_ACTIVITY = 257;
	public static final int REQ_PAINLOCATION_ACTIVITY = 258;
	public static final int REQ_DURATION_ACTIVITY = 259;
	public static final int REQ_SYMPTOMS_ACTIVITY = 260;
	public static final int REQ_TRIGGER_ACTIVITY = 261;
	public static final int REQ_MIGRAINE_EDITACTIVITY = 262;
	public static final int REQ_GENERATEREPORT_ACTIVITY = 263;
	public static final int REQ_MOOD_ACTIVITY = 264;
	public static final int REQ_SLEEPDURATION_ACTIVITY = 265;
	public static final int REQ_COMMENT_ACTIVITY = 273;
	public static final int REQ_MOOD_EDITACTIVITY = 272;

	/** Authority of the manifest's FileProvider, which lets the share chooser's app read attached files. */
	public static final String FILE_PROVIDER_AUTHORITY = "com.belvarel.medical.fileprovider";



	public static final String BUNDLE_IDENTIFIER_DURATION = "DURATION";
	public static final String BUNDLE_IDENTIFIER_DURATION_HOUR = "DURATION_HOUR";
	public static final String BUNDLE_IDENTIFIER_FIELD = "FIELD";
	public static final String BUNDLE_IDENTIFIER_TIME = "CURRENT_TIME";
	public static final String BUNDLE_IDENTIFIER_REPORTS = "REPORT_TYPE";
	public static final String BUNDLE_IDENTIFIER_TABLE = "TABLE";
	public static final String BUNDLE_IDENTIFIER_EDIT_MIGRAINE = "EDIT_MIGRANINE";
	public static final String BUNDLE_IDENTIFIER_EDIT_MOODE = "EDIT_MOOD";
	
	public static final String BUNDLE_IDENTIFIER_MIGRAINE_ID = "MIGRAINE_ID";
	public static final String BUNDLE_IDENTIFIER_SYMPTOMS = "SYMPTOMS";
	public static final String BUNDLE_IDENTIFIER_TRIGGERS = "TRIGGERS";
	public static final String BUNDLE_IDENTIFIER_ACTIVITY_NAME = "ACTIVITY_NAME";
	public static final String BUNDLE_IDENTIFIER_PAINLOCATION = "PAINLOCATION";
	
	public static final String BUNDLE_IDENTIFIER_SELECTED_DATE = "SELECTED_DATE";

	public static final String BUNDLE_PERSONALIZE_NEWS = "PERSONALIZE_NEWS";
	
	public static final String BUNDLE_IDENTIFIER_MAPLAT = "MAP_LAT";
	public static final String BUNDLE_IDENTIFIER_MAPLONG = "MAP_LONG";
	public static final String BUNDLE_IDENTIFIER_MAPCOUNT= "MAPCOUNT";
	
	public static final String BUNDLE_TABLE="TABLE";
	public static final String BUNDLE_FIELD = "FIELD";
	public static final String BUNDLE_COMMENT="COMMENT";
	public static final String BUNDLE_NAME = "NAME";
	
	public static final String BUNDLE_ACTIVITY_NAME = "ACTIVITY_NAME";
	public static final String BUNDLE_TRIGGERS = "TRIGGERS";

	public static final String BUNDLE_SYMPTOMS = "SYMPTOMS";
	public static String BUNDLE_EMAIL = "EMAIL";



	private static DBSQLite sDBSQLite;
	public static SharedPersistence SHARED_PERSISTENCE;
	private static TrackerAutoSync sTrackerAutoSync;
	/**
	 * Reads the bundle id and uses that local value in every table below, even when APP_ID already
	 * held something else, so APP_ID and the tables' appId can differ.
	 */
	public static void initAppConstants(Context ctx){
		String appId = ctx.getResources().getString(R.string.bundle_id);
		if("".equalsIgnoreCase(APP_ID)){
			APP_ID = appId;
		}
		// Both base URLs come from string resources and are reassigned on each call.
		RESOURCE_URL = ctx.getString(R.string.legacy_hospital_uri);
		RESOURCE_URL_TRACKER = ctx.getString(R.string.legacy_sync_uri);
		// Each call builds new tables that replace any earlier ones, with blank slots for the
		// building id, floor id and location.
		URL_FLOOR_PLAN_LIST_PARAMS =	new String[][]
				{
					{"action","BuildingList"},
					{"appId",appId}
				};

			URL_FLOOR_PLAN_DETAIL_PARAMS =	new String[][]
			{
				{"action","FloorList"},
				{"buildingId",""},
				{"appId",appId}

			};

			URL_FLOOR_PLAN_SUB_DETAIL_PARAMS =	new String[][]
			{
				{"action","FloorDetail"},
				{"floorId",""},
				{"appId",appId}

			};
			URL_MAP_LOCATION =	new String[][]
			{
					{"action","LocationSearch"},
					{"location",""},
					{"dataCount","0"},
					{"accessType","1"},
					{"appId",appId}

			};

	}
	/**
	 * Despite the name, converts density-independent units to pixels: it multiplies by the display
	 * density and adds 0.5 before truncating, which rounds to nearest, e.g. 3 at density 1.5 gives
	 * 4.5 + 0.5 = 5.
	 */
	public static int convertPXToDIP(int dp, Context ctx){
		// Get the screen's density scale
		final float scale = ctx.getResources().getDisplayMetrics().density;
		// Convert the dps to pixels, based on density scale
		return (int) (dp * scale + 0.5f);
	}
	
	/**
	 * Uses the same formula with no truncation, so the 0.5 stays in the result: 2 at density 2
	 * returns 4.5.
	 */
	public static float convertPXToDIP(float dp, Context ctx){
		// Get the screen's density scale
		final float scale = ctx.getResources().getDisplayMetrics().density;
		// Convert the dps to pixels, based on density scale
		return ( dp * scale + 0.5f);
	}

	
	
	/**
	 * True only when both the stored email and the user id are empty; throws NullPointerException
	 * if getPersistence has not yet created SHARED_PERSISTENCE.
	 */
	public static boolean isNoUserLoggedIn(){
		return ( SHARED_PERSISTENCE.getEmailID().equalsIgnoreCase("") && SHARED_PERSISTENCE.getUserID().equalsIgnoreCase("") );
	}

    /**
     * Opens the database on the first call with that call's context; later calls return the same
     * connection and ignore ctx.
     */
    public static DBSQLite getDBConnection(Context ctx)
    {
        if (null != sDBSQLite)
            return sDBSQLite;
        else {
            sDBSQLite = DBSQLite.openDatabase(ctx);
            return sDBSQLite;
        }
    }


	/**
	 * Creates the preference store on the first call only; afterwards the same instance is
	 * returned whatever context is passed.
	 */
	public static SharedPersistence getPersistence(Context ctx){
		if(null != SHARED_PERSISTENCE){
			return SHARED_PERSISTENCE;
		}else{
			SHARED_PERSISTENCE = new SharedPersistence(ctx);
			return SHARED_PERSISTENCE;

		}
	}

	/**
	 * Uses the same lazy creation as getPersistence, for the auto-sync object.
	 */
	public static TrackerAutoSync getTrackerAutoSync(Context ctx) {
		if(sTrackerAutoSync == null){
			sTrackerAutoSync = new TrackerAutoSync(ctx);
		}
		return sTrackerAutoSync;
	}

	/**
	 * Delegates to getDBConnection, so both names share one connection.
	 */
	public static DBSQLite getDbsqLite(Context ctx) {
		return getDBConnection(ctx);
	}


}
