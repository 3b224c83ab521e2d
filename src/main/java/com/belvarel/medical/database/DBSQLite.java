package com.belvarel.medical.database;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belvarel.medical.Constants;
import com.belvarel.medical.tracker.mymigraines.utils.MigraineUtils;
import com.belvarel.medical.tracker.mymood.utils.MoodUtils;

/**
 * The app's one SQLite database (Constants.DATABASE_NAME). One connection is shared by the whole
 * process: openDatabase opens it for the application and getMyDatabase hands it out. The tables
 * are made from SCHEMA when the file is first created, and the default migraine and mood
 * symptoms and triggers are seeded then.
 */
public class DBSQLite extends SQLiteOpenHelper {

	private static final String MEDICATION = "MEDICATION_ID INTEGER PRIMARY KEY AUTOINCREMENT, NAME TEXT DEFAULT '', RX_NUMBER TEXT DEFAULT '',"
			+ " ROUTE TEXT DEFAULT '', KIND TEXT DEFAULT '', NOTES TEXT DEFAULT '', IMAGE_ORIGINAL BLOB, IMAGE_THUMBNAIL BLOB,"
			+ " LOCAL_DELETE_STATUS INTEGER DEFAULT 0, SERVER_DELETE_STATUS INTEGER DEFAULT 0";
	private static final String PATIENT = "PATIENT_ID INTEGER PRIMARY KEY AUTOINCREMENT, NAME TEXT DEFAULT ''";
	private static final String REMINDER = "REMINDER_ID INTEGER PRIMARY KEY AUTOINCREMENT, MEDICATION_ID INTEGER, PATIENT_ID INTEGER,"
			+ " NOTIFICATION INTEGER DEFAULT 0, FREQUENCY TEXT DEFAULT '', TIMES TEXT DEFAULT '', DOSES TEXT DEFAULT '',"
			+ " DATE_CREATED TEXT, DATE_END TEXT, NOT_APPLICABLE_ON TEXT";
	private static final String TRACKER = "TRACKER_ID INTEGER PRIMARY KEY AUTOINCREMENT, REMINDER_ID INTEGER, REMINDER_TIME TEXT, REMINDER_DATE TEXT,"
			+ " IS_TAKEN INTEGER DEFAULT 0, NOTIFICATION_SCHEDULED INTEGER DEFAULT 0, LOCAL_DELETE_STATUS INTEGER DEFAULT 0, SERVER_DELETE_STATUS INTEGER DEFAULT 0";

	// Columns read by position (the symptom and trigger lists read ID as 0 and the name as 1)
	// keep their places. Text that the screens or the backups trim or write out defaults to ''.
	// Each MyPills _TEMP table has its main table's columns; the pills restore fills them.
	private static final String[] SCHEMA = {
		"CREATE TABLE GLUCOSE_TRACKER (ID INTEGER PRIMARY KEY AUTOINCREMENT, DATE TEXT, GLUCOSE INTEGER, COMMENTS TEXT DEFAULT '')",
		"CREATE TABLE PRESSURE_TRACKER (ID INTEGER PRIMARY KEY AUTOINCREMENT, DATE TEXT, SYSTOLIC INTEGER, DIASTOLIC INTEGER, PULSE INTEGER, COMMENTS TEXT DEFAULT '')",
		"CREATE TABLE CHOLESTEROL_TRACKER (ID INTEGER PRIMARY KEY AUTOINCREMENT, DATE TEXT, TOTAL INTEGER, LDL INTEGER, HDL INTEGER, TRI INTEGER, COMMENTS TEXT DEFAULT '')",
		"CREATE TABLE WEIGHT_TRACKER (DATE TEXT, WEIGHT REAL, COMMENT TEXT DEFAULT '')",
		"CREATE TABLE ADD_MIGRAINE (ID INTEGER PRIMARY KEY AUTOINCREMENT, DATE TEXT, MAP_LAT REAL, MAP_LONG REAL, STRESS_LEVEL INTEGER, PAIN_LEVEL INTEGER,"
				+ " PAIN_LOCATION TEXT DEFAULT '', DURATION TEXT DEFAULT '', SYMPTOMS TEXT DEFAULT '', TRIGGERS TEXT DEFAULT '',"
				+ " LOCAL_DELETE_STATUS INTEGER DEFAULT 0, SERVER_DELETE_STATUS INTEGER DEFAULT 0)",
		"CREATE TABLE MIGRAINE_SYMPTOMS (ID INTEGER PRIMARY KEY AUTOINCREMENT, SYMPTOMS TEXT, STATUS INTEGER DEFAULT 0)",
		"CREATE TABLE MIGRAINE_TRIGGERS (ID INTEGER PRIMARY KEY AUTOINCREMENT, TRIGGERS TEXT, STATUS INTEGER DEFAULT 0)",
		"CREATE TABLE ADD_MOOD (ID INTEGER PRIMARY KEY AUTOINCREMENT, DATE TEXT, MAP_LAT REAL, MAP_LONG REAL, DEPRESSION_LEVEL INTEGER, ANXIETY_LEVEL INTEGER,"
				+ " HOURS_OF_SLEEP INTEGER, ENERGY_LEVEL INTEGER, EXERCISE_MINUTES INTEGER, JOURNAL TEXT DEFAULT '', SYMPTOMS TEXT DEFAULT '', TRIGGERS TEXT DEFAULT '',"
				+ " LOCAL_DELETE_STATUS INTEGER DEFAULT 0, SERVER_DELETE_STATUS INTEGER DEFAULT 0)",
		"CREATE TABLE MOOD_SYMPTOMS (ID INTEGER PRIMARY KEY AUTOINCREMENT, SYMPTOMS TEXT, STATUS INTEGER DEFAULT 0)",
		"CREATE TABLE MOOD_TRIGGERS (ID INTEGER PRIMARY KEY AUTOINCREMENT, TRIGGERS TEXT, STATUS INTEGER DEFAULT 0)",
		"CREATE TABLE INSURANCE (USER_ID INTEGER PRIMARY KEY AUTOINCREMENT, PATIENT_NAME TEXT, DOB TEXT, INSURANCE_CARRIER TEXT, GROUP_NUMBER TEXT,"
				+ " MEMBER_NUMBER TEXT, PHONE_NUMBER TEXT, NOTES TEXT DEFAULT '', USER_IMAGE_ORIGINAL BLOB, USER_IMAGE_THUMBNAIL BLOB,"
				+ " FRONT_IMAGE_ORIGINAL BLOB, FRONT_IMAGE_THUMBNAIL BLOB, BACK_IMAGE_ORIGINAL BLOB, BACK_IMAGE_THUMBNAIL BLOB)",
		"CREATE TABLE Pregnancy_Course (COURSE_ID INTEGER PRIMARY KEY AUTOINCREMENT, BABY_NAME TEXT DEFAULT '', GENDER INTEGER, TYPE INTEGER, SELECTED_DATE TEXT)",
		"CREATE TABLE Pregnancy_Progress (PROGRESS_ID INTEGER PRIMARY KEY AUTOINCREMENT, COURSE_ID INTEGER, DATE TEXT, WEIGHT TEXT DEFAULT '',"
				+ " COMMENT TEXT DEFAULT '', ORIGINAL_IMAGE TEXT, SHORT_DESC TEXT DEFAULT '')",
		"CREATE TABLE MYPILLS_MEDICATION (" + MEDICATION + ")",
		"CREATE TABLE MYPILLS_MEDICATION_TEMP (" + MEDICATION + ")",
		"CREATE TABLE MYPILLS_PATIENT (" + PATIENT + ")",
		"CREATE TABLE MYPILLS_PATIENT_TEMP (" + PATIENT + ")",
		"CREATE TABLE MYPILLS_REMINDER (" + REMINDER + ")",
		"CREATE TABLE MYPILLS_REMINDER_TEMP (" + REMINDER + ")",
		"CREATE TABLE MYPILLS_TRACKER (" + TRACKER + ")",
		"CREATE TABLE MYPILLS_TRACKER_TEMP (" + TRACKER + ")",
	};

