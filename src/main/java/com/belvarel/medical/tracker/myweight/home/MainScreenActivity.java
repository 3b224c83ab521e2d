/*
 * Shows the weight entry for one chosen day on a scrolling meter, lets the user adjust and save
 * it, and opens the progress, share, settings and BMI info screens. onCreate binds the views and
 * loads today's record through fetchSelectedDateRecords, sizes the meter for the unit system, then
 * wires the meter, BMI and save listeners. Weights in WEIGHT_TRACKER are read as pounds and
 * converted to kilograms for display when the units preference is SI, and saving converts back.
 * The fields selectedDate, mWeightValue and checkUnits carry state between the date picker, the
 * meter listener, the settings round trip and the save path.
 */
package com.belvarel.medical.tracker.myweight.home;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belvarel.app.BaseActivity;
import com.belvarel.app.ui.DatePickerFragment;
import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.stats.StatTracker;
import com.belvarel.medical.tracker.myweight.contants.Weight_Constants;
import com.belvarel.medical.tracker.myweight.modal.TrackerBean;
import com.belvarel.medical.tracker.myweight.preferences.WeightPreferences;
import com.belvarel.medical.tracker.myweight.settings.SettingActivity;
import com.belvarel.medical.tracker.myweight.settings.info.BMIInfoActivity;
import com.belvarel.medical.tracker.myweight.utils.EmailComposerView;
import com.belvarel.medical.tracker.myweight.utils.WeightCalculator;
import com.belvarel.medical.tracker.myweight.utils.WeightUtils;
import com.belvarel.medical.tracker.myweight.view.HorizontalMeterView;
import com.belvarel.medical.tracker.myweight.viewprogress.ViewProgressActivity;
import com.belvarel.medical.utils.DateConversion;
import com.belvarel.medical.utils.LoggingUtils;
import com.belvarel.medical.utils.UIWarnings;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Main Screen activity of the WeightRecoder.
 */
public class MainScreenActivity extends BaseActivity {

    private HorizontalMeterView horizontalMeterView;

    private Button saveButton;
    private EditText selectionDate;

    private TextView weightText, weightUnit, bmiText, commentText;

    private WeightCalculator weightCalculator;
    private WeightPreferences weightPreferences;
    private EmailComposerView emailComposerView;
    /**
     * Last value reported by the meter, in the unit shown by weightUnit; saveButtonPressed stores
     * it and refreshWeightMeter recomputes BMI from it.
     */
    private double mWeightValue;

    /**
     * One-decimal pattern with at least one integer digit, so 72.46 shows as 72.5 and 0.3 as 0.3.
     */
    private DecimalFormat decimalFormat;

    /**
     * Last formatted meter value, kept in step with weightText by the meter listener.
     */
    private String positionBackup = "";

    /**
     * Units preference captured just before the settings screen opens, so refreshWeightMeter can
     * tell whether the unit system changed and the tape needs rebuilding.
     */
    private String checkUnits;


    /**
     * Set to true when the graph menu item is chosen; nothing in this class clears it.
     */
    public static boolean isMenuPressed;

    /**
     * Day whose record is shown and saved; starts as today, is replaced by the date picker, and is
     * reset to today wherever it is found null.
     */
    private Calendar selectedDate;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatTracker.track(this, R.string.track_weight);

        this.setContentView(R.layout.weight_mainscreen);

        UIWarnings.displayWarningOnDeviceEncryptionStatus(this);

