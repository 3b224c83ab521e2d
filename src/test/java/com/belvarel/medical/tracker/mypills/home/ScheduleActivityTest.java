/*
 * Robolectric tests of the daily schedule screen, run on one reminder with two doses today, at 9
 * AM and 9 PM, and one tomorrow at 9 AM. They check the start date kept in shared preferences on
 * first start, the Morning and Night sections of a day, and switching days with the date picker.
 * They also tick a dose taken and back, and follow the path from a dose to the reminder view, its
 * edit screen and delete. The shown helper turns the list into strings so that a whole day can be
 * compared at once.
 */
package com.belvarel.medical.tracker.mypills.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belvarel.medical.R;
import com.belvarel.medical.tracker.mypills.PillsData;
import com.belvarel.medical.tracker.mypills.bean.ScheduleBean;
import com.belvarel.medical.tracker.mypills.sharedpreferences.PillsSharedPersistence;
import com.belvarel.medical.tracker.mypills.home.reminder.AddReminderActivity;
import com.belvarel.medical.tracker.mypills.home.reminder.ReminderActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScheduleActivityTest {

	private int reminder;
	private ScheduleActivity schedule;
	private ListView list;

	@Before
	public void setUp() {
		reminder = PillsData.reminder(PillsData.medication("Aspirin"), PillsData.patient("Ann"), "9:00 AM,9:00 PM");
		PillsData.dose(reminder, 0, 9, false);
		PillsData.dose(reminder, 0, 21, false);
		PillsData.dose(reminder, 1, 9, false);
		schedule = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
		list = (ListView) schedule.findViewById(R.id.scheduleListView);
	}

	private List<String> shown() {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Section headers are read through toString and dose rows by their time, giving for
			// example [Morning, 9:00 AM, Night, 9:00 PM].
			rows.add(item instanceof ScheduleBean ? ((ScheduleBean) item).getTime() : item.toString());
		}
		return rows;
	}

	@Test
	public void firstStartDatesTheTrackerFromJuneFirstOfLastYear() {
		// The expected value is June 1 of the year before the current one, read back from the
		// preferences the screen wrote when it started.
		assertEquals((Calendar.getInstance().get(Calendar.YEAR) - 1) + "-06-01",
				new PillsSharedPersistence(schedule).getApplicationStartDate());
	}

	@Test
	public void showsTheDayInSections() {
		assertEquals("[Morning, 9:00 AM, Night, 9:00 PM]", shown().toString());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Aspirin", ((TextView) row.findViewById(R.id.pillName)).getText().toString());
		assertEquals("Ann", ((TextView) row.findViewById(R.id.pillUserName)).getText().toString());

		((ViewGroup) schedule.findViewById(R.id.dateSliderFrame)).getChildAt(0).performClick();
		// Clicking the date slider's first child opened this picker; choosing tomorrow and
		// confirming should leave only tomorrow's 9 AM dose.
		DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		// Pending main-looper work runs here so the list shows the new day before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[Morning, 9:00 AM]", shown().toString());
	}

	@Test
	public void takesAndUntakesADose() {
		// Row 3 is the 9 PM dose, since rows 0 and 2 are the section headers.
		View row = list.getAdapter().getView(3, null, list);
		row.findViewById(R.id.pillchkmeds).performClick();
		assertEquals(1, PillsData.count("SELECT COUNT(*) FROM MYPILLS_TRACKER WHERE IS_TAKEN=1 AND REMINDER_TIME='9:00 PM'"));
		assertTrue(((ScheduleBean) list.getAdapter().getItem(3)).getIsTaken());
		// A fresh view of the same row is clicked, so the second click starts from the taken state
		// the adapter now holds.
		list.getAdapter().getView(3, null, list).findViewById(R.id.pillchkmeds).performClick();
		assertEquals(0, PillsData.count("SELECT COUNT(*) FROM MYPILLS_TRACKER WHERE IS_TAKEN=1"));
	}

	@Test
	public void opensEditsAndDeletesAReminder() {
		// Row 1, the 9 AM dose, opens the reminder view for a result; the stored times "9:00
		// AM,9:00 PM" are shown there joined by " | ".
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		ShadowActivity.IntentForResult next = shadowOf(schedule).getNextStartedActivityForResult();
		ReminderActivity view = Robolectric.buildActivity(ReminderActivity.class, next.intent).setup().get();
		assertEquals("9:00 AM | 9:00 PM", ((TextView) view.findViewById(R.id.timesText)).getText().toString());
		assertEquals("On", ((TextView) view.findViewById(R.id.notificationState)).getText().toString());

		view.findViewById(R.id.edit).performClick();
		next = shadowOf(view).getNextStartedActivityForResult();
		AddReminderActivity edit = Robolectric.buildActivity(AddReminderActivity.class, next.intent).setup().get();
		assertEquals("Aspirin", ((TextView) edit.findViewById(R.id.medicationText)).getText().toString());
		edit.findViewById(R.id.deleteButton).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// The second delete choice marks all three doses of the reminder deleted instead of
		// removing the rows.
		assertEquals(3, PillsData.count("SELECT COUNT(*) FROM MYPILLS_TRACKER WHERE LOCAL_DELETE_STATUS=1"));

		// Results are handed back by hand up the chain: the edit screen's result makes the
		// reminder view finish, and its result code makes the schedule reload, now with no rows.
		shadowOf(view).receiveResult(next.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertTrue(view.isFinishing());
		shadowOf(schedule).receiveResult(new android.content.Intent(schedule, ReminderActivity.class), shadowOf(view).getResultCode(), null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list.getAdapter().getCount());
	}
}
