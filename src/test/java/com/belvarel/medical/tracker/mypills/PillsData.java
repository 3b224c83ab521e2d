/*
 * Test helpers that insert medication, patient, reminder and dose rows straight into the pills
 * tables and count rows with plain SQL. Each insert returns the new row id, and the next helper
 * takes it as a key: medication and patient ids build a reminder, and a reminder id builds its
 * doses.
 */
package com.belvarel.medical.tracker.mypills;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.belvarel.medical.database.DBSQLite;
import com.belvarel.medical.utils.DateConversion;

import java.util.Calendar;

/** Rows for the pills tests, written as the pills screens write them. */
public class PillsData {

	public static SQLiteDatabase db() {
		return DBSQLite.getMyDatabase();
	}

	public static int medication(String name) {
		ContentValues v = new ContentValues();
		v.put("NAME", name);
		v.put("KIND", "Tablet");
		v.put("ROUTE", "By mouth");
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
		return (int) db().insert("MYPILLS_MEDICATION", null, v);
	}

	public static int patient(String name) {
		ContentValues v = new ContentValues();
		v.put("NAME", name);
		return (int) db().insert("MYPILLS_PATIENT", null, v);
	}

	public static int reminder(int medicationId, int patientId, String times) {
		ContentValues v = new ContentValues();
		v.put("MEDICATION_ID", medicationId);
		v.put("PATIENT_ID", patientId);
		v.put("NOTIFICATION", 1);
		v.put("FREQUENCY", "Every day");
		v.put("TIMES", times);
		v.put("DOSES", "1");
		v.put("DATE_CREATED", DateConversion.convertCalendarToString(Calendar.getInstance(), "yyyy-MM-dd"));
		return (int) db().insert("MYPILLS_REMINDER", null, v);
	}

	/** A dose of the reminder at the given time, days from today (negative: in the past). */
	public static int dose(int reminderId, int days, int hour, boolean taken) {
		Calendar c = Calendar.getInstance();
		// The day moves first, then the hour is set and minutes and seconds are cleared, so
		// dose(r, -1, 21, true) is yesterday at 21:00:00, stored as "9:00 PM" in REMINDER_TIME.
		c.add(Calendar.DAY_OF_MONTH, days);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		ContentValues v = new ContentValues();
		v.put("REMINDER_ID", reminderId);
		v.put("REMINDER_TIME", DateConversion.convertCalendarToString(c, "h:mm a"));
		v.put("REMINDER_DATE", DateConversion.convertCalendarToString(c, "yyyy-MM-dd HH:mm:ss"));
		v.put("IS_TAKEN", taken ? 1 : 0);
		// Doses whose time has already passed are marked as scheduled; later ones start at 0.
		v.put("NOTIFICATION_SCHEDULED", c.before(Calendar.getInstance()) ? 1 : 0);
		return (int) db().insert("MYPILLS_TRACKER", null, v);
	}

	public static long count(String sql, String... args) {
		// Gives the first column of the first row, so a query may read any single number, not only
		// a COUNT.
		return android.database.DatabaseUtils.longForQuery(db(), sql, args);
	}
}
