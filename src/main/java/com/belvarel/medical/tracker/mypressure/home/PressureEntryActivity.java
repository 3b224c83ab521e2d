/*
 * Lets the user add a new blood pressure reading or edit a stored one, using number pickers for
 * systolic, diastolic and pulse, plus date, time and comment fields. onCreate sets up the pickers
 * and touch listeners. setupDefaults then fills the screen either from the intent's date or from
 * the PRESSURE_TRACKER row named by TRACKER_ID. Touching a field opens a date picker, a time
 * dialog or the comment screen, and the comment screen's text comes back through onActivityResult.
 * Saving reads the shown date and time text back into the database format, runs an UPDATE or
 * INSERT, and finishes with a refresh result.
 */
package com.belvarel.medical.tracker.mypressure.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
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
import com.belvarel.medical.stats.StatTracker;
import com.belvarel.medical.tracker.mypressure.contants.Pressure_Constants;
import com.belvarel.medical.utils.DateConversion;

import java.util.Calendar;

import net.simonvt.numberpicker.NumberPicker;

public class PressureEntryActivity extends BaseActivity implements View.OnTouchListener {

    /**
     * Database format of the DATE column; setupDefaults parses stored rows with it and
     * saveButtonPressed writes values in it.
     */
    private final String parseFormat = "yyyy-MM-dd HH:mm:ss";
    private final String displayFormat = "MMMM d, yyyy";
    private final String timeDisplayFormat = "h:mm aaa";
    /**
     * Format of the SELECTED_DATE intent extra.
     */
    private final String parseFormat1 = "yyyy-MM-dd";
    /**
     * Null until setupDefaults, which falls back to today when no usable date was passed in.
     */
    private Calendar selectedDate;
    private String positionBackup;
    private TextView dateText, timeText, commentText;
    private NumberPicker mSystolicPicker, mDiastolicPicker, mPulsePicker;
    /**
     * Row ID being edited; 0 or less means a new reading, and this decides between UPDATE and
     * INSERT on save.
     */
    private int trackerID;

