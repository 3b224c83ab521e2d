/*
 * Posts the status-bar reminder for one scheduled dose when its alarm starts this service, and
 * keeps the chain of alarms going. Each start reads MESSAGE, NOTIFICATION_ID and TRACKER_ID from
 * the intent that ReminderMaker built, briefly wakes the screen and posts a high-importance
 * notification that opens ScheduleActivity. It then marks that tracker row as scheduled. When the
 * fired id is the last one in the batch whose size ReminderMaker stored in preferences, a new
 * ReminderMaker schedules the next batch.
 */
package com.belvarel.medical.tracker.mypills.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.tracker.mypills.home.ScheduleActivity;
import com.belvarel.medical.tracker.mypills.sharedpreferences.PillsSharedPersistence;

import java.util.Calendar;

/*
    Notification alert will be set up in statusbar on that medication data
 */
public class NotificationService extends Service {
    private PillsSharedPersistence mPreferences;
    private Notification notification;
    private PendingIntent pendingIntent;
    private NotificationManager notificationManager;

    @Override
    public void onCreate() {}

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // A null intent is ignored, so nothing is posted or updated.
        if (intent != null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mPreferences = new PillsSharedPersistence(this);
            // getExtras is used directly, so a non-null intent without extras would fail here.
            Bundle bundle = intent.getExtras();
            String medicationName = bundle.getString("MESSAGE");
            // This is the bean's index in its batch, starting at 0. It serves as the notification
            // id, the PendingIntent request code and the input to the last-in-batch check below.
            int notificationId = bundle.getInt("NOTIFICATION_ID");
            int trackerId = bundle.getInt("TRACKER_ID");

            Log.d("NotificationService", "Notification ID : " + notificationId + " Message : " + medicationName + " Tracker ID : " + trackerId);

            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                    PowerManager.ACQUIRE_CAUSES_WAKEUP |
                    PowerManager.ON_AFTER_RELEASE, "NotificationService");
            // The timeout releases the wake lock after 10 seconds without an explicit release
            // call.
            wakeLock.acquire(10000);


            // Using the notification id as the request code gives each reminder its own
            // PendingIntent entry rather than one shared entry.
            pendingIntent = PendingIntent.getActivity(this,
                    notificationId,
                    new Intent(this, ScheduleActivity.class),
                    PendingIntent.FLAG_IMMUTABLE);
            // Registering a channel whose id already exists does not create a second one, so
            // repeating this on every start keeps a single channel.
            notificationManager.createNotificationChannel(new NotificationChannel("MEDICATION_REMINDER",
                    "Medication Reminder", NotificationManager.IMPORTANCE_HIGH));
            notification = new Notification.Builder(this, "MEDICATION_REMINDER")
                    .setSmallIcon(R.drawable.ic_home_medication)
                    .setTicker("Reminder : " + medicationName)
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle("Medication Reminder")
                    .setContentText(medicationName)
                    .setContentIntent(pendingIntent)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .build();
            // Ids restart at 0 with each batch, so a new notification with the same id replaces
            // one still showing from an earlier batch.
            notificationManager.notify(notificationId, notification);

            // Update TRACKER with Notification status
            Constants.getDbsqLite(this).executeQuery("UPDATE MYPILLS_TRACKER" +
                    " SET NOTIFICATION_SCHEDULED = 1 WHERE TRACKER_ID = " + trackerId);

            // After the last scheduled reminder fires, schedule the next batch
            if (mPreferences.getNotificationCount() > 0 && (mPreferences.getNotificationCount() == notificationId + 1)) {
                ReminderMaker reminderMaker = new ReminderMaker(this);
                // false takes every unscheduled reminder of the chosen day, past ones included.
                // The tracker marked above is no longer unscheduled, so it is not picked again.
                reminderMaker.makeReminders(Calendar.getInstance(), false);
                Log.d("NotificationService", "Got future reminders..........");
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
