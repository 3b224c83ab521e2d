/*
 * Reads pending dose reminders from the database and sets one alarm per reminder, which starts
 * NotificationService at that reminder's time. makeReminders asks getReminders for one day's
 * batch, moving to a later day when the given day has none, and createReminders registers the
 * alarms. Batch ids start at 0, and the batch size is saved in shared preferences.
 * NotificationService uses that size to spot the last alarm and chain the next batch, and
 * cancelReminder uses it to cancel request codes 0 through size-1.
 */
package com.belvarel.medical.tracker.mypills.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.belvarel.medical.Constants;
import com.belvarel.medical.tracker.mypills.bean.ReminderMakerBean;
import com.belvarel.medical.tracker.mypills.sharedpreferences.PillsSharedPersistence;
import com.belvarel.medical.utils.DateConversion;

import java.util.ArrayList;
import java.util.Calendar;

/*
   Setup the creation of reminder alert to NotificationService here
 */
public class ReminderMaker {
    private Context context;
    private AlarmManager alarmManager;
    /**
     * Holds the stored batch size that NotificationService and cancelReminder also read.
     */
    private PillsSharedPersistence mPreferences;

    public ReminderMaker(Context context) {
        this.context = context;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mPreferences = new PillsSharedPersistence(context);
    }

    private void createReminders(ArrayList<ReminderMakerBean> reminderMakerList) {
        for (ReminderMakerBean reminderMakerBean : reminderMakerList) {
            // These intents differ only in their extras, which PendingIntent matching ignores, so
            // the request code is what keeps each alarm separate.
            Intent myIntent = new Intent(context, NotificationService.class);
            myIntent.putExtra("MESSAGE", reminderMakerBean.getMessage());
            myIntent.putExtra("NOTIFICATION_ID", reminderMakerBean.getNotificationId());
            myIntent.putExtra("TRACKER_ID", reminderMakerBean.getTrackerId());
            // FLAG_CANCEL_CURRENT discards any earlier PendingIntent with the same request code,
            // so an older entry with that id cannot deliver its old extras.
            PendingIntent pendingIntent = PendingIntent.getService(context,
                    reminderMakerBean.getNotificationId(), myIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // RTC_WAKEUP fires at wall-clock time and wakes the device. A time already in the past
            // fires promptly, which is how past reminders taken outside new-reminder mode still
            // notify.
            alarmManager.set(AlarmManager.RTC_WAKEUP, reminderMakerBean.getRemindateDate().getTimeInMillis(),
                    pendingIntent);
            Log.d("ReminderMaker", "Created reminder : " + reminderMakerBean.getMessage());
        }
    }

    /**
     * Collects one day's reminders that are not yet marked scheduled, numbering them from 0. If
     * the day has none, it recurses with the first later day that still has unscheduled reminders. The
     * batch size is stored for NotificationService and cancelReminder.
     */
    private ArrayList<ReminderMakerBean> getReminders(Calendar date, boolean isNewReminder) {
        int notificationCount = 0;
        ArrayList<ReminderMakerBean> reminderMakerBeanList = new ArrayList<ReminderMakerBean>();
        // Both queries compare REMINDER_DATE through STRFTIME against this yyyy-MM-dd string, so
        // only the day counts, not the time of day.
        String dateStr = DateConversion.convertCalendarToString(date, "yyyy-MM-dd");
        // Get upcoming Reminder list for all associated medication.
        Cursor reminderResultSet = Constants.getDbsqLite(context).select("SELECT T.REMINDER_DATE,T.TRACKER_ID,P.NAME,M.NAME,R.NOTIFICATION " +
                "FROM MYPILLS_TRACKER T,MYPILLS_REMINDER R,MYPILLS_PATIENT P,MYPILLS_MEDICATION M " +
                "WHERE M.MEDICATION_ID = R.MEDICATION_ID AND P.PATIENT_ID = R.PATIENT_ID AND R.REMINDER_ID = T.REMINDER_ID AND R.NOTIFICATION > 0 " +
                "AND TRACKER_ID IN (SELECT TRACKER_ID FROM MYPILLS_TRACKER WHERE NOTIFICATION_SCHEDULED = 0 " +
                "AND STRFTIME('%Y-%m-%d',REMINDER_DATE) = '" + dateStr + "') ORDER BY T.REMINDER_DATE");
        // Rows come ordered by reminder time, so ids 0, 1, 2 and so on follow the order in which
        // the alarms fire.
        if (reminderResultSet.getCount() > 0) {
            while (reminderResultSet.moveToNext()) {
                Calendar remindDate = DateConversion.convertStringToCalendar(
                        reminderResultSet.getString(0), "yyyy-MM-dd HH:mm:ss");
                int trackerId = reminderResultSet.getInt(1);
                String patientName = reminderResultSet.getString(2);
                String medicationName = reminderResultSet.getString(3);
                // Column 4 is R.NOTIFICATION. The query leaves out rows where it is 0; they are
                // not marked, so they stay unscheduled.
                boolean notificationSchedule = reminderResultSet.getInt(4) > 0;

                if (notificationSchedule) {
                    if (isNewReminder) {
                        // In new-reminder mode only reminders at or after now get alarms. For
                        // example, at 10:00 a 9:00 row is marked scheduled without an alarm, and
                        // an 11:00 row becomes id 0.
                        if (remindDate.compareTo(Calendar.getInstance()) >= 0) {
                            // The text is the medication name, " for ", the patient name, " @ ",
                            // then the reminder time in MMM d, h:mm aaa form.
                            String message = medicationName + " for " + patientName + " @ " +
                                    DateConversion.convertCalendarToString(remindDate, "MMM d, h:mm aaa");
                            reminderMakerBeanList.add(new ReminderMakerBean(notificationCount,
                                    trackerId, message, remindDate));
                            notificationCount++;
                        } else {
                            // Mark reminders already in the past as scheduled
                            String updateTrackerQuery = "UPDATE MYPILLS_TRACKER SET NOTIFICATION_SCHEDULED = 1 " +
                                    "WHERE TRACKER_ID = " + trackerId;
                            Constants.getDbsqLite(context).executeQuery(updateTrackerQuery);
                        }
                    } else {
                        // Outside new-reminder mode every returned row is taken, whatever its
                        // time.
                        String message = medicationName + " for " + patientName + " @ " +
                                DateConversion.convertCalendarToString(remindDate, "MMM d, h:mm aaa");
                        reminderMakerBeanList.add(new ReminderMakerBean(notificationCount,
                                trackerId, message, remindDate));
                        notificationCount++;
                    }
                }
            }
        } else {
            // Nothing left for this date, take the next later date with unscheduled reminders
            Cursor notificationResultset = Constants.getDbsqLite(context).select("SELECT STRFTIME('%Y-%m-%d',REMINDER_DATE) " +
                    "FROM MYPILLS_TRACKER WHERE NOTIFICATION_SCHEDULED = 0 AND STRFTIME('%Y-%m-%d',REMINDER_DATE) > ? GROUP BY STRFTIME('%Y-%m-%d',REMINDER_DATE) " +
                    "LIMIT 1", dateStr);
            // If no later day qualifies, the list stays empty and the stored count becomes 0, so
            // no alarms are set and NotificationService will not chain another batch.
            if (notificationResultset.getCount() > 0) {
                while (notificationResultset.moveToNext()) {
                    Calendar nextDate = DateConversion.convertStringToCalendar(notificationResultset.getString(0), "yyyy-MM-dd");
                    // The recursive call applies the same rules to that day and stores its own
                    // count. The size copied here is written again below with the same value.
                    reminderMakerBeanList = getReminders(nextDate, isNewReminder);
                    notificationCount = reminderMakerBeanList.size();
                }
            }
            notificationResultset.close();
        }
        reminderResultSet.close();
        // Runs on every return, recursive ones included, and replaces the previous batch size, so
        // cancelReminder can afterwards reach only the new ids. A day whose rows were all past in
        // new-reminder mode stores 0 without looking at later days.
        mPreferences.setNotificationCount(notificationCount);
        return reminderMakerBeanList;
    }

    public void makeReminders(Calendar date, boolean isNewReminder) {
        // Passing true skips past reminders and marks them scheduled. StartOnBootReceiver and
        // NotificationService pass false, so past reminders are included.
        createReminders(getReminders(date, isNewReminder));
    }

    /**
     * Cancels by rebuilding PendingIntents for request codes 0 to the stored count minus 1, aimed
     * at the same service as in createReminders. Extras are not needed for them to match.
     */
    public static void cancelReminder(Context context) {
        AlarmManager aManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent myIntent = new Intent(context, NotificationService.class);
        PillsSharedPersistence mPreferences = new PillsSharedPersistence(context);
        for (int i = 0; i < mPreferences.getNotificationCount(); i++) {
            PendingIntent pendingIntent = PendingIntent.getService(context, i, myIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            if (pendingIntent != null) {
                // Removes the pending alarm first, then cancels the PendingIntent itself so it can
                // no longer be sent.
                aManager.cancel(pendingIntent);
                pendingIntent.cancel();
                Log.d("ReminderMaker", "Cancelled " + i + " reminder.");
            }
        }
    }
}