    /**
     * The Activity Creation Part
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatTracker.track(this,R.string.track_blood_pressure_added);
        setContentView(R.layout.pressure_entryscreen_new);

        dateText = (TextView) findViewById(R.id.dateText);
        timeText = (TextView) findViewById(R.id.timeText);
        commentText = (TextView) findViewById(R.id.commentText);

        mSystolicPicker = (NumberPicker) findViewById(R.id.systolicPicker);
        mDiastolicPicker = (NumberPicker) findViewById(R.id.diastolicPicker);
        mPulsePicker = (NumberPicker) findViewById(R.id.pulsePicker);
        mSystolicPicker.setMinValue(50);
        mSystolicPicker.setMaxValue(300);
        mSystolicPicker.setValue(120);
        // The background changes only when the value changes, so the starting value of 120 keeps
        // the layout's background until the user scrolls. Values 85–139 get the first color, those
        // from 123 to 139 are then given the second, and anything else gets the third; for example
        // 100 gives the first, 130 the second and 150 the third.
        mSystolicPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
        {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal)
            {
                int selectedValue = newVal;

                int color;

                if (selectedValue >= 85 && selectedValue <= 139)
                {
                    color = 0xFFFFFFFF;
                    // Already inside 85–139, so this test only catches 123–139.
                    if(selectedValue < 140 && selectedValue > 122){
                        color = 0x33C77900;
                    }
                }
                else
                {
                    color = 0x33AE0202;
                }

                picker.setBackgroundColor(color);
            }
        });
        mDiastolicPicker.setMinValue(50);
        mDiastolicPicker.setMaxValue(300);
        mDiastolicPicker.setValue(80);
        // Same scheme for diastolic: 55–89 gets the first color, 55–60 and 81–89 are then given
        // the second, and the rest gets the third; for example 70 gives the first, 58 and 85 the
        // second, and 50 the third.
        mDiastolicPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
        {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal)
            {
                int selectedValue = newVal;

                int color;

                if (selectedValue >= 55 && selectedValue <= 89)
                {
                    color = 0xFFFFFFFF;
                    // && binds tighter than ||, so this reads as 55–60 or 81–89.
                    if(selectedValue < 61 && selectedValue > 54  || selectedValue < 90 && selectedValue > 80){
                        color = 0x33C77900;
                    }
                }
                else
                {
                    color = 0x33AE0202;
                }

                picker.setBackgroundColor(color);
            }
        });
        // Pulse has no color banding.
        mPulsePicker.setMinValue(30);
        mPulsePicker.setMaxValue(200);
        mPulsePicker.setValue(52);
        // All three text fields send their touches to onTouch.
        dateText.setOnTouchListener(this);
        timeText.setOnTouchListener(this);
        commentText.setOnTouchListener(this);

        // Runs after the pickers are set up, so values loaded from an existing row replace the
        // defaults above.
        setupDefaults();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this result code carries a comment; any other code leaves the comment text
        // unchanged. The request code is not checked.
        if (resultCode == Pressure_Constants.CLOSE_ACTIVTY) {
            // Reads the COMMENT extra, so data and its extras must be present for this result
            // code.
            String comment = data.getExtras().getString("COMMENT");
            commentText.setText(comment.trim());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Adds the save item that onOptionsItemSelected handles.
        inflater.inflate(R.menu.save_menu, menu);
        return super.onCreateOptionsMenu(menu);

    }

    /**
     * Called when a menu item is selected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;
        // Save writes the reading and closes with a refresh result, home finishes without one, and
        // other items return false so the framework keeps handling them.
        switch (item.getItemId()) {
            case R.id.menu_item_save:
                saveButtonPressed();
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                result = false;
                break;
        }

        return result;
    }

    /**
     * Method to Setup Default Values in the activity Screen
     */
    private void setupDefaults() {

        // Reset first; getInt gives 0 when TRACKER_ID is absent, so a missing key or a missing
        // bundle both mean a new entry.
        trackerID = 0;
        positionBackup = "";

        Bundle extra = getIntent().getExtras();

        if(extra!=null){
            trackerID =  extra.getInt("TRACKER_ID");
            String strSelected = extra.getString("SELECTED_DATE");
            if(strSelected!=null){
                selectedDate = DateConversion.convertStringToCalendar(strSelected,parseFormat1);
            }
        }

        // If the user passed a null value set the value as current date
        if(selectedDate == null){
            selectedDate = Calendar.getInstance();
        }

        Calendar currentDate = Calendar.getInstance();
        // Clones are passed so that selectedDate and currentDate keep their values whatever the
        // helper does with its arguments.
        long day = DateConversion.getDateDifference((Calendar)selectedDate.clone(),(Calendar)currentDate.clone());

        // If it is a new entry for Tracker => New Tracker ID <= 0
        if(trackerID <=0 ){

            // Hide the time field when the date difference is positive
            if(day>0){
                dateText.setText(DateConversion.convertCalendarToString(selectedDate,displayFormat));
                // A GONE time field makes isShown false in saveButtonPressed, so the user is asked
                // for a time before anything is written.
                timeText.setVisibility(View.GONE);
                Log.d("PressureEntryActivity", "Day>0");
            }else{
                // The screen shows today's date and the current time, not selectedDate.
                dateText.setText(DateConversion.convertCalendarToString(currentDate,displayFormat));
                timeText.setText(DateConversion.convertCalendarToString(currentDate,timeDisplayFormat));
                Log.d("PressureEntryActivity", "Day<0");
            }

        }else{

            // The loop copies each matching row into the controls: with no match the defaults
            // stay, and with several rows the last one wins.
            String sqlQuery = "SELECT * FROM PRESSURE_TRACKER WHERE ID = "+trackerID;
            Cursor trackerResultSet = Constants.getDBConnection(this).select(sqlQuery);

            while(trackerResultSet.moveToNext())
            {
                int systolic = trackerResultSet.getInt(trackerResultSet.getColumnIndex("SYSTOLIC"));
                int diastolic = trackerResultSet.getInt(trackerResultSet.getColumnIndex("DIASTOLIC"));
                int pulse = trackerResultSet.getInt(trackerResultSet.getColumnIndex("PULSE"));
                String comment = trackerResultSet.getString(trackerResultSet.getColumnIndex("COMMENTS"));
                String  dateString = trackerResultSet.getString(trackerResultSet.getColumnIndex("DATE"));
                // The stored value holds both date and time, and it is shown split across the two
                // text fields.
                Calendar date = DateConversion.convertStringToCalendar(dateString,parseFormat);

                mSystolicPicker.setValue(systolic);
                mDiastolicPicker.setValue(diastolic);
                mPulsePicker.setValue(pulse);
                commentText.setText(comment);
                dateText.setText(DateConversion.convertCalendarToString(date,displayFormat));
                timeText.setText(DateConversion.convertCalendarToString(date,timeDisplayFormat));
            }
            trackerResultSet.close();
        }
    }
    /**
     * Method to Close the Activity
     */
    private void closeActivity() {

        // REFRESH_ACTIVITY tells the calling screen, through its onActivityResult, that the data
        // changed.
        setResult(Pressure_Constants.REFRESH_ACTIVITY);
        finish();
    }

