/*
 * Robolectric tests of turning stored doses into alarms, and of the notification a fired alarm
 * produces. The setup writes two doses of one reminder for tomorrow, the 9 PM dose before the 8 AM
 * one. Each test then calls makeReminders with the current time or sends the boot broadcast, and
 * inspects the shadow alarm manager. The intent an alarm would deliver is fed to the notification
 * service to check the notification and which dose is then marked scheduled.
 */
package com.belvarel.medical.tracker.mypills.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.belvarel.medical.tracker.mypills.PillsData;
import com.belvarel.medical.tracker.mypills.home.ScheduleActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReminderMakerTest {

	private Application app;
	private AlarmManager alarms;
	private int first, second;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		int reminder = PillsData.reminder(PillsData.medication("Aspirin"), PillsData.patient("Ann"), "9:00 PM,8:00 AM");
		// written out of time order: the alarms still go in time order
		second = PillsData.dose(reminder, 1, 21, false);
		first = PillsData.dose(reminder, 1, 8, false);
	}

	@Test
	public void notifiesAtTheReminderTime() {
		new ReminderMaker(app).makeReminders(java.util.Calendar.getInstance(), true);
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
		assertEquals(2, scheduled.size());
		// The next scheduled alarm is the earliest, so it must carry the 8 AM dose, although that
		// row was inserted second.
		ShadowAlarmManager.ScheduledAlarm next = shadowOf(alarms).getNextScheduledAlarm();
		Intent fired = shadowOf(next.operation).getSavedIntent();
		assertEquals(first, fired.getIntExtra("TRACKER_ID", 0));
		assertEquals(0, fired.getIntExtra("NOTIFICATION_ID", -1));

		// The service is created and given the fired intent directly, with start id 1.
		Robolectric.buildService(NotificationService.class, fired).create().startCommand(0, 1);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(0);
		assertEquals("Medication Reminder", shadowOf(notification).getContentTitle().toString());
		assertEquals(fired.getStringExtra("MESSAGE"), shadowOf(notification).getContentText().toString());
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(ScheduleActivity.class.getName(), tap.getComponent().getClassName());
		// These queries read the NOTIFICATION_SCHEDULED value itself, which count returns as the
		// first column: after the first dose's alarm is handled, only that dose is marked.
		assertEquals(1, PillsData.count("SELECT NOTIFICATION_SCHEDULED FROM MYPILLS_TRACKER WHERE TRACKER_ID=?", String.valueOf(first)));
		assertEquals(0, PillsData.count("SELECT NOTIFICATION_SCHEDULED FROM MYPILLS_TRACKER WHERE TRACKER_ID=?", String.valueOf(second)));
	}

	@Test
	public void aDayWithNotificationsOffDoesNotHoldBackTheNextDays() {
		// Turns notifications off for the one reminder written in the setup; the Iron reminder
		// added next has them on.
		PillsData.db().execSQL("UPDATE MYPILLS_REMINDER SET NOTIFICATION=0");
		int later = PillsData.dose(PillsData.reminder(PillsData.medication("Iron"), PillsData.patient("Bob"), "8:00 AM"), 2, 8, false);
		new ReminderMaker(app).makeReminders(java.util.Calendar.getInstance(), true);
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm next = shadowOf(alarms).getNextScheduledAlarm();
		// Tomorrow's doses get no alarm, yet the dose two days out still gets one.
		assertEquals(later, shadowOf(next.operation).getSavedIntent().getIntExtra("TRACKER_ID", 0));
	}

	@Test
	public void armsTheAlarmsAgainAtBoot() {
		// The boot broadcast is addressed to the app's own package; running the main looper
		// delivers it, after which both of tomorrow's doses have alarms.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
	}
}
