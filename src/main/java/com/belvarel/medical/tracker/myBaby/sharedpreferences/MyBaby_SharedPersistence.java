/*
 * Reads and writes four pregnancy tracker settings in one private preferences file: the new-week
 * and daily-vitamin flags, the notification time index and the units flag. Each getter reads
 * straight from the preferences with a default of false or 0, and each setter puts one value
 * through a shared editor and commits it at once.
 */
package com.belvarel.medical.tracker.myBaby.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The pregnancy tracker's settings, kept in their own preferences file. The notification time is
 * an index into R.array.mybaby_notification_timings.
 */
public class MyBaby_SharedPersistence {

    private SharedPreferences mPreferences;
    private SharedPreferences.Editor mEditor;

    private String SHARED_PREFERENCE = "MYBABY_SHARED_PREFERENCE";
    private String SHARED_PREFERENCE_NEW_PREGNANCY_WEEK = "NEW_PREGNANCY_WEEK";
    private String SHARED_PREFERENCE_DAILY_VITAMIN = "DAILY_VITAMIN";
    private String SHARED_PREFERENCE_NOTIFICATION_TIME = "NOTIFICATION_TIME";
    private String SHARED_PREFERENCE_UNITS = "UNITS";

    public MyBaby_SharedPersistence(Context context) {
        mPreferences = context.getSharedPreferences(SHARED_PREFERENCE, Context.MODE_PRIVATE);
        // This one editor serves every setter; since each setter commits right away, no value is
        // left waiting in it for a later call.
        mEditor = mPreferences.edit();
    }

    public boolean isNewPregnancyWeek() {
        return mPreferences.getBoolean(SHARED_PREFERENCE_NEW_PREGNANCY_WEEK, false);
    }

    public void setNewPregnancyWeek(boolean on) {
        mEditor.putBoolean(SHARED_PREFERENCE_NEW_PREGNANCY_WEEK, on);
        // commit writes the file before returning, on the calling thread.
        mEditor.commit();
    }

    public boolean isDailyVitamin() {
        return mPreferences.getBoolean(SHARED_PREFERENCE_DAILY_VITAMIN, false);
    }

    public void setDailyVitamin(boolean on) {
        mEditor.putBoolean(SHARED_PREFERENCE_DAILY_VITAMIN, on);
        mEditor.commit();
    }

    public int getNotificationTime() {
        // An unset time reads as index 0, the first entry of the timings array.
        return mPreferences.getInt(SHARED_PREFERENCE_NOTIFICATION_TIME, 0);
    }

    public void setNotificationTime(int index) {
        mEditor.putInt(SHARED_PREFERENCE_NOTIFICATION_TIME, index);
        mEditor.commit();
    }

    public boolean isUnitsON() {
        return mPreferences.getBoolean(SHARED_PREFERENCE_UNITS, false);
    }

    public void setUnitsON(boolean on) {
        mEditor.putBoolean(SHARED_PREFERENCE_UNITS, on);
        mEditor.commit();
    }
}
