/*
 * Robolectric tests of creating and editing a reminder: its medication and patient are chosen on
 * picker screens and its times and doses in dialogs, and a save produces dose rows, alarms and an
 * account backup. Screens are opened from the intent their parent started for a result, with the
 * request code checked: 7 for the reminder screen, 4 for the medication picker and the
 * add-medication screen, and 3 for the patient picker. Each result is handed back to the parent by
 * answer. Further tests add a medication or a patient from inside the pickers, rewrite an existing
 * reminder's doses on edit, and refuse to save without a medication.
 */
package com.belvarel.medical.tracker.mypills.home.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.belvarel.medical.R;
import com.belvarel.medical.tracker.SyncedAccount;
import com.belvarel.medical.tracker.mypills.PillsData;
import com.belvarel.medical.tracker.mypills.home.ScheduleActivity;
import com.belvarel.medical.tracker.mypills.home.medication.MedsComponentActivity;
import com.belvarel.medical.utils.DateConversion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AddReminderActivityTest {

	static <T extends Activity> T open(Activity from, Class<T> type, int requestCode) {
		ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(type.getName(), next.intent.getComponent().getClassName());
		assertEquals(requestCode, next.requestCode);
		return Robolectric.buildActivity(type, next.intent).setup().get();
	}

	/** Hands a finished screen's result back to the screen that started it. */
	static void answer(Activity from, Activity to, Class<?> type) {
		// The request intent only has to name the started screen's class; the result code and data
		// are copied from the finished screen, then the main looper runs so the parent updates.
		shadowOf(from).receiveResult(new Intent(from, type), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void pick(ListView list, int position) {
		// Clicks a row as a user would and runs pending main-looper work so the selection takes
		// effect.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void addsReminderWithItsDosesAndArmsTheAlarms() throws InterruptedException {
		// The account is set up before any screen starts; its backup is read at the end of the
		// test.
		SyncedAccount account = new SyncedAccount();
		PillsData.medication("Aspirin");
		PillsData.patient("Ann");
		ScheduleActivity schedule = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
		shadowOf(schedule).clickMenuItem(R.id.menu_item_add);
		AddReminderActivity add = open(schedule, AddReminderActivity.class, 7);

		add.findViewById(R.id.medicationText).performClick();
		MedsComponentActivity meds = open(add, MedsComponentActivity.class, 4);
		// Each picker holds only the row written above, Aspirin or Ann, and position 0 selects it.
		pick((ListView) meds.findViewById(R.id.medsComponentListView), 0);
		answer(add, meds, MedsComponentActivity.class);
		add.findViewById(R.id.addNameText).performClick();
		PatientActivity patients = open(add, PatientActivity.class, 3);
		pick((ListView) patients.findViewById(R.id.listView), 0);
		answer(add, patients, PatientActivity.class);
		add.findViewById(R.id.timesLayout).performClick();
		// Times choice 1 is stored as '8:00 AM,8:00 PM', as the query below checks.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		add.findViewById(R.id.dosesLayoutText).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		add.findViewById(R.id.saveButton).performClick();

		assertTrue(add.isFinishing());
		// A save ends the screen with result code 20 and DELETE set to 1 in its result.
		assertEquals(20, shadowOf(add).getResultCode());
		assertEquals(1, shadowOf(add).getResultIntent().getIntExtra("DELETE", -1));
		assertEquals(1, PillsData.count("SELECT COUNT(*) FROM MYPILLS_REMINDER R, MYPILLS_MEDICATION M, MYPILLS_PATIENT P"
				+ " WHERE R.MEDICATION_ID=M.MEDICATION_ID AND R.PATIENT_ID=P.PATIENT_ID AND M.NAME='Aspirin' AND P.NAME='Ann'"
				+ " AND TIMES='8:00 AM,8:00 PM' AND DOSES='1' AND NOTIFICATION=1"));
		// every day for six months, twice a day
		long doses = PillsData.count("SELECT COUNT(*) FROM MYPILLS_TRACKER");
		// Two doses a day over six months: 181 to 185 days, depending on the months covered, gives
		// 362 to 370 rows.
		assertTrue(String.valueOf(doses), doses >= 2 * 181 && doses <= 2 * 185);
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		assertFalse(shadowOf(alarms).getScheduledAlarms().isEmpty());

		answer(schedule, add, AddReminderActivity.class);
		ListView list = (ListView) schedule.findViewById(R.id.scheduleListView);
		assertTrue(list.getAdapter().getCount() >= 3);
		// With auto sync on, the schedule backs the new reminder up to the user's account.
		assertTrue(account.backupOf("pills").contains("<times>8:00 AM,8:00 PM</times>"));
	}

	@Test
	public void addsTheMedicationFromThePicker() {
		AddReminderActivity add = Robolectric.buildActivity(AddReminderActivity.class).setup().get();
		add.findViewById(R.id.medicationText).performClick();
		MedsComponentActivity meds = open(add, MedsComponentActivity.class, 4);
		// no medication yet: the add screen opens at once
		com.belvarel.medical.tracker.mypills.home.medication.AddMedicationActivity medication =
				open(meds, com.belvarel.medical.tracker.mypills.home.medication.AddMedicationActivity.class, 4);
		((EditText) medication.findViewById(R.id.medsNameText)).setText("Zinc");
		medication.findViewById(R.id.saveButton).performClick();
		// The new medication's result goes to the picker first, and the picker then returns it to
		// the reminder screen.
		answer(meds, medication, medication.getClass());
		answer(add, meds, MedsComponentActivity.class);
		assertEquals("Zinc", ((android.widget.TextView) add.findViewById(R.id.medicationText)).getText().toString());
	}

	@Test
	public void addsPatientFromTheNameDialog() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PatientActivity.class).putExtra("NAME", -1);
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		PatientActivity patients = Robolectric.buildActivity(PatientActivity.class, intent).setup().get();
		// the name field takes the focus on the main thread (in touch mode nothing has it before)
		android.app.AlertDialog dialog = com.belvarel.medical.HospitalTestSupport.waitForFocus(() -> {
			patients.findViewById(R.id.addNameLayout).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			return ShadowAlertDialog.getLatestAlertDialog();
		}, shown -> shadowOf(shown).getView());
		((EditText) shadowOf(dialog).getView()).setText("Bob");
		// Confirming the dialog writes the patient row; the looper then runs so the list shows it
		// before it is picked.
		dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, PillsData.count("SELECT COUNT(*) FROM MYPILLS_PATIENT WHERE NAME='Bob'"));
		pick((ListView) patients.findViewById(R.id.listView), 0);
		// Picking the row returns the patient's name, not its id, under NAME.
		assertEquals("Bob", shadowOf(patients).getResultIntent().getStringExtra("NAME"));
	}

	@Test
	public void editKeepsPastDosesAndWritesNewOnes() {
		int reminder = PillsData.reminder(PillsData.medication("Aspirin"), PillsData.patient("Ann"), "9:00 PM");
		// The past dose is taken and dated yesterday; the other is tomorrow at 9 PM.
		int past = PillsData.dose(reminder, -1, 21, true);
		PillsData.dose(reminder, 1, 21, false);
		// the reminder starts tomorrow, so its new doses are still to come whatever the hour
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		String day = DateConversion.convertCalendarToString(tomorrow, "yyyy-MM-dd");
		// With no WHERE clause this sets DATE_CREATED on every reminder, which here is only the
		// one above.
		PillsData.db().execSQL("UPDATE MYPILLS_REMINDER SET DATE_CREATED=?", new Object[] {day});
		// Request code 7 and a reminder id make the save rewrite that reminder, as the assertions
		// below show.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddReminderActivity.class)
				.putExtra("REQ_ACTIVITY_NAME", 7).putExtra("REMINDER_ID", reminder);
		AddReminderActivity edit = Robolectric.buildActivity(AddReminderActivity.class, intent).setup().get();
		edit.findViewById(R.id.frequencyLayoutText).performClick();
		// Frequency choice 3 is stored as 'Only once'.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		edit.findViewById(R.id.timesLayout).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		edit.findViewById(R.id.saveButton).performClick();

		assertEquals(reminder, shadowOf(edit).getResultIntent().getIntExtra("REMINDER_ID", 0));
		assertEquals(1, PillsData.count("SELECT COUNT(*) FROM MYPILLS_REMINDER WHERE FREQUENCY='Only once' AND TIMES='8:00 AM,8:00 PM'"));
		assertEquals(1, PillsData.count("SELECT COUNT(*) FROM MYPILLS_TRACKER WHERE LOCAL_DELETE_STATUS=0 AND TRACKER_ID=" + past));
		// The save keeps yesterday's taken dose and marks only tomorrow's old 9 PM dose deleted.
		// It writes the new times once, on the start day: three live rows, two of them at 08:00
		// and 20:00.
		assertEquals(1, PillsData.count("SELECT COUNT(*) FROM MYPILLS_TRACKER WHERE LOCAL_DELETE_STATUS=1"));
		// only once: the new times on the first day, beside the past dose
		assertEquals(3, PillsData.count("SELECT COUNT(*) FROM MYPILLS_TRACKER WHERE LOCAL_DELETE_STATUS=0"));
		assertEquals(2, PillsData.count("SELECT COUNT(*) FROM MYPILLS_TRACKER WHERE LOCAL_DELETE_STATUS=0"
				+ " AND REMINDER_DATE IN (?, ?)", day + " 08:00:00", day + " 20:00:00"));
	}

	@Test
	public void savingWithoutAMedicationWritesNothing() {
		AddReminderActivity add = Robolectric.buildActivity(AddReminderActivity.class).setup().get();
		add.findViewById(R.id.saveButton).performClick();
		// Without a medication the save leaves the screen open and writes no reminder.
		assertFalse(add.isFinishing());
		assertEquals(0, PillsData.count("SELECT COUNT(*) FROM MYPILLS_REMINDER"));
	}
}