        init();
        setDefaults();
        setupEvents();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only results that come back with REFRESH_ACTIVITY act; the request code then picks
        // either the comment text or the full meter and label update.
        if (resultCode == Weight_Constants.REFRESH_ACTIVITY) {
            if (requestCode == Weight_Constants.REQ_COMMENT_ACTIVITY) {
                refreshCommentText(data);
            } else if (requestCode == Weight_Constants.REQ_SETTINGS_ACTIVITY) {
                refreshWeightMeter();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.tracker_mainscreen_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == R.id.menu_item_graph) {
            isMenuPressed = true;
            openViewProgressPage();
        } else if (itemId == R.id.menu_item_share) {
            openShareView();
        } else if (itemId == R.id.menu_item_settings) {
            openSettingsPage();
        }
        // Every branch reaches the superclass call, so its return value is what the menu framework
        // receives.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Initializing weight calculator object.
     */
    private void init() {
        // Starts at the current day; the same Calendar drives the first record fetch and the date
        // field text.
        selectedDate = Calendar.getInstance();

        horizontalMeterView = (HorizontalMeterView) findViewById(R.id.horizontalMeterView);

        saveButton = (Button) findViewById(R.id.saveButton);
        selectionDate = (EditText) findViewById(R.id.selectionDate);

        weightText = (TextView) findViewById(R.id.weightText);
        weightUnit = (TextView) findViewById(R.id.weightUnit);
        bmiText = (TextView) findViewById(R.id.bmiText);
        commentText = (TextView) findViewById(R.id.commentText);

        weightCalculator = new WeightCalculator(this);
        weightPreferences = new WeightPreferences(this);

        decimalFormat = new DecimalFormat("#0.0");
        emailComposerView = new EmailComposerView(this);

        // Runs before setDefaults and setupEvents, so the meter is scrolled before the tape is
        // sized for the units and before the value listener is attached.
        fetchSelectedDateRecords(selectedDate);

        selectionDate.setText(DateConversion.convertCalendarToString(selectedDate));
    }

    /**
     * Setting default value for weight meter screen.
     */
    private void setDefaults() {

        // Any units value other than US, null included, takes the kilogram branch; refreshTapeView
        // gets 750 for pounds and 340 for kilograms.
        if ("US".equalsIgnoreCase(this.weightPreferences.getUnits())) {
            this.weightUnit.setText(R.string.weight_lbs);
            this.horizontalMeterView.refreshTapeView(750);
        } else {
            this.weightUnit.setText(R.string.weight_kg);
            this.horizontalMeterView.refreshTapeView(340);
        }
    }

    /**
     * Setting click event for each button.
     */
    private void setupEvents() {

        this.horizontalMeterView.setOnValueSetListener(new HorizontalMeterView.OnValueSetListener() {
            @Override
            public void onValueSet(double position) {
                // Stores the raw double before formatting, so saves use full precision rather than
                // the one-decimal text.
                mWeightValue = position;
                final String strPosition = decimalFormat.format(position);

                if (!positionBackup.equalsIgnoreCase(strPosition)) {
                    MainScreenActivity.this.positionBackup = strPosition;
                }
                weightText.setText(strPosition);

                // Updating the BMI Value
                final String h = weightPreferences.getHeight();
                // BMI is only updated when a height is stored; with an empty height the previous
                // BMI text stays.
                if (!h.equalsIgnoreCase("")) {
                    final String bmiValue = decimalFormat.format(weightCalculator.getCurrentBmi(h, position, weightPreferences.getUnits()));
                    bmiText.setText(bmiValue);
                }
            }
        });

        this.bmiText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                openBMIInfoPage();
            }
        });

        this.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                saveButtonPressed();
            }
        });
    }

    /**
     * Open share view to share existing records.
     */
    private void openShareView() {
        // Records a usage event for the email-report task before showing the composer.
        StatTracker.track_task(this, R.string.track_weight, R.string.track_email_reports_task);

        this.emailComposerView.showMyEmail();
    }


    /**
     * Open view progress activity page.
     */
    private void openViewProgressPage() {

        final Intent intent = new Intent(this, ViewProgressActivity.class);
        startActivity(intent);
    }

    /**
     * Open settings page.
     */
    private void openSettingsPage() {
        // Snapshot of the units before settings open; refreshWeightMeter compares against it on
        // return.
        checkUnits = weightPreferences.getUnits();
        final Intent intent = new Intent(this, SettingActivity.class);
        startActivityForResult(intent, Weight_Constants.REQ_SETTINGS_ACTIVITY);
    }

    /**
     * Open the BMI info page.
     */
    private void openBMIInfoPage() {

        final Intent intent = new Intent(this, BMIInfoActivity.class);
        startActivity(intent);
    }

    /**
     * To fetch the Weight records for the selected date.
     *
     * @param selectedDate_param the date to fetch records for; today if null
     */
    private void fetchSelectedDateRecords(final Calendar selectedDate_param) {
        Log.d(LoggingUtils.tagForSelf(this), "fetchSelectedDateRecords");

        // Works on a local copy so a null argument defaults to today without changing the
        // selectedDate field.
        Calendar selectedDate = selectedDate_param;

        if (selectedDate == null) {
            selectedDate = Calendar.getInstance();
            Log.d(LoggingUtils.tagForSelf(this), String.format("fetchSelectedDateRecords selectedDate null, defaulting to TODAY (%s)", selectedDate));
        }

        Constants.getDBConnection(this);

        // Matches on the calendar day of DATE via STRFTIME, so rows with a time part still match;
        // only the earliest row of that day is used because index 0 is read.
        String sqlQuery = "SELECT * FROM WEIGHT_TRACKER WHERE STRFTIME('%Y-%m-%d',DATE) = '" + DateConversion.convertCalendarToString(selectedDate) +
                            "' ORDER BY DATE ASC";

        ArrayList<TrackerBean> trackerBeanList = WeightUtils.getTrackerBeanResultList(this, sqlQuery);

        if (trackerBeanList.size() > 0) {
            // Stored weights are pounds; in SI they are converted to kilograms before the meter is
            // scrolled.
            float weight_meter_value = trackerBeanList.get(0).getWeight();

            if (this.weightPreferences.getUnits().equalsIgnoreCase("SI")) {
                weight_meter_value = this.weightCalculator.convertlbsTokgs(weight_meter_value);
            }
            this.horizontalMeterView.scrollToWeight(weight_meter_value);

            commentText.setText(trackerBeanList.get(0).getComment());
        } else {      // No record for the selected date
            // With no record for the day the meter falls back to 165 pounds (converted in SI), or
            // to a nearby saved weight when the table has any rows.
            float default_meter_value = 165;
            if (this.weightPreferences.getUnits().equalsIgnoreCase("SI")) {
                default_meter_value = this.weightCalculator.convertlbsTokgs(default_meter_value);
                Log.d("MainScreenActivity", "default_meter_value : = " + default_meter_value);
            }

            //if have data get latest data closest to date
            if(Constants.getDBConnection(this).getRowCount("WEIGHT_TRACKER", "")>0) {
                sqlQuery = "SELECT * FROM WEIGHT_TRACKER WHERE STRFTIME('%Y-%m-%d',DATE)  > '" + DateConversion.convertCalendarToString(selectedDate) + "' ORDER BY DATE ASC LIMIT 1";
                trackerBeanList = WeightUtils.getTrackerBeanResultList(this, sqlQuery);
                if (trackerBeanList.size() > 0) {
                    default_meter_value = trackerBeanList.get(0).getWeight();
                    if (this.weightPreferences.getUnits().equalsIgnoreCase("SI")) {
                        default_meter_value = this.weightCalculator.convertlbsTokgs(default_meter_value);
                    }
                    Log.d("MainScreenActivity", "default_meter_value : < " + default_meter_value);
                } else {
                    sqlQuery = "SELECT * FROM WEIGHT_TRACKER WHERE STRFTIME('%Y-%m-%d',DATE)  < '" + DateConversion.convertCalendarToString(selectedDate) + "' ORDER BY DATE DESC LIMIT 1";
                    trackerBeanList = WeightUtils.getTrackerBeanResultList(this, sqlQuery);
                    if (trackerBeanList.size() > 0) {
                        default_meter_value = trackerBeanList.get(0).getWeight();
                        if (this.weightPreferences.getUnits().equalsIgnoreCase("SI")) {
                            default_meter_value = this.weightCalculator.convertlbsTokgs(default_meter_value);
                        }
                    }
                    Log.d("MainScreenActivity", "default_meter_value : > " + default_meter_value);
                }
            }
            Log.d("MainScreenActivity", "default_meter_value : " + default_meter_value);
            this.horizontalMeterView.scrollToWeight(default_meter_value);
            // Clears the comment so a previous day's comment is not shown for a day without a
            // record.
            commentText.setText("");
        }
    }

    /**
     * Refreshing the comment text on activity result.
     *
     * @param data result intent carrying the comment
     */
    private void refreshCommentText(final Intent data) {

        String comment = null;
        // A result without extras leaves comment null, which TextView shows as empty text.
        final Bundle extra = data.getExtras();
        if (extra != null) {
            comment = extra.getString("COMMENT");
        }
        commentText.setText(comment);
    }


    /**
     * Refreshing the Weight Meter value along with the labels.
     */
    private void refreshWeightMeter() {
        Log.d(LoggingUtils.tagForSelf(this), String.format("refreshWeightMeter"));

        if (selectedDate == null) {
            selectedDate = Calendar.getInstance();
            Log.d(LoggingUtils.tagForSelf(this), String.format("fetchSelectedDateRecords selectedDate null, defaulting to TODAY (%s)", selectedDate));
        }

        float weight = 0;

        final String h = weightPreferences.getHeight();

        // The tape is rebuilt only when the units differ from the checkUnits snapshot, while the
        // unit label is always reset; checkUnits is null until settings have been opened once, so
        // before that every call rebuilds the tape.
        if (weightPreferences.getUnits().equalsIgnoreCase("US")) {

            if (!weightPreferences.getUnits().equalsIgnoreCase(checkUnits)) {
                this.horizontalMeterView.refreshTapeView(750);
            }
            this.weightUnit.setText(R.string.weight_lbs);
        } else {
            if (!weightPreferences.getUnits().equalsIgnoreCase(checkUnits)) {
                this.horizontalMeterView.refreshTapeView(340);
            }
            this.weightUnit.setText(R.string.weight_kg);
        }

        // Reloads the day's record after the tape is sized, so the meter is scrolled in the
        // current units.
        fetchSelectedDateRecords(selectedDate);

        Log.d("MainScreenActivity", "refreshWeightMeter - selectedDate : " + new Date(selectedDate.getTimeInMillis()).toString());

        if (!h.equalsIgnoreCase("")) {
            Log.i("MainScreenActivity", "height " + h + "weight " + weight);

            // BMI uses mWeightValue as last set by the meter listener, narrowed from double to
            // float through its string form.
            final String bmiValue = decimalFormat.format(weightCalculator.getCurrentBmi(h, Float.parseFloat(String.valueOf(mWeightValue)), weightPreferences.getUnits()));
            bmiText.setText(bmiValue);
        }
    }

    /**
     * To save the weight record into the database.
     */
    private void saveButtonPressed() {

        Log.d(LoggingUtils.tagForSelf(this), "saveButtonPressed");

        if (selectedDate == null) {
            selectedDate = Calendar.getInstance();
            Log.d(LoggingUtils.tagForSelf(this), String.format("saveButtonPressed selectedDate null, defaulting to TODAY (%s)", selectedDate));
        }

        String weightValue = String.valueOf(mWeightValue);
        // Turns a comma decimal separator into a point before parsing and before the value is put
        // into SQL.
        weightValue = weightValue.replace(',', '.');

        final float weight = Float.parseFloat(weightValue);

        // Single quotes are doubled, the SQL way of escaping them inside a quoted literal, and the
        // result is trimmed.
        final String commentValue = String.valueOf(commentText.getText()).replace("'", "''").trim();
        final String dateValue = DateConversion.convertCalendarToString(selectedDate);

        // In SI the kilogram value is converted to pounds and rounded to one decimal by
        // WeightUtils.Round, matching the pound values the read path expects; in US mode
        // weightValue keeps the meter value.
        if (weightPreferences.getUnits().equalsIgnoreCase("SI")) {
            weightValue = String.valueOf(WeightUtils.Round(weightCalculator.convertkgsTolbs(weight), 1));
        }

        String sqlQuery;

        // The existence check uses an exact DATE match; a match becomes an UPDATE of weight and
        // comment, otherwise a new row is inserted, so saving twice for the same date string
        // overwrites instead of adding a second row.
        if(Constants.getDBConnection(this).getRowAvailability("SELECT * FROM WEIGHT_TRACKER WHERE DATE='"+dateValue+"'")) {
            sqlQuery = "UPDATE WEIGHT_TRACKER SET WEIGHT="+weightValue+", COMMENT='"+commentValue+
                    "' WHERE DATE='"+dateValue+"'";
        }else{
            sqlQuery = "INSERT INTO WEIGHT_TRACKER(DATE,WEIGHT,COMMENT)VALUES('"+dateValue+"',"+weightValue+",'"+commentValue+"')";
        }

        Constants.getDBConnection(this).executeQuery(sqlQuery);

        Log.i("Test", "weightValue" + weightValue);
        Toast.makeText(this, R.string.record_saved, Toast.LENGTH_SHORT).show();

        // Sync runs only after the write has been executed and the toast shown.
        autoSyncTimer();
    }

    /**
     * Open Click event on selection date
     *
     * @param v the clicked view
     */
    public void onClick(final View v)
    {
            // Any view routed to this handler opens the date picker.
            showDatePickerDialog(v);
    }
    /**
     * On Selecting the date from the DatePickerFragment.
     *
     * @param v the clicked view
     */
    public void showDatePickerDialog(final View v) {
        final DialogFragment newFragment = new DatePickerFragment() {
            @Override
            public void onDateSet(final DatePicker view, final int year, final int month, final int day) {
                super.onDateSet(view, year, month, day);
                // DatePicker months are zero-based, so month 0 becomes 1 for both the parsed
                // Calendar and the displayed text.
                final int selectedMonth = month + 1;

                selectedDate = DateConversion.convertStringToCalendar(year + "-" + (selectedMonth) + "-" + day, "yyyy-MM-dd");

                // The field shows month-day-year without zero padding, so month 3 day 7 gives 3-7
                // followed by the year, a different layout from the text set in init.
                selectionDate.setText(selectedMonth + "-" + day + "-" + year);

                // Reloads the picked day's record, rechecks the units and recomputes BMI.
                refreshWeightMeter();
            }
        };
        newFragment.show(getFragmentManager(), "datePicker");
    }

    /**
     * Start Auto sync process.
     */
    private void autoSyncTimer(){
        // Sync is skipped when no auto-sync object is available.
        if(Constants.getTrackerAutoSync(this)!=null){
            Constants.getTrackerAutoSync(this).syncTrackers();
        }
    }
}