    /**
     * On Save Button Pressed this method get called
     */
    private void saveButtonPressed() {

        // isShown is false while timeText is GONE, which is how setupDefaults leaves it when the
        // date difference is positive; the alert's OK button then opens the time picker.
        if(!timeText.isShown()) {
            validatorErrorAlert(R.string.pressure_please_select_the_time);
        } else {
            // The timestamp is rebuilt from the shown text, not from selectedDate, so the fields
            // must keep displayFormat and timeDisplayFormat; a shown time of 9:05 PM ends up as
            // 21:05:00 in the stored value.
            String bloodDate = dateText.getText().toString() + " " + timeText.getText().toString();
            // Parsing the displayed date and time into a calendar
            Calendar date = DateConversion.convertStringToCalendar(bloodDate,"MMMM d, yyyy h:mm aaa");
            // Formatting the calendar into the database date format
            String convertedDateTime = DateConversion.convertCalendarToString(date, parseFormat);
            final int systolic = mSystolicPicker.getValue();
            final int diastolic = mDiastolicPicker.getValue();
            final int pulse = mPulsePicker.getValue();
            // Each single quote is doubled, so a comment such as it's becomes it''s and stays
            // inside the quoted SQL literal.
            final String comment = commentText.getText().toString().trim().replace("'", "''");

            // A positive trackerID means the row was loaded in setupDefaults and is overwritten in
            // place; otherwise a new row is inserted without an ID value.
            if (trackerID > 0) {
                String sqlQuery = "UPDATE PRESSURE_TRACKER SET DATE='"+convertedDateTime+"',SYSTOLIC="+systolic+",DIASTOLIC="+diastolic+",PULSE="+pulse+",COMMENTS='"+comment+"' WHERE ID ="+trackerID;
                Constants.getDBConnection(this).executeQuery(sqlQuery);
            } else {
                String sqlQuery = "INSERT INTO PRESSURE_TRACKER(DATE,SYSTOLIC,DIASTOLIC,PULSE,COMMENTS)VALUES('"+convertedDateTime+"',"+systolic+","+diastolic+","+pulse+",'"+comment+"')";
                Constants.getDBConnection(this).executeQuery(sqlQuery);
            }

            closeActivity();

        }
    }

    /**
     * This method is used to show alert for Validation Check
     */
    private void validatorErrorAlert(int message) {
        // Shows the message with one OK button; message is used inside the listener, so it must
        // not be reassigned in this method.
        new AlertDialog.Builder(this).setTitle(getResources().getString(android.R.string.dialog_alert_title))
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the missing-time alert leads straight to the time picker.
                        if(R.string.pressure_please_select_the_time == message){
                            showTimePicker();
                        }
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * This will  be called when the Date, Time and Comment texts are touched
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        int id = v.getId();

        switch (event.getAction()) {
            // Only ACTION_DOWN opens a picker or the comment screen, so one touch gives one dialog
            // rather than one per move or release event.
            case MotionEvent.ACTION_DOWN:
                if (id == dateText.getId()) {
                    showDatePicker();
                } else if (id ==timeText.getId()) {
                    showTimePicker();
                } else if (id == commentText.getId()) {
                    // The current comment is passed in for editing, and the edited text comes back
                    // through onActivityResult.
                    startActivityForResult(new Intent(this, CommentActivity.class).putExtra(
                            Pressure_Constants.BUNDLE_IDENTIFIER_COMMENT, commentText.getText().toString()), 0);
                }
                break;
        }
        // Returning false leaves the event unconsumed, so the view still gets its normal touch
        // handling.
        return false;
    }

    private void showDatePicker(){
        // An anonymous subclass overrides onDateSet so that this screen is updated after the base
        // handling.
        DatePickerFragment date = new DatePickerFragment() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                super.onDateSet(view, year, month, day);
                // DatePicker months are zero-based, so picking the third month gives 2 + 1 = 3 in
                // the text parsed as yyyy-MM-dd.
                selectedDate = DateConversion.convertStringToCalendar(year + "-" + (month + 1) + "-" + day,"yyyy-MM-dd");
                // Only the date field changes; a hidden time field stays hidden until the time
                // dialog is used.
                dateText.setText(DateConversion
                        .convertCalendarToString(selectedDate, displayFormat));
                dateText.clearFocus();
            }
        };

        date.show(getFragmentManager(), "datePicker");
    }
    /**
     * Method to Open the Time Picker & Set the time to the Selected TextBox
     */
    private void showTimePicker() {

        // A centered vertical layout holds the time picker as the dialog's content.
        LinearLayout dLayout = new LinearLayout(this);
        dLayout.setOrientation(LinearLayout.VERTICAL);
        dLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        final TimePicker timePicker = new TimePicker(this);

        // Seeds the dialog from the shown time; HOUR_OF_DAY turns the 12-hour text into the 0–23
        // hour the picker takes, so 9:05 PM gives 21.
        Calendar date = DateConversion.convertStringToCalendar(String.valueOf(timeText.getText()),"h:mm aaa");
        timePicker.setCurrentHour(date.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(date.get(Calendar.MINUTE));

        dLayout.addView(timePicker, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.glucose_time))
                .setView(dLayout)
                .setPositiveButton(getResources().getString(R.string.save), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        timePicker.clearFocus();
                        // Hour and minute are joined without padding, so 21 and 5 give 21:5, which
                        // is then reformatted from H:mm into timeDisplayFormat.
                        String time = timePicker.getCurrentHour() + ":" + timePicker.getCurrentMinute();
                        timeText.setText(DateConversion.convertStringToString(time,"H:mm",timeDisplayFormat));
                        // Making the field visible lets a later save pass the isShown check in
                        // saveButtonPressed.
                        timeText.setVisibility(View.VISIBLE);
                        timeText.clearFocus();
                    }
                })
                .setNegativeButton(getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    // Cancel changes nothing; the dialog closes by itself.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }

                })
                .show();
    }
}