	private static DBSQLite sHelper;
	private static SQLiteDatabase sDatabase;

	private final Context mContext;

	private DBSQLite(Context context) {
		super(context, Constants.DATABASE_NAME, null, Constants.DATABASE_VERSION_NUMBER);
		mContext = context;
	}

	/**
	 * Opens the database once per application and returns the shared helper; later calls only
	 * check that the connection is still open and belongs to the same application.
	 */
	public static synchronized DBSQLite openDatabase(Context context) {
		Context app = context.getApplicationContext();
		if (sHelper == null || sHelper.mContext != app) {
			sHelper = new DBSQLite(app);
			sDatabase = null;
		}
		if (sDatabase == null || !sDatabase.isOpen()) {
			sDatabase = sHelper.getWritableDatabase();
		}
		return sHelper;
	}

	/**
	 * The shared connection of the running application. A screen may ask for it before anything
	 * has called openDatabase (one restored after the process was killed), so it opens it then,
	 * for whichever application is running now.
	 */
	public static synchronized SQLiteDatabase getMyDatabase() {
		Application app = ActivityThread.currentApplication();
		if (app != null) {
			openDatabase(app);
		}
		return sDatabase;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String sql : SCHEMA) {
			db.execSQL(sql);
		}
		MigraineUtils.insertSymptomDefaultValues(mContext, db);
		MigraineUtils.insertTriggersDefaultValues(mContext, db);
		MoodUtils.insertSymptomDefaultValues(mContext, db);
		MoodUtils.insertTriggersDefaultValues(mContext, db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// No earlier schema exists: every database is created at DATABASE_VERSION_NUMBER.
	}

	// The instance methods below always use the current shared connection, so a helper kept
	// by a caller (Constants keeps the first one) stays usable.

	public Cursor select(String sql, String... args) {
		return getMyDatabase().rawQuery(sql, args.length == 0 ? null : args);
	}

	public void executeQuery(String sql) {
		getMyDatabase().execSQL(sql);
	}

	/** True when the query returns at least one row. */
	public boolean getRowAvailability(String sql) {
		Cursor cursor = select(sql);
		try {
			return cursor.getCount() > 0;
		} finally {
			cursor.close();
		}
	}

	/** Counts the rows of table; where is empty or a whole "WHERE ..." clause. */
	public long getRowCount(String table, String where) {
		Cursor cursor = select("SELECT COUNT(*) FROM " + table + " " + where);
		try {
			return cursor.moveToFirst() ? cursor.getLong(0) : 0;
		} finally {
			cursor.close();
		}
	}
}
