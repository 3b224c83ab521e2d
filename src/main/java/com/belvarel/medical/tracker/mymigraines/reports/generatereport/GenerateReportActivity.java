/*
 * Builds a migraine report for the last 14 or 30 days and hands it to an email composer. Chart
 * checkboxes keep chartsSelectionList and the chartsAttached text in step. The create button or
 * menu item first checks that rows exist in the range, then runs generateReport on a worker
 * thread. There openEmailComposing calls generateDateRange, which fixes previousDate and dateNow
 * and fills the summary strings from ADD_MIGRAINE, then draws each selected chart to a PNG on
 * external storage. The summary values and image paths go, in a fixed order, to EmailComposerView,
 * while a Handler shows and hides the progress dialog on the thread that created it.
 */
package com.belvarel.medical.tracker.mymigraines.reports.generatereport;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.belvarel.app.BaseActivity;
import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.database.DBSQLite;
import com.belvarel.medical.stats.StatTracker;
import com.belvarel.medical.tracker.mymigraines.bean.BarChartBean;
import com.belvarel.medical.tracker.mymigraines.bean.PieChartItemBean;
import com.belvarel.medical.tracker.mymigraines.utils.MigraineUtils;
import com.belvarel.medical.utils.DateConversion;
import com.belvarel.medical.utils.ImageProcesser;
import com.negusoft.holoaccent.dialog.AccentAlertDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Screen state lives in instance fields that later steps read. generateDateRange must run before
 * the chart methods, because they take their range from dateNow and previousDate.
 */
public class GenerateReportActivity extends BaseActivity {

