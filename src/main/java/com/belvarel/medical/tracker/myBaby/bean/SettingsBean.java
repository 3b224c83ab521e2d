/*
 * Holds the tracker's settings in memory as plain fields; it reads and writes no storage itself,
 * so every value is false or 0 until a caller sets it.
 */
package com.belvarel.medical.tracker.myBaby.bean;

/**
 * The pregnancy tracker's settings: sound, the new-week and daily-vitamin notifications, the
 * notification time (an index into R.array.mybaby_notification_timings) and the units.
 */
public class SettingsBean {

    private boolean soundFXOn;
    private boolean newWeekNotificationOn;
    private boolean dailyVitaminNotificationOn;
    private int notificationTimeIndex;
    private boolean unitsOn;

    public void setSoundFXOn(boolean soundFXOn) {
        this.soundFXOn = soundFXOn;
    }

    public boolean isNewWeekNotificationOn() {
        return newWeekNotificationOn;
    }

    public void setNewWeekNotificationOn(boolean newWeekNotificationOn) {
        this.newWeekNotificationOn = newWeekNotificationOn;
    }

    public boolean isDailyVitaminNotificationOn() {
        return dailyVitaminNotificationOn;
    }

    public void setDailyVitaminNotificationOn(boolean dailyVitaminNotificationOn) {
        this.dailyVitaminNotificationOn = dailyVitaminNotificationOn;
    }

    /**
     * An index, not a time: 0 picks the first entry of the timings array, so callers must keep it
     * within that array's length.
     */
    public int getNotificationTimeIndex() {
        return notificationTimeIndex;
    }

    public void setNotificationTimeIndex(int notificationTimeIndex) {
        this.notificationTimeIndex = notificationTimeIndex;
    }

    public boolean isUnitsOn() {
        return unitsOn;
    }

    public void setUnitsOn(boolean unitsOn) {
        this.unitsOn = unitsOn;
    }
}
