package com.belvarel.medical.tracker.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Message;
import android.util.Log;

import com.belvarel.medical.Constants;
import com.belvarel.medical.database.DBSQLite;
import com.belvarel.medical.http.HttpRequest;
import com.belvarel.medical.sharedpreferences.SharedPersistence;
import com.belvarel.medical.tracker.myBaby.bean.CourseBean;
import com.belvarel.medical.tracker.myBaby.bean.ProgressBean;
import com.belvarel.medical.tracker.myBaby.bean.SettingsBean;
import com.belvarel.medical.tracker.myBaby.sharedpreferences.MyBaby_SharedPersistence;
import com.belvarel.medical.tracker.mypills.service.ReminderMaker;
import com.belvarel.medical.tracker.myweight.contants.Weight_Constants;
import com.belvarel.medical.tracker.sync.parserhandler.CholesterolRestoreDefaultHandler;
import com.belvarel.medical.tracker.sync.parserhandler.GlucoseRestoreDefaultHandler;
import com.belvarel.medical.tracker.sync.parserhandler.LoginDefaultHandler;
import com.belvarel.medical.tracker.sync.parserhandler.MigraineRestoreDefaultHandler;
import com.belvarel.medical.tracker.sync.parserhandler.MoodRestoreDefaultHandler;
import com.belvarel.medical.tracker.sync.parserhandler.PillsRestoreDefaultHandler;
import com.belvarel.medical.tracker.sync.parserhandler.PregnancyRestoreDefaultHandler;
import com.belvarel.medical.tracker.sync.parserhandler.PressureRestoreDefaultHandler;
import com.belvarel.medical.tracker.sync.parserhandler.WeightRestoreDefaultHandler;
import com.belvarel.medical.utils.FileHandler;
import com.belvarel.medical.xmlparser.SaxParser;

import java.io.ByteArrayInputStream;
import java.util.Calendar;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Backs up every tracker to the signed-in user's account on the legacy sync endpoint, on a thread
 * of its own. With the restore option (SharedPersistence.RESTORE_SETTINGS, set when the sync
 * screen opens) the account's last backup of each tracker is read back first, and the option then
 * returns to plain backups. A sync asked for by a screen that listens for its end always runs; the
 * others (the trackers after a change, the home refresh) only while auto sync is on.
 */
public class TrackerAutoSync {

	public interface AutoSyncListener {
		void onAutoSync();
	}

	private static final String TAG = "TrackerAutoSync";
	private static final String STOP_PARSING = "STOP PARSING";
	// Pregnancy comes first: its restore may stop the run to ask the user.
	private static final String[] TRACKERS = {"pregnancy", "pills", "glucose", "pressure",
		"cholesterol", "weight", "migraine", "mood"};

	private final Context mContext;
	private final Context mAppContext;
	private AutoSyncListener mListener;
	private boolean mRunning, mPending;
	private volatile boolean mCancelled;
	private int mPregnancySignal = -1;
	private boolean mPregnancyAsked;

	public TrackerAutoSync(Context context) {
		mContext = context;
		mAppContext = context.getApplicationContext();
	}

	public void setAutoSyncListener(AutoSyncListener listener) {
		mListener = listener;
	}

	/** 0: the stored pregnancy is a new one and stays; 1: the account's previous one comes back. */
	public void setPregnancySignal(int signal) {
		mPregnancySignal = signal;
	}

