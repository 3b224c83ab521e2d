/*
 * Shows one reading in four bounded number pickers and two text fields for date and time, filled
 * from the stored row when editing or from the current moment otherwise. On save, the date and
 * time texts are parsed back into a Calendar, checked against the clock and against other rows on
 * the same day, and written with the picker values and comment. The date and time texts are the
 * only record of the chosen moment: the two picker dialogs write formatted text into them, and
 * save reads it back with the same display formats, so all three formats must stay in step.
 * trackerID is read once in onCreate and then decides the title, whether delete is offered, and
 * whether save updates or inserts.
 */
package com.belvarel.medical.tracker.mycholesterol.home;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.belvarel.app.BaseActivity;
import com.belvarel.app.ui.DatePickerFragment;
import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.database.DBSQLite;
import com.belvarel.medical.utils.DateConversion;

import java.util.Calendar;

import net.simonvt.numberpicker.NumberPicker;

/**
 * Add or edit screen for one cholesterol reading. A TRACKER_ID extra above 0 loads that row, which
 * can then be updated or deleted; otherwise saving inserts a new row. One reading is kept per day
 * and none in the future. Any change returns RESULT_CHANGED to the caller.
 */
public class EntryScreenActivity extends BaseActivity implements View.OnTouchListener {

    /**
     * Result code the main screen checks before it reloads and syncs.
     */
    public static final int RESULT_CHANGED = 30;

