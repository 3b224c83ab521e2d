/*
 * Schedules a fresh batch of reminder alarms whenever this receiver gets a broadcast. It starts
 * from the current day with isNewReminder false, so all of that day's unscheduled reminders are
 * set, past ones included.
 */
package com.belvarel.medical.tracker.mypills.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

public class StartOnBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("StartOnBootReceiver", "Creating reminders on booting completion");
        ReminderMaker reminderMaker = new ReminderMaker(context);
        reminderMaker.makeReminders(Calendar.getInstance(), false);
    }
}