	public synchronized void syncTrackers() {
		SharedPersistence persistence = Constants.getPersistence(mAppContext);
		if (mListener == null && !persistence.getAutoSync())
			return;
		if ("".equals(persistence.getUserID())) {
			if (mListener != null)
				mListener.onAutoSync();
			return;
		}
		mCancelled = false;
		if (mRunning) {
			// One more run after the current one, so that the latest change is backed up too.
			mPending = true;
			return;
		}
		mRunning = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean again;
				do {
					boolean done = sync();
					synchronized (TrackerAutoSync.this) {
						again = done && mPending && !mCancelled;
						mPending = false;
						mRunning = again;
					}
				} while (again);
			}
		}, TAG).start();
	}

	/** Stops the running sync after the tracker it is on; its listener is not told. */
	public synchronized void cancel() {
		mCancelled = true;
		mPending = false;
	}

	/** One pass over every tracker; false when it stopped early (cancelled, or waiting for the user). */
	private boolean sync() {
		SharedPersistence persistence = Constants.getPersistence(mAppContext);
		Constants.getDbsqLite(mAppContext);
		if (Constants.RESOURCE_URL_TRACKER == null)
			Constants.initAppConstants(mAppContext);
		boolean restore = persistence.getSettingSyncOption() == SharedPersistence.RESTORE_SETTINGS;
		boolean failed = false;
		for (String tracker : TRACKERS) {
			if (mCancelled)
				return false;
			try {
				if (restore && !restore(tracker))
					return false;
				backup(tracker);
			} catch (Exception e) {
				Log.w(TAG, "Sync of " + tracker + " failed", e);
				failed = true;
			}
		}
		if (mCancelled)
			return false;
		if (restore && !failed)
			persistence.setSettinsSyncOption(SharedPersistence.SYNC_SETTINGS);
		mPregnancySignal = -1;
		mPregnancyAsked = false;
		if (mListener != null)
			mListener.onAutoSync();
		return true;
	}

	/** Sends the tracker's XML; the reply's backup date and entry count are stored. */
	private void backup(String tracker) throws Exception {
		String reply = post("backup", tracker, writeXML(tracker));
		if (!mCancelled)
			new SaxParser(new ByteArrayInputStream(reply.getBytes("UTF-8")), new LoginDefaultHandler(mAppContext));
	}

	/** Reads the account's last backup of the tracker into the database; false to wait for the user. */
	private boolean restore(String tracker) throws Exception {
		DefaultHandler handler = restoreHandler(tracker);
		String reply = post("restore", tracker, null);
		try {
			new SaxParser(new ByteArrayInputStream(reply.getBytes("UTF-8")), handler);
		} catch (SAXException e) {
			if (!STOP_PARSING.equals(e.getMessage()))
				throw e;
		}
		if (handler instanceof PillsRestoreDefaultHandler)
			movePills();
		else if (handler instanceof PregnancyRestoreDefaultHandler)
			return restorePregnancy((PregnancyRestoreDefaultHandler) handler);
		return true;
	}

	private String post(String action, String tracker, String xml) throws Exception {
		String[][] params = xml == null
				? new String[][] {{"action", action}, {"userid", ""}, {"tracker", tracker}, {"appid", Constants.APP_ID}}
				: new String[][] {{"action", action}, {"userid", ""}, {"tracker", tracker}, {"appid", Constants.APP_ID}, {"xml", xml}};
		params[1][1] = Constants.getPersistence(mAppContext).getUserID();
		String reply = FileHandler.convertStreamAsString(
				new HttpRequest(Constants.RESOURCE_URL_TRACKER).makeRequestWithParams(params));
		if (!reply.contains("Success"))
			throw new Exception("The server refused " + action + " of " + tracker + ": " + reply);
		return reply;
	}

	private String writeXML(String tracker) {
		DBSQLite db = Constants.getDbsqLite(mAppContext);
		if (tracker.equals("pills"))
			return new PillsXMLGenerator(mAppContext).writeXML();
		if (tracker.equals("glucose"))
			return new GlucoseXMLGenerator(mAppContext).writeXML(db.select("SELECT * FROM GLUCOSE_TRACKER"));
		if (tracker.equals("pressure"))
			return new PressureXMLGenerator(mAppContext).writeXML(db.select("SELECT * FROM PRESSURE_TRACKER"));
		if (tracker.equals("cholesterol"))
			return new CholesterolXMLGenerator(mAppContext).writeXML(db.select("SELECT * FROM CHOLESTEROL_TRACKER"));
		if (tracker.equals("weight"))
			return new WeightXMLGenerator(mAppContext).writeXML(db.select("SELECT * FROM WEIGHT_TRACKER"));
		if (tracker.equals("migraine"))
			return new MigraineXMLGenerator(mAppContext).writeXML();
		if (tracker.equals("mood"))
			return new MoodXMLGenerator(mAppContext).writeXML();
		return new PregnancyXMLGenerator(mAppContext).writeXML();
	}

	private DefaultHandler restoreHandler(String tracker) {
		if (tracker.equals("pills"))
			return new PillsRestoreDefaultHandler(mAppContext);
		if (tracker.equals("glucose"))
			return new GlucoseRestoreDefaultHandler(mAppContext);
		if (tracker.equals("pressure"))
			return new PressureRestoreDefaultHandler(mAppContext);
		if (tracker.equals("cholesterol"))
			return new CholesterolRestoreDefaultHandler(mAppContext);
		if (tracker.equals("weight"))
			return new WeightRestoreDefaultHandler(mAppContext);
		if (tracker.equals("migraine"))
			return new MigraineRestoreDefaultHandler(mAppContext);
		if (tracker.equals("mood"))
			return new MoodRestoreDefaultHandler(mAppContext);
		return new PregnancyRestoreDefaultHandler(mAppContext);
	}

	/** Moves the restored pills rows into the real tables (rows already here are kept) and re-arms the alarms. */
	private void movePills() {
		DBSQLite db = Constants.getDbsqLite(mAppContext);
		for (String table : new String[] {"MYPILLS_MEDICATION", "MYPILLS_PATIENT", "MYPILLS_REMINDER", "MYPILLS_TRACKER"}) {
			if (Weight_Constants.IS_USER_ID_NOT_EQUALS)
				db.executeQuery("DELETE FROM " + table);
			db.executeQuery("INSERT OR IGNORE INTO " + table + " SELECT * FROM " + table + "_TEMP");
			db.executeQuery("DELETE FROM " + table + "_TEMP");
		}
		ReminderMaker.cancelReminder(mAppContext);
		new ReminderMaker(mAppContext).makeReminders(Calendar.getInstance(), true);
	}

	/**
	 * Stores the account's pregnancy course, the progress entries not yet here and the settings.
	 * When another course is stored here, the sync screen asks whether it is a new pregnancy (it
	 * stays) or the previous one (the account's replaces it); false while that question is open.
	 */
	private boolean restorePregnancy(PregnancyRestoreDefaultHandler handler) {
		CourseBean course = handler.getCourseBean();
		SettingsBean settings = handler.getSettingsData();
		int suggestion = new PregnancyUserSuggestion(mAppContext, course, settings).restorePregnancyData();
		if (suggestion == 2)
			return true;
		DBSQLite db = Constants.getDbsqLite(mAppContext);
		if (suggestion == 3) {
			if (mPregnancySignal == -1 && !mPregnancyAsked && mContext instanceof SyncActivity) {
				mPregnancyAsked = true;
				Message message = Message.obtain();
				message.arg1 = 1;
				((SyncActivity) mContext).alertUpdateHandler.sendMessage(message);
				return false;
			}
			if (mPregnancySignal != 1)
				return true;
			db.executeQuery("DELETE FROM Pregnancy_Progress");
			db.executeQuery("DELETE FROM Pregnancy_Course");
		}

		SQLiteDatabase sqliteDB = DBSQLite.getMyDatabase();
		long courseId;
		Cursor cursor = db.select("SELECT COURSE_ID FROM Pregnancy_Course ORDER BY COURSE_ID DESC LIMIT 1");
		if (cursor.moveToFirst()) {
			courseId = cursor.getLong(0);
		} else {
			ContentValues values = new ContentValues();
			values.put("BABY_NAME", course.getBabyName());
			values.put("GENDER", course.getGender());
			values.put("TYPE", course.getType());
			values.put("SELECTED_DATE", course.getDate());
			courseId = sqliteDB.insert("Pregnancy_Course", null, values);
		}
		cursor.close();

		for (ProgressBean progress : handler.getProgressBeanList()) {
			Cursor known = sqliteDB.query("Pregnancy_Progress", new String[] {"PROGRESS_ID"}, "COURSE_ID=? AND DATE=?",
					new String[] {String.valueOf(courseId), String.valueOf(progress.getDate())}, null, null, null);
			boolean isKnown = known.getCount() > 0;
			known.close();
			if (isKnown)
				continue;
			ContentValues values = new ContentValues();
			values.put("COURSE_ID", courseId);
			values.put("DATE", progress.getDate());
			values.put("WEIGHT", progress.getWeight());
			values.put("COMMENT", progress.getComment());
			values.put("ORIGINAL_IMAGE", progress.getOriginalImage());
			values.put("SHORT_DESC", progress.getShortDesc());
			sqliteDB.insert("Pregnancy_Progress", null, values);
		}

		if (settings != null) {
			MyBaby_SharedPersistence babyPreferences = new MyBaby_SharedPersistence(mAppContext);
			babyPreferences.setNewPregnancyWeek(settings.isNewWeekNotificationOn());
			babyPreferences.setDailyVitamin(settings.isDailyVitaminNotificationOn());
			if (settings.getNotificationTimeIndex() >= 0)
				babyPreferences.setNotificationTime(settings.getNotificationTimeIndex());
			babyPreferences.setUnitsON(settings.isUnitsOn());
		}
		return true;
	}
}
