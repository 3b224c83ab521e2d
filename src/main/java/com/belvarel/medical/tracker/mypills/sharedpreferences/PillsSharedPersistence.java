/*
 * Wraps one private SharedPreferences file in typed getters and setters for app settings: a
 * sound-effects flag, a settings-accepted flag, three date strings, a user ID and a notification
 * count. Each setter puts its value and commits right away. Getters fall back to a default when
 * the key is absent: true for sound, false for acceptance, empty for the dates and ID, zero for
 * the count.
 */
package com.belvarel.medical.tracker.mypills.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

public class PillsSharedPersistence {

    private SharedPreferences mPreferences;
    /**
     * Created once in the constructor and shared by every setter; each put is committed at once,
     * so no edit stays pending between calls.
     */
    private SharedPreferences.Editor mEditor;
    private Context context;

    private String SHARED_PREFERENCE = "PILLS_SHARED_PREFERENCE";
    private String SHARED_PERSISTANCE_SETTINGS_ACCEPTED = "MYPILLS_SETTINGS_ACCEPTED";
    private String SHARED_PREFERENCE_SOUND_FX = "SOUND_FX";
    private String SHARED_PREFERENCE_APPLICATION_START_DATE = "MYPILLS_APPLICATION_START_DATE";
    private String SHARED_PREFERENCE_START_DATE = "MYPILLS_START_DATE";
    private String SHARED_PREFERENCE_HISTORY_CLEAR_DATE = "HISTORY_CLEAR_DATE";
    private String SHARED_PREFERENCE_USER_ID = "USER_ID";
    private String SHARED_PREFERENCE_NOTIFICATION_COUNT = "NOTIFICATION_COUNT";
    public PillsSharedPersistence(Context context) {
        mPreferences = context.getSharedPreferences(SHARED_PREFERENCE, 0); //0 mode private not loaded to another appl
        mEditor = mPreferences.edit();
        this.context = context;
    }


    public boolean isSoundFXON(){
        return mPreferences.getBoolean(SHARED_PREFERENCE_SOUND_FX, true);
    }

    public void  setSoundFX(boolean soundFx ){
        mEditor.putBoolean(SHARED_PREFERENCE_SOUND_FX, soundFx);
        // commit writes synchronously, so the value is stored before the setter returns.
        mEditor.commit();
    }

    public String getApplicationStartDate(){
        return mPreferences.getString(SHARED_PREFERENCE_APPLICATION_START_DATE, "");
    }

    public void  setApplicationStartDate(String startDate  ){
        mEditor.putString(SHARED_PREFERENCE_APPLICATION_START_DATE, startDate);
        mEditor.commit();
    }

    public String getStartDate(){
        return mPreferences.getString(SHARED_PREFERENCE_START_DATE, "");
    }

    public void  setStartDate(String startDate  ){
        mEditor.putString(SHARED_PREFERENCE_START_DATE, startDate);
        mEditor.commit();
    }

    public boolean isSettingsAccepted(){
        // Until the flag is committed as true, this reports false.
        return mPreferences.getBoolean(SHARED_PERSISTANCE_SETTINGS_ACCEPTED, false);
    }

    public void  setSettingsAccepted(boolean settingsAccepted  ){
        mEditor.putBoolean(SHARED_PERSISTANCE_SETTINGS_ACCEPTED, settingsAccepted);
        mEditor.commit();
    }

    public String getHistoryClearDate(){
        return mPreferences.getString(SHARED_PREFERENCE_HISTORY_CLEAR_DATE, "");
    }

    public void   setHistoryClearDate(String historyDate){
        mEditor.putString(SHARED_PREFERENCE_HISTORY_CLEAR_DATE, historyDate);
        mEditor.commit();
    }

    /**
     * No method in this class writes this key, so this returns empty unless the file already holds
     * it.
     */
    public String getUserID(){
        return mPreferences.getString(SHARED_PREFERENCE_USER_ID, "");
    }


    public int getNotificationCount(){
        return mPreferences.getInt(SHARED_PREFERENCE_NOTIFICATION_COUNT, 0);
    }

    public void   setNotificationCount(int count){
        // The caller passes the full new count; nothing is added to the stored value here.
        mEditor.putInt(SHARED_PREFERENCE_NOTIFICATION_COUNT, count);
        mEditor.commit();
    }
}
