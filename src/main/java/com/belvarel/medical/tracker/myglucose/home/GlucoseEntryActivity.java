/*
 * Adds or edits one glucose reading. onCreate reads TRACKER_ID and SELECTED_DATE from the extras.
 * For a positive id it fills the fields from that GLUCOSE_TRACKER row; otherwise it shows the
 * selected date and the current time. Touching the date or time field opens a picker, and
 * DatePickerManager keeps the chosen day. Saving combines that day with the time text into a
 * yyyy-MM-dd HH:mm:ss string, runs an UPDATE or an INSERT, then sets REFRESH_ACTIVITY and
 * finishes.
 */
package com.belvarel.medical.tracker.myglucose.home;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.TimePicker;

import com.belvarel.app.BaseActivity;
import com.belvarel.app.ui.DatePickerManager;
import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.stats.StatTracker;
import com.belvarel.medical.tracker.myglucose.Glucose_Constants;
import com.belvarel.medical.utils.DateConversion;
import com.negusoft.holoaccent.dialog.AccentAlertDialog;

import java.util.Calendar;

public class GlucoseEntryActivity extends BaseActivity implements
OnTouchListener {
	/**
	 * Format of the DATE column, used both when reading and when writing.
	 */
	private final String parseFormat = "yyyy-MM-dd HH:mm:ss";
	private final String displayFormat = "MMMM d, yyyy";
	private final String timeDisplayFormat = "h:mm aaa";
	/**
	 * Format of the SELECTED_DATE extra.
	 */
	private final String parseFormat1 = "yyyy-MM-dd";
	private Calendar selectedDate;
	/**
	 * 0 or less means a new entry. Bundle.getInt also returns 0 when the key is absent.
	 */
	private int trackerID = 0;

	private TextView dateText;
	private TextView timeText;
	private TextView commentText;
	private TextView numberText;
	private DatePickerManager mDatePickerManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.glucose_entryscreen);
		getActionBar().setIcon(android.R.color.transparent);

		dateText = (TextView) findViewById(R.id.dateText);
		timeText = (TextView) findViewById(R.id.timeText);
		commentText = (TextView) findViewById(R.id.commentText);
		numberText = (TextView) findViewById(R.id.numberText);
		numberText.requestFocus();

		// Checking tracker ID to find whether it is add or update TrackerID = 0,
		// Add trackerID > 0, Edit
		Bundle extra = this.getIntent().getExtras();
		Cursor cursor;
		Calendar curDate = Calendar.getInstance();

		if (extra != null) {
			trackerID = extra.getInt("TRACKER_ID");
			selectedDate = DateConversion.convertStringToCalendar(extra.getString("SELECTED_DATE"), parseFormat1);
		}

		else {
			selectedDate = Calendar.getInstance();

		}

		if (trackerID <= 0) {
			dateText.setText(DateConversion.convertCalendarToString(selectedDate, displayFormat));
			timeText.setText(DateConversion.convertCalendarToString(curDate, timeDisplayFormat));

		} else {
			// The id is an int, so concatenating it only ever adds digits to the query.
			String query = "SELECT * FROM GLUCOSE_TRACKER WHERE ID = "
					+ trackerID;
			cursor = Constants.getDBConnection(this).select(query);

			if (cursor.moveToNext()) {
				Calendar tempDate;
				String date;
				int glucoseVal;
				String comment;
				date = cursor.getString(cursor.getColumnIndex("DATE"));
				tempDate = DateConversion.convertStringToCalendar(date, parseFormat);
				glucoseVal = cursor.getInt(cursor.getColumnIndex("GLUCOSE"));
				comment = cursor.getString(cursor.getColumnIndex("COMMENTS"));

				commentText.setText(comment);
				dateText.setText(DateConversion.convertCalendarToString(tempDate, displayFormat));
				timeText.setText(DateConversion.convertCalendarToString(tempDate,
						timeDisplayFormat));
				numberText.setText(Integer.toString(glucoseVal));
			}
			cursor.close();
		}
		// The manager is bound to dateText, and saveButtonPressed reads its calendar as the saved
		// day.
		mDatePickerManager = new DatePickerManager(dateText);

		dateText.setOnTouchListener(this);
		timeText.setOnTouchListener(this);

		// On an editor action the value is clamped to 10..500. For example, 5 becomes 10, 750
		// becomes 500, and text that does not parse stays 0 and so becomes 10. Returning false
		// lets the default IME action still run.
		numberText.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				switch (actionId) {
				case EditorInfo.IME_ACTION_DONE:
				case EditorInfo.IME_ACTION_NEXT:
				case EditorInfo.IME_ACTION_GO:
				case EditorInfo.IME_ACTION_UNSPECIFIED:
					String txt = String.valueOf(v.getText());
					int value = 0;
					try {
						value = Integer.parseInt(txt);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					if (value < 10)
						numberText.setText(Integer.toString(10));
					else if (value > 500)
						numberText.setText(Integer.toString(500));
					break;
				default:
					break;
				}
				return false;
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int i = v.getId();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			if (i == dateText.getId()) {
				showDatePicker();
				// Returning false leaves the touch unconsumed, so the view still gets its normal
				// touch handling.
				return false;
			} else if (i == timeText.getId()) {
				showTimePicker();
				return false;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.save_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the save item is handled here. Every other item returns false without calling the
		// superclass.
		boolean result;
		switch (item.getItemId()) {
		case R.id.menu_item_save:
			saveButtonPressed();
			result = true;
			break;
		default:
			result = false;
		}
		return result;
	}

	private void showDatePicker() {
		mDatePickerManager.show(this);
	}

	private void showTimePicker() {
		LinearLayout dLayout;
		dLayout = new LinearLayout(this);
		dLayout.setOrientation(LinearLayout.VERTICAL);
		dLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		final TimePicker timePicker;
		timePicker = new TimePicker(this);
		// Seeds the picker from the time shown in timeText, read back with the display format.
		Calendar current_Date = DateConversion.convertStringToCalendar(String.valueOf(timeText.getText()),
				timeDisplayFormat);
		timePicker.setCurrentHour(current_Date.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(current_Date.get(Calendar.MINUTE));
		dLayout.addView(timePicker, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		new AccentAlertDialog.Builder(this)
		.setTitle(getResources().getString(R.string.glucose_time))
		.setView(dLayout)
		.setPositiveButton(getResources().getString(R.string.save), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				timePicker.clearFocus();
				// Hour and minute are joined without padding, so 14 and 5 give 14:5. That string
				// is read with H:mm and rewritten in the h:mm aaa display format.
				GlucoseEntryActivity.this.timeText
				.setText(DateConversion.convertStringToString(
						(timePicker.getCurrentHour() + ":" + timePicker
								.getCurrentMinute()), "H:mm",
								timeDisplayFormat));
				GlucoseEntryActivity.this.timeText.clearFocus();

			}
		})
		.setNegativeButton(
				getResources().getString(android.R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	// Saving the selected values into tracker table
	private void saveButtonPressed() {
		// isShown checks whether the view is visible on screen, not whether it holds a time.
		if (!timeText.isShown()) {
			validatorErrorAlert(R.string.glucose_please_select_the_time);
		} else {
			String query;
			String bloodDate;
			String strNumber;
			int glucose = 0;
			String comment;
			Calendar tempDate = null;
			Calendar date = mDatePickerManager.getCalendar();
			// The picker's day, written as d-MMM-yyyy, is joined with the displayed time and
			// parsed back as one Calendar. It is then written in parseFormat, so 2:05 PM on that
			// day is stored as 14:05:00.
			tempDate = DateConversion.convertStringToCalendar(String.format("%s %s",
					DateConversion.convertCalendarToString(date, "d-MMM-yyyy"),
					timeText.getText()), "d-MMM-yyyy " + timeDisplayFormat);
			bloodDate = DateConversion.convertCalendarToString(tempDate, parseFormat);

			strNumber = String.valueOf(numberText.getText());
			// Unparsable input stops the save and marks the field, and the 10–500 clamp is not
			// applied on this path.
			try {
				glucose = Integer.parseInt(strNumber);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				numberText.setError("Please enter a glucose value");
				numberText.requestFocus();
				return;
			}
			comment = String.valueOf(commentText.getText());
			// Doubling single quotes keeps the comment inside its SQL string literal, so it's is
			// stored through it''s.
			if (comment != null)
				comment = comment.trim().replace("'", "''");

			// checking the tracker id to update / insert in tracker screen

			if (trackerID > 0) {
				// Only an insert records the added-glucose statistic. An update does not.
				query = "UPDATE GLUCOSE_TRACKER SET DATE='"
						+ bloodDate + "',GLUCOSE=" + glucose + ",COMMENTS='"
						+ comment + "' WHERE ID =" + trackerID;
				Constants.getDBConnection(this).executeQuery(query);
			} else {
				query = "INSERT INTO GLUCOSE_TRACKER(DATE,GLUCOSE,COMMENTS)"
						+ "VALUES('" + bloodDate + "'," + glucose + ",'"
						+ comment + "')";
				Constants.getDBConnection(this).executeQuery(query);
				StatTracker.track(this, R.string.track_glucose_added);
			}
			// Both the update and the insert path end with the same result code.
			setResult(Glucose_Constants.REFRESH_ACTIVITY);
			finish();
		}
	}

	// validator error
	private void validatorErrorAlert(final int message) {
		new AccentAlertDialog.Builder(this)
		.setTitle(getResources().getString(android.R.string.dialog_alert_title))
		.setMessage(message)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Only the missing-time message reopens the time picker after OK.
				if (R.string.glucose_please_select_the_time == message)
					showTimePicker();
				dialog.dismiss();
			}
		})
		.show();
	}
}
