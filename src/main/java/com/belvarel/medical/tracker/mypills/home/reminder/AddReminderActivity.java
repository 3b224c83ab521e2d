/*
 * Keeps the form's state in fields: the chosen medication and patient ids with their list
 * positions, frequencyIndex and doseIndex into the resource arrays, the times list and endDate.
 * Every picker changes a field and then calls showSettings, which redraws the form from those
 * fields. setupDefaults fills them for a new reminder from the selected date or today, or through
 * loadReminder from the stored row. saveReminder writes the reminder and its doses in one
 * transaction through removeDoses and writeDoses; delete runs only removeDoses. Both end in
 * closeActivity, which rebuilds the alarms. Dates are kept as fixed-width text, so the dose code
 * compares them as strings.
 */
package com.belvarel.medical.tracker.mypills.home.reminder;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.belvarel.app.BaseActivity;
import com.belvarel.medical.R;
import com.belvarel.medical.database.DBSQLite;
import com.belvarel.medical.tracker.mypills.constants.Pills_Constants;
import com.belvarel.medical.tracker.mypills.home.medication.MedsComponentActivity;
import com.belvarel.medical.tracker.mypills.service.ReminderMaker;
import com.belvarel.medical.utils.DateConversion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Adds a reminder: a medication (picked or added in MedsComponentActivity), who takes it (picked
 * or added in PatientActivity), how often, at what times, the dose, whether to notify and until
 * when. Saving writes the MYPILLS_REMINDER row and one MYPILLS_TRACKER row per dose, from the
 * schedule's selected day up to the end date (or DATESCROLL_TO_N_MONTHS ahead), then arms the
 * alarms again. Started with REQ_ACTIVITY_NAME 7 and a REMINDER_ID it edits or deletes that
 * reminder; doses already past are kept for the history. The result is 20 with DELETE (0 when
 * the reminder was deleted, 1 when it was saved) and REMINDER_ID.
 */
public class AddReminderActivity extends BaseActivity {

	/**
	 * Both formats put the larger unit first with zero padding. Comparing two such strings
	 * therefore gives the same order as the times they stand for, which writeDoses and removeDoses
	 * rely on.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd";
	private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Format of each entry in times, such as "8:00 PM"; entries are stored as is in TIMES and
	 * REMINDER_TIME.
	 */
	private static final String TIME_FORMAT = "h:mm a";
	/** Days between two doses for each item of R.array.mypills_frequency; 0 is a single day. */
	private static final int[] FREQUENCY_DAYS = {1, 2, 7, 0};
	/** The times first offered for each item of R.array.mypills_Timings. */
	private static final String[][] DEFAULT_TIMES = {
			{"8:00 AM"},
			{"8:00 AM", "8:00 PM"},
			{"8:00 AM", "2:00 PM", "8:00 PM"},
			{"8:00 AM", "12:00 PM", "4:00 PM", "8:00 PM"}};

	private TextView medicationText, nameText, frequencyText, timesText, dosesText, endDateText;
	private LinearLayout timesLayout, timesLinearLayout;
	private CheckBox notificationCheckBox;
	private Button saveButton, deleteButton;