    /**
     * Format of the DATE column. It is used to read a stored row and to build the value that is
     * written and checked for the same day.
     */
    private final String parseFormat = "yyyy-MM-dd HH:mm:ss";
    /**
     * Save joins the date and time texts with a space and parses them with displayFormat + " " +
     * timeDisplayFormat, so changing either pattern changes what save can read back.
     */
    private final String displayFormat = "MMMM d, yyyy";
    private final String timeDisplayFormat = "h:mm aaa";
    private TextView dateText, timeText, commentText;
    private NumberPicker mTotalPicker, mLdlPicker, mHdlPicker, mTriPicker;
    /**
     * Stays 0 when the intent has no TRACKER_ID extra, which marks a new reading.
     */
    private int trackerID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cholesterol_entryscreen_new);

        dateText = (TextView) findViewById(R.id.dateText);
        timeText = (TextView) findViewById(R.id.timeText);
        commentText = (TextView) findViewById(R.id.commentText);
        // Each picker gets its bounds and a default; a new reading starts at 180, 100, 50 and 150.
        mTotalPicker = setupPicker(R.id.totalPicker, 50, 500, 180);
        mLdlPicker = setupPicker(R.id.ldlPicker, 10, 400, 100);
        mHdlPicker = setupPicker(R.id.hdlPicker, 10, 150, 50);
        mTriPicker = setupPicker(R.id.triPicker, 10, 1000, 150);
        dateText.setOnTouchListener(this);
        timeText.setOnTouchListener(this);

        trackerID = getIntent().getIntExtra("TRACKER_ID", 0);
        setTitle(trackerID > 0 ? R.string.cholesterol_edit_history : R.string.cholesterol_add_history);

        Constants.getDBConnection(this);
        // Stays at the current moment for a new reading, or for an ID whose row is not found, so
        // both texts start at now.
        Calendar date = Calendar.getInstance();
        if (trackerID > 0) {
            Cursor cursor = DBSQLite.getMyDatabase().rawQuery(
                    "SELECT * FROM CHOLESTEROL_TRACKER WHERE ID = ?", new String[] {Integer.toString(trackerID)});
            // When no row matches the ID, the pickers keep their defaults and the comment stays
            // empty.
            if (cursor.moveToNext()) {
                date = DateConversion.convertStringToCalendar(cursor.getString(cursor.getColumnIndex("DATE")), parseFormat);
                mTotalPicker.setValue(cursor.getInt(cursor.getColumnIndex("TOTAL")));
                mLdlPicker.setValue(cursor.getInt(cursor.getColumnIndex("LDL")));
                mHdlPicker.setValue(cursor.getInt(cursor.getColumnIndex("HDL")));
                mTriPicker.setValue(cursor.getInt(cursor.getColumnIndex("TRI")));
                commentText.setText(cursor.getString(cursor.getColumnIndex("COMMENTS")));
            }
            cursor.close();
        }
        // Runs after both branches, so the texts always show either the stored moment or the
        // current one.
        dateText.setText(DateConversion.convertCalendarToString(date, displayFormat));
        timeText.setText(DateConversion.convertCalendarToString(date, timeDisplayFormat));
    }

    /**
     * The bounds are set before the value, so the value is applied within the new range and not
     * the picker's initial one.
     */
    private NumberPicker setupPicker(int id, int min, int max, int value) {
        NumberPicker picker = (NumberPicker) findViewById(id);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        return picker;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mycholesterol_entryscreen_menu, menu);
        // Only a stored reading can be deleted.
        menu.findItem(R.id.menu_item_delete).setVisible(trackerID > 0);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.menu_item_save:
                saveButtonPressed();
                break;
            case R.id.menu_item_delete:
                // Reached only for a stored reading, because the delete item is hidden when
                // trackerID is 0.
                DBSQLite.getMyDatabase().delete("CHOLESTEROL_TRACKER", "ID = ?", new String[] {Integer.toString(trackerID)});
                closeWithChange();
                break;
            // Finishes without setting a result, so the caller sees no change and does not reload.
            case android.R.id.home:
                finish();
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    private void saveButtonPressed() {
        // Rebuilds the chosen moment from the shown text, not from the pickers, because the texts
        // are the only place the date and time are kept.
        Calendar date = DateConversion.convertStringToCalendar(dateText.getText() + " " + timeText.getText(),
                displayFormat + " " + timeDisplayFormat);
        String convertedDateTime = DateConversion.convertCalendarToString(date, parseFormat);

        // Compares only the day part of both dates, and the ID clause leaves out the row being
        // edited, so re-saving a reading on its own day passes. For a new reading, trackerID is 0
        // and the clause leaves out only a row with ID 0.
        Cursor sameDay = DBSQLite.getMyDatabase().rawQuery(
                "SELECT ID FROM CHOLESTEROL_TRACKER WHERE STRFTIME('%Y-%m-%d',DATE) = STRFTIME('%Y-%m-%d',?) AND ID <> ?",
                new String[] {convertedDateTime, Integer.toString(trackerID)});
        boolean dayTaken = sameDay.getCount() > 0;
        sameDay.close();

        // Compares against the current moment including the time, so a later time on today's date
        // is rejected too. This check comes before the same-day check, so a future date reports
        // only this message.
        if (date.after(Calendar.getInstance())) {
            validatorErrorAlert(R.string.cholesterol_readings_cannot_be_made_for_future_dates);
        } else if (dayTaken) {
            validatorErrorAlert(R.string.cholesterol_reading_exist_for_this_date);
        } else {
            ContentValues values = new ContentValues();
            values.put("DATE", convertedDateTime);
            values.put("TOTAL", mTotalPicker.getValue());
            values.put("LDL", mLdlPicker.getValue());
            values.put("HDL", mHdlPicker.getValue());
            values.put("TRI", mTriPicker.getValue());
            // The comment is stored trimmed, so a comment of only spaces is saved as empty text.
            values.put("COMMENTS", commentText.getText().toString().trim());
            if (trackerID > 0) {
                DBSQLite.getMyDatabase().update("CHOLESTEROL_TRACKER", values, "ID = ?", new String[] {Integer.toString(trackerID)});
            } else {
                DBSQLite.getMyDatabase().insert("CHOLESTEROL_TRACKER", null, values);
            }
            // Only a successful write closes the screen; a failed check leaves it open with an
            // alert.
            closeWithChange();
        }
    }

    private void closeWithChange() {
        setResult(RESULT_CHANGED);
        finish();
    }

    /**
     * The OK button has no listener, so it only dismisses the dialog and the entered values stay.
     */
    private void validatorErrorAlert(int message) {
        new AlertDialog.Builder(this).setTitle(getResources().getString(android.R.string.dialog_alert_title))
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Touching the date or time text opens its picker.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Acting only on ACTION_DOWN opens one dialog per touch. Returning false leaves the event
        // to the view's own handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (v.getId() == dateText.getId()) {
                showDatePicker();
            } else if (v.getId() == timeText.getId()) {
                showTimePicker();
            }
        }
        return false;
    }

    private void showDatePicker() {
        DatePickerFragment date = new DatePickerFragment() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                super.onDateSet(view, year, month, day);
                // DatePicker months count from 0, hence the + 1: month 0 becomes "1". The day is
                // re-formatted with displayFormat, and the time text is left as it was.
                Calendar selectedDate = DateConversion.convertStringToCalendar(year + "-" + (month + 1) + "-" + day, "yyyy-MM-dd");
                dateText.setText(DateConversion.convertCalendarToString(selectedDate, displayFormat));
            }
        };
        date.show(getFragmentManager(), "datePicker");
    }

    private void showTimePicker() {
        LinearLayout dLayout = new LinearLayout(this);
        dLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        final TimePicker timePicker = new TimePicker(this);
        // Seeds the picker from the shown time. HOUR_OF_DAY is the 24-hour field, so "9:05 PM"
        // gives 21.
        Calendar time = DateConversion.convertStringToCalendar(String.valueOf(timeText.getText()), timeDisplayFormat);
        timePicker.setCurrentHour(time.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(time.get(Calendar.MINUTE));
        dLayout.addView(timePicker, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        new AlertDialog.Builder(this).setTitle(R.string.glucose_time)
                .setView(dLayout)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing focus lets a value being typed into the picker's fields be
                        // taken in before the hour and minute are read.
                        timePicker.clearFocus();
                        // Hour and minute are joined unpadded, so 21 and 5 give "21:5", which is
                        // then converted from "H:mm" into timeDisplayFormat.
                        String time = timePicker.getCurrentHour() + ":" + timePicker.getCurrentMinute();
                        timeText.setText(DateConversion.convertStringToString(time, "H:mm", timeDisplayFormat));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