    private CheckBox locationOfPainChk;
    private CheckBox symptomsChk;
    private CheckBox severityChk;
    private CheckBox commonTriggersChk;
    private Button createButton;
    private ProgressDialog progressDialog;
    /**
     * Summary values handed to EmailComposerView. openEmailComposing clears and refills it on each
     * run, so the position of each entry comes only from the order of its add calls.
     */
    private ArrayList<String> bundleArrayList;
    private DBSQLite dbConnection;
    /**
     * Display names of the ticked charts, each at most once, in the order they were ticked.
     * openEmailComposing also drops from it any chart that produced no image, so the preview lists
     * only attached charts.
     */
    private ArrayList<String> chartsSelectionList;
    /**
     * Absolute paths of the chart PNGs written for the current report. A new list is made on each
     * run, and an entry is "" when writing that image failed.
     */
    private ArrayList<String> reportImageFiles;
    private Spinner mTimeSpinner;
    private Handler mHandler;
    private Calendar calendar;
    /**
     * Start of the report range as yyyy-MM-dd. generateDateRange sets it to dateNow minus
     * getDays() - 1 days.
     */
    private String dateNow;
    private String previousDate;
    /**
     * Number of rows the range query in getDBValues returned, kept as text for the report body.
     */
    private String rowCount;
    /**
     * Scratch value for the pie chart loop. It holds the last mapped body part name, so an item
     * matching none of the known codes is counted under the previous item's name.
     */
    private String painLocation;
    /**
     * Comma separated "Name (count)" list of pain locations, built by getDBValues.
     */
    private String painLocationB;
    private String symptomsB;
    private String averageB;
    /**
     * Comma separated names of the selected charts, rebuilt from chartsSelectionList by
     * chartSelection.
     */
    private String chartsAttached;
    private String triggerB;
    /**
     * Read on the UI thread in openCreateReport and reset on the worker thread, so volatile makes
     * the reset visible to the next click.
     */
    private volatile boolean isGenerating;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatTracker.track_task(this, R.string.track_migraine, R.string.track_email_reports_task);
        setContentView(R.layout.migraine_generatereport);
        // The connection is needed before init and the click handlers, since every report query
        // goes through dbConnection.
        dbConnection = Constants.getDBConnection(this);
        init();
        setupDefaults();
        setupEvents();
    }

    /**
     * Closes this screen whenever the request code is REQ_GENERATEREPORT_ACTIVITY, whatever
     * resultCode or data came back.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case Constants.REQ_GENERATEREPORT_ACTIVITY:
                finish();
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mymigraine_create_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_create) {
            openCreateReport();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs each time the screen becomes visible again, for example after returning from the email
     * app, so every checkbox and chart selection starts unticked.
     */
    @Override
    public void onStart() {
        super.onStart();
        clearCheckBoxes();
    }

    /**
     * All View initialisation should be added here
     */
    private void init() {
        locationOfPainChk = (CheckBox) findViewById(R.id.locationOfPainChk);
        symptomsChk = (CheckBox) findViewById(R.id.symptomsChk);
        severityChk = (CheckBox) findViewById(R.id.severityChk);
        commonTriggersChk = (CheckBox) findViewById(R.id.commonTriggersChk);
        createButton = (Button) findViewById(R.id.createButton);
        progressDialog = new ProgressDialog(this);
        bundleArrayList = new ArrayList<String>();
        chartsSelectionList = new ArrayList<String>();
        mTimeSpinner = (Spinner) findViewById(R.id.timeSpinner);
        // Created on the thread that runs onCreate, so runnables posted from the worker thread in
        // generateReport run on that thread.
        mHandler = new Handler();
    }

    /**
     * Call all method in onCreate for initialization here
     */
    private void setupDefaults() {
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getResources().getString(R.string.migraine_creating_attachment));
        calendar = Calendar.getInstance();
        // Both ends start as today. generateDateRange overwrites them before a report is built,
        // but isThereAnyDataToGenerateReport reads dateNow before that happens.
        dateNow = DateConversion.convertCalendarToString(calendar, "yyyy-MM-dd");
        previousDate = DateConversion.convertCalendarToString(calendar, "yyyy-MM-dd");
    }

    /**
     * Handle all click events and add events for all instance variable
     */
    private void setupEvents() {
        // The button and the create menu item both lead to openCreateReport, so they share the
        // same data check and the same guard against running twice.
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCreateReport();
            }
        });
        // Each checkbox handler adds its chart name only if it is absent, or removes it if
        // present, so the list never holds duplicates. It then rebuilds chartsAttached from
        // scratch.
        locationOfPainChk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (locationOfPainChk.isChecked()) {

                    if (!chartsSelectionList.contains(getResources().getString(R.string.migraine_report_location_of_pain))) {
                        chartsSelectionList.add(getResources().getString(R.string.migraine_report_location_of_pain));
                    }
                    clearSelection();

                } else {
                    if (chartsSelectionList.contains(getResources().getString(R.string.migraine_report_location_of_pain)))
                        chartsSelectionList.remove(getResources().getString(R.string.migraine_report_location_of_pain));
                    clearSelection();
                }
            }
        });
        symptomsChk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (symptomsChk.isChecked()) {
                    if (!chartsSelectionList.contains(getResources().getString(R.string.symptoms)))
                        chartsSelectionList.add(getResources().getString(R.string.symptoms));
                    clearSelection();
                } else {
                    if (chartsSelectionList.contains(getResources().getString(R.string.symptoms)))
                        chartsSelectionList.remove(getResources().getString(R.string.symptoms));
                    clearSelection();
                }
            }
        });
        severityChk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (severityChk.isChecked()) {
                    if (!chartsSelectionList.contains(getResources().getString(R.string.migraine_severity_over_time)))
                        chartsSelectionList.add(getResources().getString(R.string.migraine_severity_over_time));
                    clearSelection();
                } else {
                    if (chartsSelectionList.contains(getResources().getString(R.string.migraine_severity_over_time)))
                        chartsSelectionList.remove(getResources().getString(R.string.migraine_severity_over_time));
                    clearSelection();
                }
            }
        });
        commonTriggersChk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commonTriggersChk.isChecked()) {
                    if (!chartsSelectionList.contains(getResources().getString(R.string.migraine_common_triggers)))
                        chartsSelectionList.add(getResources().getString(R.string.migraine_common_triggers));
                    clearSelection();
                } else {
                    if (chartsSelectionList.contains(getResources().getString(R.string.migraine_common_triggers)))
                        chartsSelectionList.remove(getResources().getString(R.string.migraine_common_triggers));
                    clearSelection();
                }
            }
        });
    }

    /**
     * Method to get the data and open e-mail composer
     */
    private void openEmailComposing() {
        // A fresh list is assigned rather than cleared, so a list object already handed to
        // EmailComposerView is left untouched.
        reportImageFiles = new ArrayList<String>();
        bundleArrayList.clear();
        // Reset before generateDateRange, because getDBValues appends to painLocationB, symptomsB
        // and triggerB with += and would otherwise add to the previous report's text.
        dateNow = previousDate = symptomsB = triggerB = painLocationB = averageB = chartsAttached = "";
        // Passes days - 1 because the range is inclusive at both ends. With 14 selected, 13 days
        // are subtracted from today, so previousDate through dateNow covers 14 calendar days.
        generateDateRange(getDays() - 1);
        ArrayList<String> unselectedCharts = new ArrayList<String>();
        // When no row exists in the range, no images are made and reportImageFiles stays empty.
        // The summary strings are still filled from the empty query results.
        if (isThereAnyDataToGenerateReport()) {
            /**
             * adding images for attaching in email composer
             */
            for (String chartName : chartsSelectionList) {
                // Severity always gets a bar chart and location of pain a pie chart. Symptoms and
                // triggers get a pie chart only when some stored row has a value; otherwise they
                // are collected in unselectedCharts.
                if (chartName.equalsIgnoreCase(getString(R.string.migraine_severity_over_time)))
                    reportImageFiles.add(getBarChartImageFilePath());
                else if (chartName.equalsIgnoreCase(getString(R.string.migraine_report_location_of_pain)))
                    reportImageFiles.add(getPieChartImageFilePath(chartName));
                else if (chartName.equalsIgnoreCase(getResources().getString(R.string.symptoms)) && isSymptomsTriggerNone(0))
                    reportImageFiles.add(getPieChartImageFilePath(chartName));
                else if (chartName.equalsIgnoreCase(getResources().getString(R.string.migraine_common_triggers)) && isSymptomsTriggerNone(1))
                    reportImageFiles.add(getPieChartImageFilePath(chartName));
                else
                    unselectedCharts.add(chartName);
            }
        }
        // removing the unselected charts for showing in pre-view
        for (String chartName : unselectedCharts)
            chartsSelectionList.remove(chartName);
        // Called after the unattached charts are removed, so chartsAttached names only the charts
        // that produced an image.
        chartSelection();
        // dates added
        bundleArrayList.add(DateConversion.getFormattedDateAsString(previousDate, "MMMM d , yyyy") + " - "
                + DateConversion.getFormattedDateAsString(dateNow, "MMMM d , yyyy"));
        // row count
        bundleArrayList.add(rowCount);
        // location of pain
        bundleArrayList.add(painLocationB);
        // Average daily pain rating
        bundleArrayList.add(averageB);
        // Symptoms list
        if (symptomsB.equalsIgnoreCase(""))
            symptomsB = "None";
        // An empty list is replaced by the literal "None". Pain location and the average rating
        // have no such fallback and can stay "".
        bundleArrayList.add(symptomsB);
        // Triggers list
        if (triggerB.equalsIgnoreCase(""))
            triggerB = "None";
        bundleArrayList.add(triggerB);
        // selected charts list, nothing gets attached when there is no data
        if (isThereAnyDataToGenerateReport())
            bundleArrayList.add(chartsAttached);
        else {
            // With no data the chart names are blanked, so the report never lists charts it did
            // not attach.
            chartsAttached = "";
            bundleArrayList.add(chartsAttached);
        }
    }

    /**
     * to check if there any symptoms or triggers for a migraine entry
     *
     * @param field 0 = symptom | 1 = trigger
     * @return return true if not empty else false
     */
    private boolean isSymptomsTriggerNone(int field) {
        // Becomes true as soon as one row has a value other than "". A NULL column also counts,
        // since "".equalsIgnoreCase(null) is false. The query reads the whole table, with no date
        // range or delete status filter.
        boolean isEmpty = false;
        String qry;
        if (field == 0) {
            qry = "select SYMPTOMS from ADD_MIGRAINE";

        } else {
            qry = "select TRIGGERS from ADD_MIGRAINE";
        }
        // Index 0 is the only column selected, either SYMPTOMS or TRIGGERS depending on field.
        Cursor cursor = dbConnection.select(qry);
        while (cursor.moveToNext()) {
            if (!"".equalsIgnoreCase(cursor.getString(0))) {
                isEmpty = true;
                break;
            }
        }
        cursor.close();
        return isEmpty;
    }

    /**
     * method to get Location of pain, symptoms list, triggers list
     *
     * @param sqlQuery query to execute
     */
    private void getDBValues(String sqlQuery) {
        // Each map counts how many times a value appears across rows. Multi-valued columns are
        // stored as items joined by "##".
        HashMap<String, Integer> painLocationData = new HashMap<String, Integer>();
        HashMap<String, Integer> symptomsData = new HashMap<String, Integer>();
        HashMap<String, Integer> triggersData = new HashMap<String, Integer>();

        // Columns are read by position: 0 is PAIN_LOCATION, 1 is SYMPTOMS and 2 is TRIGGERS,
        // matching the SELECT built in generateDateRange.
        Cursor cursorResultSet = dbConnection.select(sqlQuery);
        if (cursorResultSet.getCount() > 0) {
            while (cursorResultSet.moveToNext()) {
                //location of pain
                ArrayList<String> painLocationArray = new ArrayList<String>();
                String painLocation = cursorResultSet.getString(0);

                // For example, rows "1##3" and "3" give {"1": 1, "3": 2}. Unlike symptoms and
                // triggers, an empty string is not skipped here, so it is counted under the key
                // "".
                if (painLocation != null)
                    Collections.addAll(painLocationArray, painLocation.split("##"));

                for (String item : painLocationArray) {
                    if (painLocationData.containsKey(item)) {
                        Integer count = painLocationData.get(item);
                        count++;
                        painLocationData.put(item, count);
                    } else {
                        painLocationData.put(item, 1);
                    }
                }
                //symptoms
                ArrayList<String> symptomsArray = new ArrayList<String>();
                String symptoms = cursorResultSet.getString(1);
                // NULL and empty symptom values add nothing. That leaves symptomsData empty when
                // no row has symptoms, and openEmailComposing then shows "None".
                if (symptoms != null && !"".equalsIgnoreCase(symptoms)) {
                    Collections.addAll(symptomsArray, symptoms.split("##"));

                    for (String item : symptomsArray) {
                        if (symptomsData.containsKey(item)) {
                            Integer count = symptomsData.get(item);
                            count++;
                            symptomsData.put(item, count);
                        } else {
                            symptomsData.put(item, 1);
                        }
                    }
                }
                //triggers
                ArrayList<String> triggerArray = new ArrayList<String>();
                String triggers = cursorResultSet.getString(2);
                if (triggers != null && !"".equalsIgnoreCase(triggers)) {
                    Collections.addAll(triggerArray, triggers.split("##"));
                    for (String item : triggerArray) {
                        if (triggersData.containsKey(item)) {
                            Integer count = triggersData.get(item);
                            count++;
                            triggersData.put(item, count);
                        } else {
                            triggersData.put(item, 1);
                        }
                    }
                }
            }
        }
        cursorResultSet.close();

        /**
         * row count
         */
        rowCount = Integer.toString(cursorResultSet.getCount());
        /**
         * Location of pain
         */
        Iterator<Map.Entry<String, Integer>> iterator = painLocationData.entrySet().iterator();
        // Stored codes are mapped to body part names: "1" is neck, "2" is back, "3" is forehead
        // and "4" is face. Entries come out in HashMap order, not sorted by count.
        while (iterator.hasNext()) {
            Map.Entry<String, Integer> pair = iterator.next();
            String titleCase = null;
            if (pair.getKey().equalsIgnoreCase("4")) {
                titleCase = MigraineUtils.toTitleCase(getResources().getString(R.string.migraine_face));
            } else if (pair.getKey().equalsIgnoreCase("2")) {
                titleCase = MigraineUtils.toTitleCase(getResources().getString(R.string.migraine_back));
            } else if (pair.getKey().equalsIgnoreCase("3")) {
                titleCase = MigraineUtils.toTitleCase(getResources().getString(R.string.migraine_forehead));
            } else if (pair.getKey().equalsIgnoreCase("1")) {
                titleCase = MigraineUtils.toTitleCase(getResources().getString(R.string.migraine_neck));
            }
            // Each entry adds "Name (count), ". The trailing ", " is cut off below, so {"1": 1,
            // "3": 2} becomes "Neck (1), Forehead (2)" in whatever order the map yields.
            painLocationB += titleCase + " (" + pair.getValue() + ")" + ", ";
        }
        /**
         * symptoms list
         */
        if (symptomsData.size() > 0) {
            iterator = symptomsData.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Integer> pair = iterator.next();
                symptomsB += pair.getKey() + " (" + pair.getValue() + ")" + ", ";
            }
        }
        /**
         * Triggers list
         */
        if (triggersData.size() > 0) {
            iterator = triggersData.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Integer> pair = iterator.next();
                triggerB += pair.getKey() + " (" + pair.getValue() + ")" + ", ";
            }
        }

        // Removes the last two characters, the ", " left by the final append. The length check
        // keeps substring from running on an empty string.
        if (!painLocationB.equalsIgnoreCase("")) {
            painLocationB = painLocationB.substring(0, painLocationB.length() - 2);
        } else {
            painLocationB = "";
        }
        if (!symptomsB.equalsIgnoreCase("")) {
            symptomsB = symptomsB.substring(0, symptomsB.length() - 2);
        } else {
            symptomsB = "";
        }
        if (!triggerB.equalsIgnoreCase("")) {
            triggerB = triggerB.substring(0, triggerB.length() - 2);
        } else {
            triggerB = "";
        }
    }

    /**
     * method to create a string of name of chart which has been selected
     */
    private void chartSelection() {
        // chartsAttached is appended to, not reset, so callers blank it first, as clearSelection
        // and openEmailComposing do. Otherwise names would repeat.
        if (chartsSelectionList.size() > 0) {
            for (String chartName : chartsSelectionList) {
                chartsAttached += chartName + ", ";
            }
        } else {
            chartsAttached = "";
        }
        if (!chartsAttached.equalsIgnoreCase(""))
            chartsAttached = chartsAttached.substring(0, chartsAttached.length() - 2);
        else
            chartsAttached = "";
    }

    /**
     * Method to generate the dates which you get of previous 14/30 days
     *
     * @param days number of days
     */
    private void generateDateRange(int days) {
        //Current date
        calendar = Calendar.getInstance();
        // Only the date part is kept, so the range compares whole days, whatever time of day the
        // screen is opened.
        dateNow = DateConversion.convertCalendarToString(calendar, "yyyy-MM-dd");
        //Previous Date
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        previousDate = DateConversion.convertCalendarToString(calendar, "yyyy-MM-dd");
        /**
         * For Location of pain, symptoms and triggers
         */
        String sqlQuery = "SELECT PAIN_LOCATION,SYMPTOMS,TRIGGERS FROM ADD_MIGRAINE WHERE STRFTIME('%Y-%m-%d',DATE) BETWEEN '"
                + previousDate + "' AND '" + dateNow + "' and LOCAL_DELETE_STATUS=0 and SERVER_DELETE_STATUS=0";
        // Fills rowCount, painLocationB, symptomsB and triggerB for the range just computed.
        getDBValues(sqlQuery);

        /**
         * For the most frequent pain level in the date range
         */
        sqlQuery = "select cnt1.PAIN_LEVEL from " + "(select count(*) as total, PAIN_LEVEL from ADD_MIGRAINE "
                + "WHERE STRFTIME('%Y-%m-%d',DATE) BETWEEN "
                + "'" + previousDate + "' AND '" + dateNow + "'and LOCAL_DELETE_STATUS=0 and SERVER_DELETE_STATUS=0 group by PAIN_LEVEL) cnt1,"
                + "(select max(total) as max_total from (select count(*) as total, PAIN_LEVEL from ADD_MIGRAINE "
                + "WHERE STRFTIME('%Y-%m-%d',DATE) BETWEEN "
                + "'" + previousDate + "' AND '" + dateNow + "' and LOCAL_DELETE_STATUS=0 and SERVER_DELETE_STATUS=0 group by PAIN_LEVEL)) cnt2 where cnt1.total = cnt2.max_total";
        // The query counts rows per PAIN_LEVEL in the range and keeps the levels whose count
        // equals the largest count. When levels tie, the loop below keeps the label of the last
        // row returned.
        Cursor painLevelResultSet = dbConnection.select(sqlQuery);
        if (painLevelResultSet.getCount() > 0) {
            while (painLevelResultSet.moveToNext()) {
                // Levels map 0 to mild, 1 to moderate and 2 to severe. Any other value, or no rows
                // at all, leaves averageB as the "" set by openEmailComposing.
                if (painLevelResultSet.getInt(0) == 0) {
                    averageB = MigraineUtils.toTitleCase(getResources().getString(R.string.migraine_mild));
                } else if (painLevelResultSet.getInt(0) == 1) {
                    averageB = MigraineUtils.toTitleCase(getResources().getString(R.string.migraine_moderate));
                } else if (painLevelResultSet.getInt(0) == 2) {
                    averageB = MigraineUtils.toTitleCase(getResources().getString(R.string.migraine_severe));
                }
            }
        }
        painLevelResultSet.close();
    }

    /**
     * method to clear the charts list string
     */
    private void clearSelection() {
        // Blanking first is required, because chartSelection appends to chartsAttached and would
        // repeat the names.
        chartsAttached = "";
        chartSelection();
    }

    /**
     * method to return the path to the saved bar chart image
     *
     * @return file path
     */
    private String getBarChartImageFilePath() {
        ArrayList<BarChartBean> barBeenList = new ArrayList<BarChartBean>();
        // The loop walks every day from previousDate through dateNow. endDate is one day past
        // dateNow, and the loop stops before it, so dateNow itself gets a bar. A 14 day range
        // yields 14 beans.
        if (dateNow != null && previousDate != null) {
            String startDate = previousDate;
            Calendar mCalendar = DateConversion.convertStringToCalendar(dateNow, "yyyy-MM-dd");
            mCalendar.add(Calendar.DAY_OF_MONTH, 1);
            String endDate = DateConversion.convertCalendarToString(mCalendar, "yyyy-MM-dd");
            mCalendar = DateConversion.convertStringToCalendar(startDate, "yyyy-MM-dd");
            while (mCalendar.before(DateConversion.convertStringToCalendar(endDate, "yyyy-MM-dd"))) {
                int painLvl = 0;
                int count = 0;
                int maxCount = 1;
                String changedDate = DateConversion.convertCalendarToString(mCalendar, "yyyy-MM-dd");
                // The subquery counts all rows for the day, whatever their level. It becomes
                // maxCount for the bar, while COUNT(*) per level gives the count of the most
                // frequent level.
                String subQry = "(select count(pain_level) from add_migraine where date like '" + changedDate + "%' and LOCAL_DELETE_STATUS=0 and SERVER_DELETE_STATUS=0)";
                String qry = "SELECT " + subQry + ",COUNT(*)as count,"
                        + "PAIN_LEVEL from " + "ADD_MIGRAINE" + " where " + "date like '" + changedDate + "%' and LOCAL_DELETE_STATUS=0 and SERVER_DELETE_STATUS=0 " + " GROUP BY " + "PAIN_LEVEL" + " ORDER BY count DESC";
                Cursor cursor = dbConnection.select(qry);
                // Rows are ordered by count descending, so the first row holds the day's most
                // frequent pain level. On a tie, whichever tied row SQLite returns first is used.
                if (cursor.moveToFirst()) {
                    maxCount = cursor.getInt(0);
                    count = cursor.getInt(1);
                    painLvl = cursor.getInt(2);
                }
                cursor.close();
                BarChartBean barCharObject = new BarChartBean();
                barCharObject.setDate(DateConversion.getFormattedDateAsString(changedDate, "yyyy-MM-dd"));
                // A day with no rows keeps painLvl 0, count 0 and maxCount 1. It is still labelled
                // mild, with a zero count, and maxCount stays nonzero.
                if (painLvl == 0) {
                    barCharObject.setPainLevel(getResources().getString(R.string.migraine_mild));
                } else if (painLvl == 1) {
                    barCharObject.setPainLevel(getResources().getString(R.string.migraine_moderate));
                } else if (painLvl == 2) {
                    barCharObject.setPainLevel(getResources().getString(R.string.migraine_severe));
                }
                barCharObject.setCount(count);
                barCharObject.setMaxCount(maxCount);
                barBeenList.add(barCharObject);
                mCalendar.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        // Each day gets 60 pixels plus one extra 60 pixel margin. That gives 14 × 60 + 60 = 900
        // pixels for 14 days and 1860 pixels for 30 days, always 600 pixels high.
        int chartWidth = (barBeenList.size() * 60) + 60;
        int chartHeight = 600;
        LinearLayout layout = new LinearLayout(this);
        layout.setLayoutParams(new ViewGroup.LayoutParams(chartWidth, chartHeight));
        // The view is drawn straight onto this bitmap's canvas, so the image size comes from
        // chartWidth and chartHeight, not from any on-screen layout pass.
        Bitmap bmpBarChart = Bitmap.createBitmap(chartWidth, chartHeight, Bitmap.Config.ARGB_8888);
        BarChartImageView barImage = new BarChartImageView(this, barBeenList, 30, chartWidth, chartHeight, "MM/dd");
        barImage.postInvalidate();
        layout.addView(barImage);
        Canvas canvas = new Canvas(bmpBarChart);
        barImage.draw(canvas);
        //Rounded corner image
        bmpBarChart = ImageProcesser.getRoundedCornerBitmap(bmpBarChart, 30);
        //writing to sdcard
        File file = new File(Environment.getExternalStorageDirectory(), getString(R.string.migraine_severity_over_time).replace(" ", "-") + ".png");
        String imagePath = "";
        OutputStream out = null;
        // Any older file with the same name is deleted and rewritten, so each report overwrites
        // the previous chart image. The 100 quality argument has no effect on lossless PNG output.
        try {
            if (file.exists())
                file.delete();
            out = new FileOutputStream(file);
            bmpBarChart.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            imagePath = file.getAbsolutePath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Returns "" when the file could not be opened or written, and openEmailComposing still
        // adds that value to reportImageFiles.
        return imagePath;
    }

    /**
     * method to return the path to the saved pie chart image
     *
     * @param reportType type of report selected
     * @return returns the path of file
     */
    private String getPieChartImageFilePath(String reportType) {
        float maxLineCount = 0;
        //Previous Date
        String startDate = previousDate;
        //Current date
        Calendar mCalendar = DateConversion.convertStringToCalendar(dateNow, "yyyy-MM-dd");
        // The upper bound is one day past dateNow, because DATE is compared as a raw string here.
        // Rows stored on dateNow with a time part sort above a bare dateNow string, so the later
        // bound keeps them in range.
        mCalendar.add(Calendar.DAY_OF_MONTH, 1);
        String endDate = DateConversion.convertCalendarToString(mCalendar, "yyyy-MM-dd");
        String qry = "";
        // Selects the single column matching the chart. Any other reportType leaves qry as "".
        if (reportType.equalsIgnoreCase(getString(R.string.migraine_report_location_of_pain))) {
            qry = "SELECT PAIN_LOCATION from ADD_MIGRAINE where DATE between '" + startDate + "' and '"
                    + endDate + "' and LOCAL_DELETE_STATUS=0 and SERVER_DELETE_STATUS=0";
        } else if (reportType.equalsIgnoreCase(getString(R.string.symptoms))) {
            qry = "SELECT SYMPTOMS from ADD_MIGRAINE where DATE between '" + startDate + "' and '"
                    + endDate + "'and LOCAL_DELETE_STATUS=0 and SERVER_DELETE_STATUS=0 ";
        } else if (reportType.equalsIgnoreCase(getResources().getString(R.string.migraine_common_triggers))) {
            qry = "SELECT TRIGGERS from ADD_MIGRAINE where DATE between '" + startDate + "' and '"
                    + endDate + "' and LOCAL_DELETE_STATUS=0 and SERVER_DELETE_STATUS=0 ";
        }
        Cursor cursor = dbConnection.select(qry);
        HashMap<String, Integer> pieChartBaseData = new HashMap<String, Integer>();
        int totalCount = 0;
        // Each row's "##" joined items are counted. Symptoms and triggers are upper-cased first,
        // so values differing only in case share one slice.
        if (cursor != null) {
            while (cursor.moveToNext()) {//each row
                ArrayList<String> symptomArray = new ArrayList<String>();
                String symptoms = cursor.getString(0);
                if (symptoms != null && !"".equalsIgnoreCase(symptoms)) {
                    Collections.addAll(symptomArray, symptoms.split("##"));
                    for (String item : symptomArray) {
                        // The pain location branch turns codes into body part names before
                        // counting, so slices are labelled neck, back, forehead or face rather
                        // than by number.
                        if (reportType.equalsIgnoreCase(getResources().getString(R.string.migraine_location_of_pain))) {
                            if (item.toUpperCase().equalsIgnoreCase("1")) {
                                painLocation = getResources().getString(R.string.migraine_neck);
                            } else if (item.toUpperCase().equalsIgnoreCase("2")) {
                                painLocation = getResources().getString(R.string.migraine_back);
                            } else if (item.toUpperCase().equalsIgnoreCase("3")) {
                                painLocation = getResources().getString(R.string.migraine_forehead);
                            } else if (item.toUpperCase().equalsIgnoreCase("4")) {
                                painLocation = getResources().getString(R.string.migraine_face);
                            }
                            if (pieChartBaseData.containsKey(painLocation)) {
                                int count = pieChartBaseData.get(painLocation);
                                count += 1;
                                pieChartBaseData.put(painLocation, count);
                            } else {
                                pieChartBaseData.put(painLocation, 1);
                            }
                        } else {
                            if (pieChartBaseData.containsKey(item.toUpperCase())) {
                                int count = pieChartBaseData.get(item.toUpperCase());
                                count += 1;
                                pieChartBaseData.put(item.toUpperCase(), count);
                            } else {
                                pieChartBaseData.put(item.toUpperCase(), 1);
                            }
                        }
                    }
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        // Builds one bean per distinct label, holding its count, and adds up totalCount so each
        // slice's share can be worked out from the counts.
        Iterator<Map.Entry<String, Integer>> iterator = pieChartBaseData.entrySet().iterator();
        ArrayList<PieChartItemBean> pieChartBeans = new ArrayList<PieChartItemBean>();
        String[] colorArray = getResources().getStringArray(R.array.migraine_piechart_colors);
        int index = 0;
        int txtFlag = 0;
        while (iterator.hasNext()) {
            Map.Entry<String, Integer> pair = iterator.next();
            PieChartItemBean beenObject = new PieChartItemBean();
            beenObject.setLable(pair.getKey());
            // Estimates how many legend lines the labels need. A label over 23 characters adds the
            // number of pieces MigraineUtils.splitStrings returns, plus 1 for the first of a run
            // of long labels. A short label adds 0.6 and ends the run.
            if (pair.getKey().length() > 23) {
                ArrayList<String> splitStrings = MigraineUtils.splitStrings(pair.getKey(), 50);
                maxLineCount += splitStrings.size();
                if (txtFlag == 0) {
                    maxLineCount += 1;
                    txtFlag = 1;
                }
            } else {
                maxLineCount += 0.6f;
                txtFlag = 0;
            }
            beenObject.setCount(pair.getValue());
            // One color per distinct label, in HashMap order. With more distinct labels than
            // colors, index wraps around the color array.
            beenObject.setColor(colorArray[index % colorArray.length]);
            totalCount = totalCount + pair.getValue();
            pieChartBeans.add(beenObject);
            index++;
        }
        // Each estimated legend line adds 30 pixels below the 700 pixel base. For example, three
        // short labels give 1.8 × 30 = 54, so the image is 650 by 754 pixels.
        int pieViewHeight = (int) (maxLineCount * 30);
        int chartWidth = 650;
        int chartHeight = 700 + pieViewHeight;
        LinearLayout layout = new LinearLayout(this);
        layout.setLayoutParams(new ViewGroup.LayoutParams(chartWidth, chartHeight));
        PieChartImageView pieImage = new PieChartImageView(this, reportType, pieChartBeans, totalCount);
        pieImage.setPieChartSize(600, 600);
        pieImage.postInvalidate();
        Bitmap bmpPieImage = Bitmap.createBitmap(chartWidth, chartHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmpPieImage);
        pieImage.draw(canvas);
        bmpPieImage = ImageProcesser.getRoundedCornerBitmap(bmpPieImage, 30);
        String imagePath = "";
        // When external storage is not mounted or the write fails, "" is returned.
        // The caller still adds that value to reportImageFiles.
        if (Environment.getExternalStorageState().equals((Environment.MEDIA_MOUNTED))) {
            // The file name is the chart title with spaces turned into hyphens, so each chart type
            // keeps one file that is replaced on each run.
            File f = new File(Environment.getExternalStorageDirectory(), reportType.replace(" ", "-") + ".png");
            try {
                if (f.exists())
                    f.delete();
                OutputStream out = new FileOutputStream(f);
                bmpPieImage.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
                imagePath = f.getAbsolutePath();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Log.e("Generate Report Activity", "SD not available");
        }
        return imagePath;
    }

    private boolean isThereAnyDataToGenerateReport() {
        // The range ends at the current dateNow field, not a fresh clock reading. Before any
        // report it holds today from setupDefaults, and after one it holds what generateDateRange
        // last set.
        Calendar mCalendar = DateConversion.convertStringToCalendar(dateNow, "yyyy-MM-dd");
        String endDate = DateConversion.convertCalendarToString(mCalendar, "yyyy-MM-dd");
        // Moves back getDays() - 1 days, the same inclusive span generateDateRange uses. With 14
        // selected, today and the 13 days before it are checked.
        mCalendar.add(Calendar.DAY_OF_MONTH, -getDays() + 1);
        String startDate = DateConversion.convertCalendarToString(mCalendar, "yyyy-MM-dd");
        String qry = "WHERE STRFTIME('%Y-%m-%d',DATE) BETWEEN '" + startDate + "' AND '" + endDate + "' and LOCAL_DELETE_STATUS=0 and SERVER_DELETE_STATUS=0";
        // Counts only rows not marked deleted, either locally or on the server, within the date
        // range.
        return dbConnection.getRowCount("ADD_MIGRAINE", qry) > 0;
    }

    private void clearCheckBoxes() {
        // Unticking through setChecked does not run the click listeners, so each chart name is
        // also removed from chartsSelectionList by hand.
        locationOfPainChk.setChecked(false);
        if (chartsSelectionList.contains(getResources().getString(R.string.migraine_report_location_of_pain)))
            chartsSelectionList.remove(getResources().getString(R.string.migraine_report_location_of_pain));
        symptomsChk.setChecked(false);
        if (chartsSelectionList.contains(getResources().getString(R.string.symptoms)))
            chartsSelectionList.remove(getResources().getString(R.string.symptoms));
        severityChk.setChecked(false);
        if (chartsSelectionList.contains(getResources().getString(R.string.migraine_severity_over_time)))
            chartsSelectionList.remove(getResources().getString(R.string.migraine_severity_over_time));
        commonTriggersChk.setChecked(false);
        if (chartsSelectionList.contains(getResources().getString(R.string.migraine_common_triggers)))
            chartsSelectionList.remove(getResources().getString(R.string.migraine_common_triggers));
        clearSelection();
    }

    private void generateReport() {
        // This method runs on the worker thread from openCreateReport, so dialog show and dismiss
        // calls are posted through mHandler instead of being made directly.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                progressDialog.show();
            }
        });
        // openEmailComposing fills bundleArrayList and reportImageFiles, and both must be complete
        // before EmailComposerView is built from them.
        openEmailComposing();
        EmailComposerView emailComposerView = new EmailComposerView(GenerateReportActivity.this, bundleArrayList);
        emailComposerView.showMyEmail(reportImageFiles);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
            }
        });
    }

    private void openCreateReport() {
        if (isThereAnyDataToGenerateReport()) {
            // A second tap while a report is being built returns at once instead of starting
            // another thread.
            if (isGenerating)
                return;
            isGenerating = true;
            // The finally block clears isGenerating even when report building throws, so later
            // taps can start a new report.
            new Thread() {
                @Override
                public void run() {
                    try {
                        generateReport();
                    } finally {
                        isGenerating = false;
                    }
                }
            }.start();
        } else {
            // The warning text comes from the spinner's label. It names 14 or 30 days by matching
            // those digits, and a label containing neither shows no alert.
            String timePeriod = String.valueOf(mTimeSpinner.getSelectedItem());
            if (timePeriod.contains("14")) {
                validatorErrorAlert(getResources().getString(R.string.migraine_no_records_to_generate_report).replace("#1", getResources().getString(R.string.migraine_last_14_days)));
            } else if (timePeriod.contains("30")) {
                validatorErrorAlert(getResources().getString(R.string.migraine_no_records_to_generate_report).replace("#1", getResources().getString(R.string.migraine_last_30_days)));
            }
        }
    }

    private int getDays() { // 14 days or 30 days depending on spinner selection
        // Spinner position 0 means 14 days, and every other position means 30.
        return mTimeSpinner.getSelectedItemPosition() == 0 ? 14 : 30;
    }

    private void validatorErrorAlert(String alert) {
        // Shows a message with a single OK button that only dismisses the dialog.
        new AccentAlertDialog.Builder(this)
                .setTitle(getResources().getString(android.R.string.dialog_alert_title))
                .setMessage(alert)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).show();
    }
}