	private int reminderId;
	/**
	 * The day, as yyyy-MM-dd, that doses start from; for an edit it is the stored DATE_CREATED.
	 */
	private String startDate;
	private int medicationId;
	/**
	 * -1 means nothing chosen; otherwise a zero-based list position. The same holds for
	 * patientPosition.
	 */
	private int medsPosition = -1;
	private int patientId;
	private int patientPosition = -1;
	private int frequencyIndex;
	/**
	 * The number of times also picks the Timings label: showSettings shows item times.size() - 1.
	 */
	private ArrayList<String> times = new ArrayList<String>(Arrays.asList(DEFAULT_TIMES[0]));
	private int doseIndex;
	/**
	 * null means no end date; writeDoses then runs DATESCROLL_TO_N_MONTHS months past the start.
	 */
	private Calendar endDate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mypills_add_reminder);

		init();
		setupDefaults();
		setupEvents();
	}

	/**
	 * Both pickers answer with the list position of the chosen row under MEDS_ID and its name under
	 * NAME. Patient names are unique, so the patient is found by name.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or empty answer changes nothing.
		if (resultCode != Pills_Constants.REFRESH_ACTIVITY || data == null) {
			return;
		}
		Bundle extras = data.getExtras();
		if (requestCode == Pills_Constants.REQ_MEDICATION_COMPONENT_ACTIVITY) {
			// The ids are read again here, so a medication just added in the picker is included.
			ArrayList<Integer> ids = getMedicationIds();
			medsPosition = extras.getInt(Pills_Constants.BUNDLE_IDENTIFIER_ID);
			// A position outside the current list leaves the chosen medication as it was.
			if (medsPosition >= 0 && medsPosition < ids.size()) {
				medicationId = ids.get(medsPosition);
				medicationText.setText(extras.getString(Pills_Constants.BUNDLE_IDENTIFIER_NAME));
			}
		} else if (requestCode == Pills_Constants.REQ_NAME_ACTIVITY) {
			String name = extras.getString(Pills_Constants.BUNDLE_IDENTIFIER_NAME);
			Cursor cursor = DBSQLite.getMyDatabase().rawQuery("SELECT PATIENT_ID FROM MYPILLS_PATIENT WHERE NAME=?",
					new String[]{name});
			// If no patient has that name, the previous choice stays.
			if (cursor.moveToFirst()) {
				patientId = cursor.getInt(0);
				patientPosition = extras.getInt(Pills_Constants.BUNDLE_IDENTIFIER_ID);
				nameText.setText(name);
			}
			cursor.close();
		}
	}

	private void init() {
		medicationText = (TextView) findViewById(R.id.medicationText);
		nameText = (TextView) findViewById(R.id.addNameText);
		frequencyText = (TextView) findViewById(R.id.frequencyLayoutText);
		timesLayout = (LinearLayout) findViewById(R.id.timesLayout);
		timesText = (TextView) findViewById(R.id.timesLayoutText);
		timesLinearLayout = (LinearLayout) findViewById(R.id.timesLinearLayout);
		dosesText = (TextView) findViewById(R.id.dosesLayoutText);
		notificationCheckBox = (CheckBox) findViewById(R.id.notificationCheckBox);
		endDateText = (TextView) findViewById(R.id.endDateText);
		saveButton = (Button) findViewById(R.id.saveButton);
		deleteButton = (Button) findViewById(R.id.deleteButton);
	}

	private void setupDefaults() {
		Bundle extras = getIntent().getExtras();
		startDate = extras == null ? null : extras.getString(Pills_Constants.BUNDLE_IDENTIFIER_SELECTED_DATE);
		if (startDate == null) {
			// Without a selected date the reminder starts today.
			startDate = DateConversion.convertCalendarToString(Calendar.getInstance(), DATE_FORMAT);
		}
		// Notification is on by default; an edit replaces it with the stored flag.
		notificationCheckBox.setChecked(true);
		if (extras != null && extras.getInt(Pills_Constants.BUNDLE_IDENTIFIER_REQ_ACTIVITY_NAME) == Pills_Constants.REQ_REMINDER_ACTIVITY) {
			reminderId = extras.getInt(Pills_Constants.BUNDLE_IDENTIFIER_REMINDER_ID);
			deleteButton.setVisibility(View.VISIBLE);
			loadReminder();
		} else {
			setTitle(R.string.mypills_add_reminder);
		}
		// Runs last, so the form shows whatever setupDefaults or loadReminder set.
		showSettings();
	}

	private void loadReminder() {
		SQLiteDatabase db = DBSQLite.getMyDatabase();
		Cursor cursor = db.rawQuery("SELECT R.*,M.NAME,P.NAME FROM MYPILLS_REMINDER R,MYPILLS_MEDICATION M,MYPILLS_PATIENT P"
				+ " WHERE M.MEDICATION_ID=R.MEDICATION_ID AND P.PATIENT_ID=R.PATIENT_ID AND R.REMINDER_ID=?",
				new String[]{String.valueOf(reminderId)});
		if (cursor.moveToFirst()) {
			medicationId = cursor.getInt(cursor.getColumnIndex("MEDICATION_ID"));
			patientId = cursor.getInt(cursor.getColumnIndex("PATIENT_ID"));
			// The two NAME columns come last: the medication, then the patient.
			medicationText.setText(cursor.getString(cursor.getColumnCount() - 2));
			nameText.setText(cursor.getString(cursor.getColumnCount() - 1));
			notificationCheckBox.setChecked(cursor.getInt(cursor.getColumnIndex("NOTIFICATION")) > 0);
			// Stored values are labels. indexOf gives -1 for a label not in the current array, and
			// Math.max maps that to item 0.
			frequencyIndex = Math.max(0, Arrays.asList(getResources().getStringArray(R.array.mypills_frequency))
					.indexOf(cursor.getString(cursor.getColumnIndex("FREQUENCY"))));
			// TIMES holds the times joined by commas, as saveReminder writes them: "8:00 AM,8:00
			// PM" gives two entries.
			times = new ArrayList<String>(Arrays.asList(cursor.getString(cursor.getColumnIndex("TIMES")).split(",")));
			// saveReminder stores "" for dose item 0; if "" is not among the labels, indexOf gives
			// -1 and Math.max brings it back to 0.
			doseIndex = Math.max(0, Arrays.asList(getResources().getStringArray(R.array.mypills_dosages))
					.indexOf(cursor.getString(cursor.getColumnIndex("DOSES"))));
			String dateEnd = cursor.getString(cursor.getColumnIndex("DATE_END"));
			// A null DATE_END means no end date.
			endDate = dateEnd == null ? null : DateConversion.convertStringToCalendar(dateEnd, DATE_FORMAT);
			startDate = cursor.getString(cursor.getColumnIndex("DATE_CREATED"));
		}
		cursor.close();
		// indexOf gives -1 if the medication is no longer among the undeleted ones, and the picker
		// is then given -1.
		medsPosition = getMedicationIds().indexOf(medicationId);
		cursor = db.rawQuery("SELECT PATIENT_ID FROM MYPILLS_PATIENT", null);
		// The patient's position is its row index in this unordered query; the loop keeps the last
		// match.
		while (cursor.moveToNext()) {
			if (cursor.getInt(0) == patientId) {
				patientPosition = cursor.getPosition();
			}
		}
		cursor.close();
	}

	private void setupEvents() {
		medicationText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The pickers take a one-based position, or -1 for none.
				Intent intent = new Intent(AddReminderActivity.this, MedsComponentActivity.class);
				intent.putExtra(Pills_Constants.BUNDLE_IDENTIFIER_ID, medsPosition >= 0 ? medsPosition + 1 : -1);
				startActivityForResult(intent, Pills_Constants.REQ_MEDICATION_COMPONENT_ACTIVITY);
			}
		});
		nameText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(AddReminderActivity.this, PatientActivity.class);
				intent.putExtra(Pills_Constants.BUNDLE_IDENTIFIER_NAME, patientPosition >= 0 ? patientPosition + 1 : -1);
				startActivityForResult(intent, Pills_Constants.REQ_NAME_ACTIVITY);
			}
		});
		frequencyText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				chooseItem(R.array.mypills_frequency, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						frequencyIndex = which;
						showSettings();
					}
				});
			}
		});
		timesLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				chooseItem(R.array.mypills_Timings, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Choosing a count replaces all times with that count's defaults: item 1
						// gives 8:00 AM and 8:00 PM.
						times = new ArrayList<String>(Arrays.asList(DEFAULT_TIMES[which]));
						showSettings();
					}
				});
			}
		});
		dosesText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				chooseItem(R.array.mypills_dosages, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						doseIndex = which;
						showSettings();
					}
				});
			}
		});
		endDateText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				chooseEndDate();
			}
		});
		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveReminder();
			}
		});
		deleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				chooseItem(R.array.mypills_delete_reminder, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 removes only the doses from now on; any other item removes every
						// dose of the reminder. Only MYPILLS_TRACKER rows are flagged.
						deleteReminder(which == 0);
					}
				});
			}
		});
	}

	private void chooseItem(int arrayId, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(this).setItems(arrayId, listener)
				.setNegativeButton(android.R.string.cancel, null).show();
	}

	private void chooseEndDate() {
		// The picker opens on the current end date or, without one, on the start day.
		Calendar date = endDate != null ? endDate : DateConversion.convertStringToCalendar(startDate, DATE_FORMAT);
		DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				// Only the date part is used later, so the time of day taken from getInstance has
				// no effect.
				endDate = Calendar.getInstance();
				endDate.set(year, month, dayOfMonth);
				showSettings();
			}
		}, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		// The neutral button clears the end date.
		dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.mypills_no_end_date),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						endDate = null;
						showSettings();
					}
				});
		dialog.show();
	}

	/**
	 * Shows the chosen settings; each time gets a row that opens a time picker for it.
	 */
	private void showSettings() {
		frequencyText.setText(getResources().getStringArray(R.array.mypills_frequency)[frequencyIndex]);
		timesText.setText(getResources().getStringArray(R.array.mypills_Timings)[times.size() - 1]);
		dosesText.setText(getResources().getStringArray(R.array.mypills_dosages)[doseIndex]);
		endDateText.setText(endDate == null ? getString(R.string.mypills_no_end_date)
				: DateConversion.convertCalendarToString(endDate, "MMM d, yyyy"));
		// The rows are rebuilt on every call, so their number and labels match times.
		timesLinearLayout.removeAllViews();
		for (int i = 0; i < times.size(); i++) {
			// A final copy is needed because the listener edits that entry of times.
			final int index = i;
			TextView timeRow = new TextView(this);
			timeRow.setText(times.get(i));
			timeRow.setPadding(0, Pills_Constants.convertPXToDIP(8, this), 0, Pills_Constants.convertPXToDIP(8, this));
			timeRow.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Calendar time = DateConversion.convertStringToCalendar(times.get(index), TIME_FORMAT);
					// false selects the 12-hour picker, in line with TIME_FORMAT.
					new TimePickerDialog(AddReminderActivity.this, new TimePickerDialog.OnTimeSetListener() {
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							Calendar picked = Calendar.getInstance();
							picked.set(Calendar.HOUR_OF_DAY, hourOfDay);
							picked.set(Calendar.MINUTE, minute);
							times.set(index, DateConversion.convertCalendarToString(picked, TIME_FORMAT));
							showSettings();
						}
					}, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), false).show();
				}
			});
			timesLinearLayout.addView(timeRow);
		}
	}

	private void showAlert(int message) {
		new AlertDialog.Builder(this).setTitle(android.R.string.dialog_alert_title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	private void saveReminder() {
		// 0, the initial value, means nothing has been chosen yet.
		if (medicationId <= 0) {
			showAlert(R.string.mypills_choose_medication_first);
			return;
		}
		if (patientId <= 0) {
			showAlert(R.string.mypills_choose_name_first);
			return;
		}
		StringBuilder timesValue = new StringBuilder();
		for (String time : times) {
			// Joined with commas and no spaces, the form that loadReminder splits on.
			timesValue.append(timesValue.length() > 0 ? "," : "").append(time);
		}
		ContentValues values = new ContentValues();
		values.put("MEDICATION_ID", medicationId);
		values.put("PATIENT_ID", patientId);
		values.put("NOTIFICATION", notificationCheckBox.isChecked() ? 1 : 0);
		values.put("FREQUENCY", getResources().getStringArray(R.array.mypills_frequency)[frequencyIndex]);
		values.put("TIMES", timesValue.toString());
		values.put("DOSES", doseIndex == 0 ? "" : getResources().getStringArray(R.array.mypills_dosages)[doseIndex]);
		values.put("DATE_END", endDate == null ? null : DateConversion.convertCalendarToString(endDate, DATE_FORMAT));

		// now is taken once, so the removal and the rewrite share the same cut-off.
		String now = DateConversion.convertCalendarToString(Calendar.getInstance(), DATE_TIME_FORMAT);
		boolean isEdit = reminderId > 0;
		SQLiteDatabase db = DBSQLite.getMyDatabase();
		// The reminder update, the dose removal and the rewrite land together or not at all. If
		// anything throws, endTransaction runs without setTransactionSuccessful and rolls
		// everything back.
		db.beginTransaction();
		try {
			if (isEdit) {
				db.update("MYPILLS_REMINDER", values, "REMINDER_ID=?", new String[]{String.valueOf(reminderId)});
				removeDoses(db, now);
			} else {
				values.put("DATE_CREATED", startDate);
				// insert gives the new REMINDER_ID, which writeDoses stores on each dose; it gives
				// -1 on failure.
				reminderId = (int) db.insert("MYPILLS_REMINDER", null, values);
			}
			// A new reminder gets doses from its first day on, an edited one from now on.
			writeDoses(db, notificationCheckBox.isChecked(), isEdit ? now : "");
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		// Runs after endTransaction, so ReminderMaker sees the committed rows.
		closeActivity(1);
	}

	/**
	 * One MYPILLS_TRACKER row per time on each day of the reminder, every FREQUENCY_DAYS days from
	 * its first day up to its end date. Doses already past, and all doses without notification,
	 * are marked as scheduled, so that ReminderMaker makes no alarm for them.
	 */
	private void writeDoses(SQLiteDatabase db, boolean notification, String from) {
		// For an edit, startDate is DATE_CREATED, so the loop walks from the first day and the
		// from test skips past doses.
		Calendar day = DateConversion.convertStringToCalendar(startDate, DATE_FORMAT);
		Calendar last = endDate;
		if (last == null) {
			// The clone keeps adding months to last from moving day.
			last = (Calendar) day.clone();
			last.add(Calendar.MONTH, Pills_Constants.DATESCROLL_TO_N_MONTHS);
		}
		String lastDay = DateConversion.convertCalendarToString(last, DATE_FORMAT);
		String now = DateConversion.convertCalendarToString(Calendar.getInstance(), DATE_TIME_FORMAT);
		int step = FREQUENCY_DAYS[frequencyIndex];
		// Only the date part is compared, so the time set on day inside the loop has no effect.
		// Example: every two days with 8:00 AM and 8:00 PM and an end four days after the start:
		// days 0, 2 and 4 pass and day 6 does not, giving six rows.
		while (DateConversion.convertCalendarToString(day, DATE_FORMAT).compareTo(lastDay) <= 0) {
			for (String time : times) {
				Calendar clock = DateConversion.convertStringToCalendar(time, TIME_FORMAT);
				// day takes each dose time in turn; its date changes only at the add below.
				day.set(Calendar.HOUR_OF_DAY, clock.get(Calendar.HOUR_OF_DAY));
				day.set(Calendar.MINUTE, clock.get(Calendar.MINUTE));
				day.set(Calendar.SECOND, 0);
				String reminderDate = DateConversion.convertCalendarToString(day, DATE_TIME_FORMAT);
				// Every string is ≥ "", so a new reminder keeps all its doses; an edit skips those
				// before now.
				if (reminderDate.compareTo(from) < 0) {
					continue;
				}
				ContentValues values = new ContentValues();
				values.put("REMINDER_ID", reminderId);
				values.put("REMINDER_TIME", time);
				values.put("REMINDER_DATE", reminderDate);
				values.put("IS_TAKEN", 0);
				// Example: with notification on, a dose later than now gets 0 and is left for
				// ReminderMaker; a dose before now gets 1.
				values.put("NOTIFICATION_SCHEDULED", notification && reminderDate.compareTo(now) >= 0 ? 0 : 1);
				values.put(Pills_Constants.localDelete, 0);
				values.put(Pills_Constants.serverDelete, 0);
				db.insert("MYPILLS_TRACKER", null, values);
			}
			// A single-day frequency writes one day only, even with a later end date.
			if (step == 0) {
				break;
			}
			// Calendar.add rolls over month and year ends.
			day.add(Calendar.DAY_OF_MONTH, step);
		}
	}

	/**
	 * Flags the doses of this reminder from the given time on (all of them for "") as deleted, and
	 * as scheduled so that no alarm is made for them.
	 */
	private void removeDoses(SQLiteDatabase db, String from) {
		ContentValues values = new ContentValues();
		values.put(Pills_Constants.localDelete, 1);
		values.put("NOTIFICATION_SCHEDULED", 1);
		// Both sides use the same yyyy-MM-dd HH:mm:ss text, so >= compares times.
		db.update("MYPILLS_TRACKER", values, "REMINDER_ID=? AND REMINDER_DATE>=?",
				new String[]{String.valueOf(reminderId), from});
	}

	private void deleteReminder(boolean upcomingOnly) {
		removeDoses(DBSQLite.getMyDatabase(),
				upcomingOnly ? DateConversion.convertCalendarToString(Calendar.getInstance(), DATE_TIME_FORMAT) : "");
		closeActivity(0);
	}

	private void closeActivity(int isSaved) {
		// Cancel first and then rebuild, so flagged doses lose their alarms.
		ReminderMaker.cancelReminder(this);
		new ReminderMaker(this).makeReminders(Calendar.getInstance(), true);
		Intent intent = new Intent();
		// 1 for a save, 0 for a delete.
		intent.putExtra(Pills_Constants.BUNDLE_IDENTIFIER_DELETE, isSaved);
		intent.putExtra(Pills_Constants.BUNDLE_IDENTIFIER_REMINDER_ID, reminderId);
		setResult(Pills_Constants.REFRESH_ACTIVITY, intent);
		finish();
	}

	/**
	 * The ids of the medications in the order MedsComponentActivity lists them.
	 */
	private ArrayList<Integer> getMedicationIds() {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		// There is no ORDER BY, so positions line up with the picker only while its query returns
		// rows in the same order.
		Cursor cursor = DBSQLite.getMyDatabase().rawQuery("SELECT MEDICATION_ID FROM MYPILLS_MEDICATION"
				+ " WHERE LOCAL_DELETE_STATUS=0 AND SERVER_DELETE_STATUS=0", null);
		while (cursor.moveToNext()) {
			ids.add(cursor.getInt(0));
		}
		cursor.close();
		return ids;
	}
}
