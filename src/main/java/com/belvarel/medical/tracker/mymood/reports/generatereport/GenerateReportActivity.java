/*
 * Builds an emailed mood report for the last 14 or 30 days. The user ticks which charts to attach;
 * a worker thread then reads the ADD_MOOD table, turns the rows into per-category summary text,
 * renders each chosen chart to a PNG on external storage, and passes the text list and image paths
 * to EmailComposerView. The create button and the create menu item both go through
 * openCreateReport, which sets days and checks for records before anything else runs.
 * openEmailComposing then calls generateDateRange, which sets dateNow and previousDate and fills
 * the summary fields through getDBValues; the chart builders read those two dates, so they must
 * run after it. The checkbox listeners, clearCheckBoxes and chartSelection share
 * chartsSelectionList and chartsAttached, whose order follows the order in which boxes were
 * ticked.
 */
package com.belvarel.medical.tracker.mymood.reports.generatereport;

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
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.belvarel.app.BaseActivity;
import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.stats.StatTracker;
import com.belvarel.medical.tracker.mymood.bean.BarChartBean;
import com.belvarel.medical.tracker.mymood.bean.PieChartItemBean;
import com.belvarel.medical.tracker.mymood.constants.Mood_Constants;
import com.belvarel.medical.tracker.mymood.utils.MoodUtils;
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
 * Holds all report state in instance fields rather than passing it between methods, so each report
 * run must reset those fields before refilling them, which openEmailComposing does.
 */
public class GenerateReportActivity extends BaseActivity {

    /**
     * Shown while the worker thread builds the report; made non-cancelable in setupDefaults and
     * dismissed through mHandler once the email view has been handed the data.
     */
    private ProgressDialog progressDialog;
    /**
     * Created on the main thread in init, so Runnables posted to it from the worker thread run on
     * the main thread, which is where the progress dialog is shown and dismissed.
     */
    private Handler mHandler;
    private Spinner mTimeSpinner;
    private CheckBox chkDepressionLevel;
    private CheckBox chkAnxietyLevel;
    private CheckBox chkEnergyLevel;
    private CheckBox chkSleep;
    private CheckBox chkExercise;
    private CheckBox chkSymptoms;
    private CheckBox chkTriggers;
    /**
     * Summary text per category, each a comma separated list of value labels with their counts,
     * such as Low(2), High(1). These are reset to empty at the start of openEmailComposing and
     * filled by getDBValues, which appends with +=.
     */
    private String depressionB;
    private String anxietyB;
    private String energyB;
    private String sleepB;
    private String exerciseB;
    private String symptomsB;
    private String triggerB;
    /**
     * Number of ADD_MOOD rows in the report range, as text, set by getDBValues.
     */
    private String rowCount;
    /**
     * End of the report range, today, in yyyy-MM-dd form; previousDate below holds the start. Both
     * are set by generateDateRange and read by both chart builders.
     */
    private String dateNow;
    private String previousDate;
    private ArrayList<String> scrollList;
    /**
     * Ordered list handed to EmailComposerView. openEmailComposing clears it and adds ten entries
     * in a fixed order: the date range, row count, depression, anxiety, sleep, energy, exercise,
     * symptoms, triggers and the attached chart names.
     */
    private ArrayList<String> bundleArrayList;
    /**
     * Chart labels the user has ticked, held as the localized strings of the checkbox resources
     * and kept free of duplicates by the listeners. Its order is the tick order, which sets the
     * order of the images and of chartsAttached.
     */
    private ArrayList<String> chartsSelectionList;
    /**
     * Paths of the chart PNGs for the current report, in chartsSelectionList order; an entry is
     * the empty string when writing its image failed.
     */
    private ArrayList<String> reportImageFiles;
    /**
     * Comma separated names of the ticked charts, rebuilt by chartSelection each time the
     * selection changes.
     */
    private String chartsAttached;
    /**
     * Length of the report period in days, 14 or 30, set by openCreateReport from the spinner
     * before any query runs.
     */
    private int days;
    private Button createButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatTracker.track_task(this, R.string.track_mood, R.string.track_email_reports_task);
        setContentView(R.layout.mymood_generatereport);
        // init must run first because setupDefaults and setupEvents use the views, lists and
        // dialog it creates.
        init();
        setupDefaults();
        setupEvents();

    }

    /**
     * Method To initializing Controllers
     */
    private void init() {
        // The seven chart checkboxes and the create button come from the mymood_generatereport
        // layout, which must already be set as the content view for these lookups to succeed.
        chkDepressionLevel = (CheckBox) findViewById(R.id.depressionLevelChk);
        chkAnxietyLevel = (CheckBox) findViewById(R.id.anxietyLevelChk);
        chkEnergyLevel = (CheckBox) findViewById(R.id.energyLevelChk);
        chkSleep = (CheckBox) findViewById(R.id.sleepChk);
        chkExercise = (CheckBox) findViewById(R.id.exerciseChk);
        chkSymptoms = (CheckBox) findViewById(R.id.symptomsChk);
        chkTriggers = (CheckBox) findViewById(R.id.triggersChk);
        createButton = (Button) findViewById(R.id.createButton);
        progressDialog = new ProgressDialog(this);
        scrollList = new ArrayList<String>();
        bundleArrayList = new ArrayList<String>();
        chartsSelectionList = new ArrayList<String>();
        mHandler = new Handler();
        mTimeSpinner = (Spinner) findViewById(R.id.timeSpinner);
    }

    /**
     * Method To Setting Up Default Values
     */
    private void setupDefaults() {
        Collections.addAll(scrollList, getResources().getStringArray(R.array.migraine_report_time_period));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getResources().getString(R.string.migraine_creating_attachment));
        // The spinner style and the non-cancelable setting keep the dialog up, unaffected by back,
        // until generateReport dismisses it.
        progressDialog.setCancelable(false);
    }

    /**
     * Method To Setting Up Events on controllers
     */
    private void setupEvents() {

        // The button and the create menu item both call openCreateReport, so either starts the
        // same flow.
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCreateReport();
            }
        });

        // Each of the seven listeners below follows the same pattern. On check, the chart's label
        // is added only if absent; on uncheck, it is removed; clearSelection then rebuilds
        // chartsAttached from scratch. Ticking sleep and then triggers yields the list [sleep
        // label, triggers label].
        chkDepressionLevel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (chkDepressionLevel.isChecked()) {
                    if (!chartsSelectionList.contains(getResources().getString(R.string.mymood_depression_levels))) {
                        chartsSelectionList.add(getResources().getString(R.string.mymood_depression_levels));
                    }
                    clearSelection();
                } else {
                    if (chartsSelectionList.contains(getResources().getString(R.string.mymood_depression_levels))) {
                        chartsSelectionList.remove(getResources().getString(R.string.mymood_depression_levels));
                    }
                    clearSelection();
                }
            }
        });

        chkAnxietyLevel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (chkAnxietyLevel.isChecked()) {
                    if (!chartsSelectionList.contains(getResources().getString(R.string.mymood_anxiety_levels))) {
                        chartsSelectionList.add(getResources().getString(R.string.mymood_anxiety_levels));
                    }
                    clearSelection();
                } else {
                    if (chartsSelectionList.contains(getResources().getString(R.string.mymood_anxiety_levels))) {
                        chartsSelectionList.remove(getResources().getString(R.string.mymood_anxiety_levels));
                    }
                    clearSelection();
                }
            }
        });

        chkEnergyLevel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (chkEnergyLevel.isChecked()) {
                    if (!chartsSelectionList.contains(getResources().getString(R.string.mymood_energy_levels))) {
                        chartsSelectionList.add(getResources().getString(R.string.mymood_energy_levels));
                    }
                    clearSelection();
                } else {
                    if (chartsSelectionList.contains(getResources().getString(R.string.mymood_energy_levels))) {
                        chartsSelectionList.remove(getResources().getString(R.string.mymood_energy_levels));
                    }
                    clearSelection();
                }
            }
        });

        chkSleep.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (chkSleep.isChecked()) {
                    if (!chartsSelectionList.contains(getResources().getString(R.string.mymood_sleep_duration))) {
                        chartsSelectionList.add(getResources().getString(R.string.mymood_sleep_duration));
                    }
                    clearSelection();
                } else {
                    if (chartsSelectionList.contains(getResources().getString(R.string.mymood_sleep_duration))) {
                        chartsSelectionList.remove(getResources().getString(R.string.mymood_sleep_duration));
                    }
                    clearSelection();
                }

            }
        });

        chkExercise.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (chkExercise.isChecked()) {
                    if (!chartsSelectionList.contains(getResources().getString(R.string.mymood_exercise_duration))) {
                        chartsSelectionList.add(getResources().getString(R.string.mymood_exercise_duration));
                    }
                    clearSelection();
                } else {
                    if (chartsSelectionList.contains(getResources().getString(R.string.mymood_exercise_duration))) {
                        chartsSelectionList.remove(getResources().getString(R.string.mymood_exercise_duration));
                    }
                    clearSelection();
                }
            }
        });

        chkSymptoms.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (chkSymptoms.isChecked()) {
                    if (!chartsSelectionList.contains(getResources().getString(R.string.mymood_symptoms))) {
                        chartsSelectionList.add(getResources().getString(R.string.mymood_symptoms));
                    }
                    clearSelection();
                } else {
                    if (chartsSelectionList.contains(getResources().getString(R.string.mymood_symptoms))) {
                        chartsSelectionList.remove(getResources().getString(R.string.mymood_symptoms));
                    }
                    clearSelection();
                }
            }
        });

        chkTriggers.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (chkTriggers.isChecked()) {
                    if (!chartsSelectionList.contains(getResources().getString(R.string.mymood_triggers))) {
                        chartsSelectionList.add(getResources().getString(R.string.mymood_triggers));
                    }
                    clearSelection();
                } else {
                    if (chartsSelectionList.contains(getResources().getString(R.string.mymood_triggers))) {
                        chartsSelectionList.remove(getResources().getString(R.string.mymood_triggers));
                    }
                    clearSelection();
                }
            }
        });

    }

    /**
     * Method For creating bundle array which is used by EmailComposerView to
     * create report for sending mail and also creating chart images for
     * attaching to the email which is generated
     */

    private void openEmailComposing() {
        /**
         * Bundle Array is used by EmailComposerView to generate Report as
         * document to attach with particular Mail
         */
        reportImageFiles = new ArrayList<String>();
        // Every summary field is cleared here because getDBValues appends to them with +=; without
        // this, a second report from the same screen would carry the previous report's text.
        bundleArrayList.clear();
        dateNow = "";
        previousDate = "";
        chartsAttached = "";
        symptomsB = "";
        triggerB = "";
        sleepB = "";
        exerciseB = "";
        energyB = "";
        anxietyB = "";
        depressionB = "";
        // Passing days - 1 makes the range inclusive of today: with days 14, previousDate is 13
        // days before dateNow, so the query covers 14 calendar days. This call also runs
        // getDBValues, which fills rowCount and the summary fields.
        generateDateRange(days - 1);
        ArrayList<String> unselectedCharts = new ArrayList<String>();
        // This is the same window check openCreateReport made; when it is false, no chart image is
        // made and reportImageFiles stays empty.
        if (isThereAnyDataToGenerateReport()) {
            // Sleep and exercise get bar charts, depression, anxiety and energy get pie charts.
            // Symptoms and triggers get pie charts only when isSymptomTriggerNone finds a value;
            // otherwise they fall to the else branch, so they are dropped from the selection below
            // and are neither rendered nor listed as attached.
            for (String chart : chartsSelectionList) {
                if (chart.equalsIgnoreCase(getString(R.string.mymood_sleep_duration))
                        || chart.equalsIgnoreCase(getString(R.string.mymood_exercise_duration))) {
                    reportImageFiles.add(getBarChartImageFilePath(chart));
                } else if (chart.equalsIgnoreCase(getString(R.string.mymood_depression_levels))
                        || chart.equalsIgnoreCase(getString(R.string.mymood_anxiety_levels))
                        || chart.equalsIgnoreCase(getString(R.string.mymood_energy_levels))) {
                    reportImageFiles.add(getPieChartImageFilePath(chart));
                } else if (chart.equalsIgnoreCase(getResources().getString(R.string.mymood_symptoms)) && isSymptomTriggerNone(0)) {
                    reportImageFiles.add(getPieChartImageFilePath(chart));
                } else if (chart.equalsIgnoreCase(getResources().getString(R.string.mymood_triggers)) && isSymptomTriggerNone(1)) {
                    reportImageFiles.add(getPieChartImageFilePath(chart));
                } else {
                    unselectedCharts.add(chart);
                }
            }
        }

        // Removal happens after the loop because changing chartsSelectionList while the for-each
        // loop iterates it would throw ConcurrentModificationException.
        for (String chart : unselectedCharts) {
            chartsSelectionList.remove(chart);
        }

        // chartsAttached was reset above, so chartSelection builds it only from the charts that
        // survived the filter.
        chartSelection();

        // The first entry is the readable period from previousDate to dateNow, both reformatted
        // with the MMMM d , yyyy pattern.
        bundleArrayList.add(DateConversion.getFormattedDateAsString(previousDate, "MMMM d , yyyy") + " - "
                + DateConversion.getFormattedDateAsString(dateNow, "MMMM d , yyyy"));
        bundleArrayList.add(rowCount);
        bundleArrayList.add(depressionB);
        bundleArrayList.add(anxietyB);
        bundleArrayList.add(sleepB);
        bundleArrayList.add(energyB);
        bundleArrayList.add(exerciseB);
        // Symptoms and triggers fall back to the literal None when no record listed any, while the
        // level, sleep and exercise entries stay empty in that case.
        if (symptomsB.equalsIgnoreCase("")) {
            symptomsB = "None";
        }
        bundleArrayList.add(symptomsB);
        if (triggerB.equalsIgnoreCase("")) {
            triggerB = "None";
        }
        bundleArrayList.add(triggerB);
        // Without any record in the window, the chart names entry is blanked, so the tenth list
        // entry is empty.
        if (isThereAnyDataToGenerateReport()) {
            bundleArrayList.add(chartsAttached);
        } else {
            chartsAttached = "";
            bundleArrayList.add(chartsAttached);
        }
    }

    /**
     * This method checks whether symptoms and triggers are chosen during mood tracking.
     *
     * @param type 0 for symptoms, otherwise triggers
     * @return whether symptoms or triggers is chosen
     */
    private boolean isSymptomTriggerNone(int type) {
        // Returns true as soon as one row has a non-empty value in the chosen column, and false
        // when every row is empty or the table has no rows. The query has no date or delete-status
        // filter, so it looks at every ADD_MOOD row, not only those in the report range.
        boolean isType = false;
        String qry;
        Cursor cursor;
        if (type == 0) {
            qry = "select SYMPTOMS from ADD_MOOD";
        } else {
            qry = "select TRIGGERS from ADD_MOOD";
        }
        cursor = Constants.getDBConnection(this).select(qry);
        while (cursor.moveToNext()) {

            if (!"".equalsIgnoreCase(cursor.getString(0))) {
                cursor.close();
                isType = true;
                break;
            }
        }
        cursor.close();
        return isType;
    }

    /**
     * This method gets the DB values based on the query given as the parameter.
     *
     * @param sqlQuery query selecting the mood columns for the report period
     */
    private void getDBValues(String sqlQuery) {
        // One count map per column, keyed by the value as text, counting how many rows in the
        // range have each value; for symptoms and triggers, each ##-separated item is counted
        // instead.
        HashMap<String, Integer> depressionData = new HashMap<String, Integer>();
        HashMap<String, Integer> anxietyData = new HashMap<String, Integer>();
        HashMap<String, Integer> energyData = new HashMap<String, Integer>();
        HashMap<String, Integer> sleepData = new HashMap<String, Integer>();
        HashMap<String, Integer> exerciseData = new HashMap<String, Integer>();
        HashMap<String, Integer> symptomsData = new HashMap<String, Integer>();
        HashMap<String, Integer> triggersData = new HashMap<String, Integer>();

        // The query from generateDateRange returns the seven columns in a fixed order: depression,
        // anxiety, energy, sleep, exercise, symptoms and triggers. The column indexes 0 to 6 below
        // rely on that order.
        Cursor cursorResultSet = Constants.getDBConnection(this).select(sqlQuery);
        if (cursorResultSet.getCount() > 0) {

            while (cursorResultSet.moveToNext()) {
                // Each block wraps the single value in a one-element list and then bumps its
                // count, so three rows with depression 2, 2 and 0 leave depressionData as {2=2,
                // 0=1}.
                ArrayList<String> depressionList = new ArrayList<String>();
                int mood;
                mood = cursorResultSet.getInt(0);
                depressionList.add(Integer.toString(mood));
                for (String key : depressionList) {
                    if (depressionData.containsKey(key)) {
                        int count = depressionData.get(key);
                        depressionData.put(key, count + 1);
                    } else {
                        depressionData.put(key, 1);
                    }
                }

                ArrayList<String> anxietyList = new ArrayList<String>();
                int anxiety;
                anxiety = cursorResultSet.getInt(1);
                anxietyList.add(Integer.toString(anxiety));
                for (String key : anxietyList) {
                    if (anxietyData.containsKey(key)) {
                        int count = anxietyData.get(key);
                        anxietyData.put(key, count + 1);
                    } else {
                        anxietyData.put(key, 1);
                    }
                }

                ArrayList<String> energyList = new ArrayList<String>();
                int energy;
                energy = cursorResultSet.getInt(2);
                energyList.add(Integer.toString(energy));
                for (String key : energyList) {
                    if (energyData.containsKey(key)) {
                        int count = energyData.get(key);
                        energyData.put(key, count + 1);
                    } else {
                        energyData.put(key, 1);
                    }
                }

                ArrayList<String> sleepDurationArrayList = new ArrayList<String>();
                int sleep;
                sleep = cursorResultSet.getInt(3);

                sleepDurationArrayList.add(Integer.toString(sleep));
                for (String key : sleepDurationArrayList) {
                    if (sleepData.containsKey(key)) {
                        int count = sleepData.get(key);
                        sleepData.put(key, count + 1);
                    } else {
                        sleepData.put(key, 1);
                    }
                }

                ArrayList<String> exerciseDurationArrayList = new ArrayList<String>();

                int exercise;
                exercise = cursorResultSet.getInt(4);
                exerciseDurationArrayList.add(Integer.toString(exercise));
                for (String key : exerciseDurationArrayList) {
                    if (exerciseData.containsKey(key)) {
                        int count = exerciseData.get(key);
                        exerciseData.put(key, count + 1);
                    } else {
                        exerciseData.put(key, 1);
                    }
                }

                ArrayList<String> symptomsArray = new ArrayList<String>();
                String symptoms;
                symptoms = cursorResultSet.getString(5);

                // Empty and null entries add nothing. Otherwise the text is split on ## and each
                // piece adds one to its count, so Headache##Nausea in two rows gives Headache=2
                // and Nausea=2. Unlike the pie chart, keys keep their case here.
                if (!"".equalsIgnoreCase(symptoms) && symptoms != null) {
                    Collections.addAll(symptomsArray, symptoms.split("##"));
                    for (String key : symptomsArray) {
                        if (symptomsData.containsKey(key)) {
                            int count = symptomsData.get(key);
                            symptomsData.put(key, count + 1);
                        } else {
                            symptomsData.put(key, 1);
                        }
                    }
                }

                ArrayList<String> triggerArray = new ArrayList<String>();
                String triggers;
                triggers = cursorResultSet.getString(6);
                if (!"".equalsIgnoreCase(triggers) && triggers != null) {
                    Collections.addAll(triggerArray, triggers.split("##"));
                    for (String key : triggerArray) {
                        if (triggersData.containsKey(key)) {
                            int count = triggersData.get(key);
                            triggersData.put(key, count + 1);
                        } else {
                            triggersData.put(key, 1);
                        }
                    }
                }
            }
        }
        cursorResultSet.close();

        // rowCount is the number of rows the range query returned, as text; it is 0 when no record
        // falls in the range.
        rowCount = Integer.toString(cursorResultSet.getCount());
        String depressionLevel = "";
        // Level codes map 2 to Low, 1 to Moderate and 0 to High. Each entry adds label(count)
        // followed by a comma and space, in HashMap order, which is not sorted. With {2=2, 0=1},
        // the text becomes Low(2), High(1) once the trailing separator is cut below.
        for (Map.Entry<String, Integer> pair : depressionData.entrySet()) {

            if (pair.getKey().equalsIgnoreCase(Integer.toString(2))) {
                depressionLevel = "Low";
            } else if (pair.getKey().equalsIgnoreCase(Integer.toString(1))) {
                depressionLevel = "Moderate";
            } else if (pair.getKey().equalsIgnoreCase(Integer.toString(0))) {
                depressionLevel = "High";
            }
            depressionB += depressionLevel + "(" + pair.getValue() + ")" + ", ";
        }
        String anxietyLevel = "";
        for (Map.Entry<String, Integer> pair : anxietyData.entrySet()) {

            if (pair.getKey().equalsIgnoreCase(Integer.toString(2))) {
                anxietyLevel = "Low";
            } else if (pair.getKey().equalsIgnoreCase(Integer.toString(1))) {
                anxietyLevel = "Moderate";
            } else if (pair.getKey().equalsIgnoreCase(Integer.toString(0))) {
                anxietyLevel = "High";
            }
            anxietyB += anxietyLevel + "(" + pair.getValue() + ")" + ", ";

        }
        String energyLevel = "";
        for (Map.Entry<String, Integer> pair : energyData.entrySet()) {

            if (pair.getKey().equalsIgnoreCase(Integer.toString(2))) {
                energyLevel = "Low";
            } else if (pair.getKey().equalsIgnoreCase(Integer.toString(1))) {
                energyLevel = "Moderate";
            } else if (pair.getKey().equalsIgnoreCase(Integer.toString(0))) {
                energyLevel = "High";
            }

            energyB += energyLevel + "(" + pair.getValue() + ")" + ", ";
        }

        // Sleep code 3 is written as Less Than 4; other codes go through
        // MoodUtils.getSleepDurationText with the sleep duration string array. Each entry reads as
        // label Hours  (count), with two spaces before the bracket.
        for (Map.Entry<String, Integer> pair : sleepData.entrySet()) {
            String sleepText;
            if (pair.getKey().equals(Integer.toString(3))) {
                sleepText = "Less Than 4";
                Log.e("GenerateReport", "Sleep hr value:" + pair.getKey());
            } else {
                sleepText = MoodUtils.getSleepDurationText(getResources().getStringArray(R.array.mymood_sleepduration_list),
                        Integer.parseInt(pair.getKey()));
            }
            sleepB += sleepText + " Hours " + " (" + pair.getValue() + ")" + ", ";
        }
        // Exercise minutes appear as stored, except 130, which is shown as 120+. Values 30, 30 and
        // 130 give the entries 30 Minutes  (2) and 120+ Minutes  (1), in map order.
        for (Map.Entry<String, Integer> pair : exerciseData.entrySet()) {
            String exerciseText;
            if (pair.getKey().equals("130")) {
                exerciseText = "120+";
            } else {
                exerciseText = pair.getKey();
            }
            exerciseB += exerciseText + " Minutes " + " (" + pair.getValue() + ")"
                    + ", ";
        }
        // Symptom and trigger entries are written as item (count), with a space before the
        // bracket, unlike the level entries.
        if (symptomsData.size() > 0) {
            for (Map.Entry<String, Integer> pair : symptomsData.entrySet()) {

                symptomsB += pair.getKey() + " (" + pair.getValue() + ")" + ", ";
            }
        }

        if (triggersData.size() > 0) {
            for (Map.Entry<String, Integer> pair : triggersData.entrySet()) {

                triggerB += pair.getKey() + " (" + pair.getValue() + ")" + ", ";
            }
        }

        // Each non-empty summary ends with the comma and space separator, so its last two
        // characters are dropped; empty summaries stay empty.
        if (!depressionB.equalsIgnoreCase("")) {
            depressionB = depressionB.substring(0, depressionB.length() - 2);
        } else {
            depressionB = "";
        }
        if (!anxietyB.equalsIgnoreCase("")) {
            anxietyB = anxietyB.substring(0, anxietyB.length() - 2);
        } else {
            anxietyB = "";
        }
        if (!energyB.equalsIgnoreCase("")) {
            energyB = energyB.substring(0, energyB.length() - 2);
        } else {
            energyB = "";
        }
        if (!exerciseB.equalsIgnoreCase("")) {
            exerciseB = exerciseB.substring(0, exerciseB.length() - 2);
        } else {
            exerciseB = "";
        }
        if (!sleepB.equalsIgnoreCase("")) {
            sleepB = sleepB.substring(0, sleepB.length() - 2);
        } else {
            sleepB = "";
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
     * Method to build the comma separated names of the selected charts
     */
    private void chartSelection() {
        // Appends to chartsAttached without resetting it, so callers clear it first, as
        // clearSelection and openEmailComposing do. Two charts A and B give A, B once the trailing
        // comma and space are trimmed.
        if (chartsSelectionList.size() > 0) {
            for (String chartName : chartsSelectionList) {
                chartsAttached += chartName + ", ";
            }
        } else {
            chartsAttached = "";
        }
        if (!chartsAttached.equalsIgnoreCase("")) {
            chartsAttached = chartsAttached.substring(0, chartsAttached.length() - 2);
        } else {
            chartsAttached = "";
        }
    }

    /**
     * Method to generate start date and end date based on selected number of days
     *
     * @param numberOfDays - no of days
     */
    private void generateDateRange(int numberOfDays) {
        // Both dates come from one Calendar: dateNow is today and previousDate is numberOfDays
        // earlier, each as yyyy-MM-dd. The query compares only the day part of DATE through
        // STRFTIME, and BETWEEN includes both ends, so records at any time of either end day are
        // counted.
        Calendar calendar = Calendar.getInstance();
        dateNow = DateConversion.convertCalendarToString(calendar, "yyyy-MM-dd");
        calendar.add(Calendar.DATE, -numberOfDays);
        previousDate = DateConversion.convertCalendarToString(calendar, "yyyy-MM-dd");
        // Only rows with both delete flags at 0 count, and the column order here is what
        // getDBValues reads by index.
        String sqlQuery = "SELECT DEPRESSION_LEVEL,ANXIETY_LEVEL,ENERGY_LEVEL,HOURS_OF_SLEEP,EXERCISE_MINUTES,SYMPTOMS,TRIGGERS FROM ADD_MOOD WHERE LOCAL_DELETE_STATUS=0 and SERVER_DELETE_STATUS=0 and STRFTIME('%Y-%m-%d',DATE) BETWEEN '"
                + previousDate + "' AND '" + dateNow + "'";
        getDBValues(sqlQuery);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result for the report request code closes this screen, whatever the result code.
        if (requestCode == Constants.REQ_GENERATEREPORT_ACTIVITY) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back clears the static Mood_Constants.generateReportSelectList before the normal back
        // handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Mood_Constants.generateReportSelectList.clear();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mymigraine_create_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The create menu item leads into the same openCreateReport flow; every item still passes
        // on to the default handling.
        if (item.getItemId() == R.id.menu_item_create) {
            openCreateReport();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Method to clear the selection
     */
    private void clearSelection() {
        // Resetting first matters because chartSelection only appends.
        chartsAttached = "";
        chartSelection();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible, so returning to it starts with every box
        // unticked and an empty selection.
        clearCheckBoxes();
    }

    /**
     * Method to generate bar chart image which we are going to attach with the report
     *
     * @param title - For getting selected chart
     * @return -Absolute file value of chart image
     */
    private String getBarChartImageFilePath(String title) {
        // The summed column is chosen by title: the sleep label selects HOURS_OF_SLEEP, and any
        // other title falls to EXERCISE_MINUTES.
        String columnName;
        String reportTitle;
        /** For Sleep duration bar chart image.*/
        if (title.equalsIgnoreCase(getString(R.string.mymood_sleep_duration))) {
            columnName = "HOURS_OF_SLEEP";
            reportTitle = getString(R.string.mymood_sleep_duration);
        } else {
            /** For Exercise duration bar chart image.*/
            columnName = "EXERCISE_MINUTES";
            reportTitle = getString(R.string.mymood_exercise_duration);
        }

        ArrayList<BarChartBean> barBeenList = new ArrayList<BarChartBean>();
        // One bean is built per calendar day from previousDate through dateNow. endDate is set one
        // day past dateNow and the loop runs while the current day is before it, so a 14-day range
        // yields 14 beans.
        if (dateNow != null && previousDate != null) {

            String startDate = previousDate;
            String endDate;
            Calendar mCalendar = DateConversion.convertStringToCalendar(dateNow, "yyyy-MM-dd");
            mCalendar.add(Calendar.DATE, 1);
            endDate = DateConversion.convertCalendarToString(mCalendar, "yyyy-MM-dd");
            mCalendar = DateConversion.convertStringToCalendar(startDate, "yyyy-MM-dd");
            while (mCalendar.before(DateConversion.convertStringToCalendar(endDate, "yyyy-MM-dd"))) {
                int maxPainLevel = 0;
                int count = 0;
                int maxCount = 1;
                String selectDate = DateConversion.convertCalendarToString(mCalendar, "yyyy-MM-dd");
                // The subquery gives the day's total of the column over all its records, which
                // becomes maxCount. The outer query groups that day's records by energy level,
                // with the largest group first.
                String subQry = "(select sum(" + columnName
                        + ") from ADD_MOOD where LOCAL_DELETE_STATUS=0 and SERVER_DELETE_STATUS=0 and date like '" + selectDate
                        + "%'" + ")";
                String qry = "SELECT " + subQry + ",COUNT(*)as count,SUM(" + columnName
                        + "),ENERGY_LEVEL from ADD_MOOD where LOCAL_DELETE_STATUS=0 and SERVER_DELETE_STATUS=0"
                        + " and date like '" + selectDate + "%' GROUP BY ENERGY_LEVEL ORDER BY count DESC";
                Cursor cursor = Constants.getDBConnection(GenerateReportActivity.this).select(qry);
                // Only the first, most frequent, energy group is read. Example: three sleep
                // records of 6, 7 and 8 with energy 1, 1 and 2 give maxCount 21, count 13 and
                // level 1. With no records that day, the defaults stay: count 0, maxCount 1 and
                // level 0.
                if (cursor.moveToFirst()) {
                    maxCount = cursor.getInt(0);
                    count = cursor.getInt(2); /** Sum of the column for the most frequent energy level.*/
                    maxPainLevel = cursor.getInt(3); /** Column index of energy level*/
                }
                cursor.close();

                BarChartBean barCharObject = new BarChartBean();
                barCharObject.setDate(DateConversion.getFormattedDateAsString(selectDate, "yyyy-MM-dd"));
                // Energy code 2 becomes the low string, 1 moderate and 0 high; any other code
                // leaves the bean's mood level unset.
                if (maxPainLevel == 2) {
                    barCharObject.setMoodLevel(getResources().getString(R.string.mymood_low));
                } else if (maxPainLevel == 1) {
                    barCharObject.setMoodLevel(getResources().getString(R.string.mymood_moderate));
                } else if (maxPainLevel == 0) {
                    barCharObject.setMoodLevel(getResources().getString(R.string.mymood_high));
                }
                barCharObject.setCount(count);
                barCharObject.setMaxCount(maxCount);
                barBeenList.add(barCharObject);
                mCalendar.add(Calendar.DATE, 1);
            }
        }

        // Width grows by 60 pixels per day plus a 60-pixel margin: 14 days give 900 and 30 days
        // give 1860, at a fixed height of 600.
        int chartWidth = (barBeenList.size() * 60) + 60;
        int chartHeight = 600;
        LinearLayout layout = new LinearLayout(this);
        layout.setLayoutParams(new ViewGroup.LayoutParams(chartWidth, chartHeight));
        Bitmap bmpBarChart = Bitmap.createBitmap(chartWidth, chartHeight, Bitmap.Config.ARGB_8888);

        BarChartImageView barImage = new BarChartImageView(this, barBeenList, 30, chartWidth, chartHeight, "dd/MM",
                reportTitle);

        barImage.postInvalidate();
        layout.addView(barImage);
        // The view is drawn straight onto a Canvas backed by the bitmap, so the chart is rendered
        // into the image without being shown on screen.
        barImage.draw(new Canvas(bmpBarChart));
        bmpBarChart = ImageProcesser.getRoundedCornerBitmap(bmpBarChart, 30);
        // The file name is the chart title with spaces turned into hyphens, in the external
        // storage root, so each new report overwrites the previous image for the same chart.
        File file = new File(Environment.getExternalStorageDirectory(), reportTitle.replace(" ", "-") + ".png");
        try {
            // If an old file cannot be deleted, a toast is shown, but the write is still
            // attempted.
            if (file.exists() && !file.delete()) {

                Toast.makeText(this, R.string.unable_to_save_axial, Toast.LENGTH_SHORT).show();
            }
            OutputStream out = new FileOutputStream(file);
            bmpBarChart.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            // A failed open or write returns an empty path, which openEmailComposing still adds to
            // reportImageFiles.
            e.printStackTrace();
            return "";
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }

        /** Return absolute file value of chart image.*/
        return file.getAbsolutePath();
    }

    /**
     * Method to generate Pie Chart image which we are going to attach with the report
     *
     * @param reportType - For getting selected chart
     * @return -Absolute file value of chart image
     */
    private String getPieChartImageFilePath(String reportType) {
        HashMap<String, Integer> pieChartBaseData;
        float maxLineCount = 0;
        String startDate = previousDate;
        String endDate;
        Cursor cursor;
        // The range matches the bar chart, but here the filter is DATE BETWEEN previousDate and
        // the day after dateNow on the raw column, so records on dateNow that carry a time after
        // the date still fall below the upper bound.
        Calendar mCalendar = DateConversion.convertStringToCalendar(dateNow, "yyyy-MM-dd");
        mCalendar.add(Calendar.DATE, 1);
        endDate = DateConversion.convertCalendarToString(mCalendar, "yyyy-MM-dd");
        String qry = "";
        if (reportType.equalsIgnoreCase(getString(R.string.mymood_depression_levels))) {
            qry = "SELECT DEPRESSION_LEVEL from ADD_MOOD " + "where LOCAL_DELETE_STATUS=0 and SERVER_DELETE_STATUS=0 and "
                    + "DATE" + " between '" + startDate + "' and '" + endDate + "'";
        } else if (reportType.equalsIgnoreCase(getString(R.string.mymood_anxiety_levels))) {
            qry = "SELECT ANXIETY_LEVEL from ADD_MOOD " + "where LOCAL_DELETE_STATUS=0 and SERVER_DELETE_STATUS=0 and "
                    + "DATE" + " between '" + startDate + "' and '" + endDate + "'";
        } else if (reportType.equalsIgnoreCase(getString(R.string.mymood_energy_levels))) {
            qry = "SELECT ENERGY_LEVEL from ADD_MOOD " + "where LOCAL_DELETE_STATUS=0 and SERVER_DELETE_STATUS=0 and " + "DATE"
                    + " between '" + startDate + "' and '" + endDate + "'";
        } else if (reportType.equalsIgnoreCase(getResources().getString(R.string.mymood_symptoms))) {
            qry = "SELECT SYMPTOMS from ADD_MOOD " + "where LOCAL_DELETE_STATUS=0 and SERVER_DELETE_STATUS=0 and " + "DATE"
                    + " between '" + startDate + "' and '" + endDate + "'";
        } else if (reportType.equalsIgnoreCase(getResources().getString(R.string.mymood_triggers))) {
            qry = "SELECT TRIGGERS from ADD_MOOD " + "where LOCAL_DELETE_STATUS=0 and SERVER_DELETE_STATUS=0 and " + "DATE"
                    + " between '" + startDate + "' and '" + endDate + "'";
        }
        cursor = Constants.getDBConnection(GenerateReportActivity.this).select(qry);

        pieChartBaseData = new HashMap<String, Integer>();
        int totalCount = 0;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Level charts map 2 to the low string, 1 to moderate and any other value to high,
                // then count rows per label.
                if (reportType.equalsIgnoreCase(getString(R.string.mymood_depression_levels))
                        || reportType.equalsIgnoreCase(getString(R.string.mymood_anxiety_levels))
                        || reportType.equalsIgnoreCase(getString(R.string.mymood_energy_levels))) {
                    String moodLevel;
                    if (cursor.getInt(0) == 2) {
                        moodLevel = getString(R.string.mymood_low);
                    } else if (cursor.getInt(0) == 1) {
                        moodLevel = getString(R.string.mymood_moderate);
                    } else {
                        moodLevel = getString(R.string.mymood_high);
                    }
                    if (pieChartBaseData.containsKey(moodLevel)) {
                        int count = pieChartBaseData.get(moodLevel).intValue();
                        pieChartBaseData.put(moodLevel, count + 1);
                    } else {
                        pieChartBaseData.put(moodLevel, 1);
                    }

                } else {
                    ArrayList<String> symptomArray = new ArrayList<String>();
                    String symptoms = cursor.getString(0);
                    if (!"".equalsIgnoreCase(symptoms) && symptoms != null) {
                        Collections.addAll(symptomArray, symptoms.split("##"));
                        for (String symptom : symptomArray) {
                            // Items are upper-cased before counting, so Headache and headache
                            // merge into one HEADACHE slice.
                            if (pieChartBaseData.containsKey(symptom.toUpperCase())) {
                                int count = pieChartBaseData.get(symptom.toUpperCase()).intValue();
                                count = count + 1;
                                pieChartBaseData.put(symptom.toUpperCase(), count);
                            } else {
                                pieChartBaseData.put(symptom.toUpperCase(), 1);
                            }
                        }
                    }
                }
            }

            cursor.close();
        }
        Iterator piechartIterator = pieChartBaseData.entrySet().iterator();
        ArrayList<PieChartItemBean> pieChartBeans = new ArrayList<PieChartItemBean>();
        PieChartItemBean beenObject;
        String colorArray[] = getResources().getStringArray(R.array.migraine_piechart_colors);
        int colorIndex = 0;
        int txtFlag = 0;
        while (piechartIterator.hasNext()) {
            // The raw Iterator and Entry types are why each key and value is cast to String and
            // Integer.
            HashMap.Entry pair = (HashMap.Entry) piechartIterator.next();
            beenObject = new PieChartItemBean();
            beenObject.setLable((String) pair.getKey());
            // maxLineCount estimates the legend height. A label over 23 characters adds the number
            // of lines MoodUtils.splitStrings gives at width 50, plus one extra line for the first
            // long label of each run; each short label adds 0.6 and ends the run. Two short labels
            // and then one long label split into two lines give 0.6 + 0.6 + 2 + 1 = 4.2, so about
            // 126 pixels.
            if (((String) pair.getKey()).length() > 23) {
                ArrayList<String> spStrings = MoodUtils.splitStrings(((String) pair.getKey()), 50);
                maxLineCount = maxLineCount + spStrings.size();
                if (txtFlag == 0) {
                    maxLineCount = maxLineCount + 1;
                    txtFlag = 1;
                }

            } else {
                maxLineCount = maxLineCount + 0.6f;
                txtFlag = 0;
            }

            /**To get count and assign it in the beenObject*/
            beenObject.setCount(((Integer) pair.getValue()));
            if (reportType.equalsIgnoreCase(getString(R.string.mymood_depression_levels))
                    || reportType.equalsIgnoreCase(getString(R.string.mymood_anxiety_levels))
                    || reportType.equalsIgnoreCase(getString(R.string.mymood_energy_levels))) {
                String color;

                // Level slices take fixed colors from resources by label, so their colors do not
                // depend on map order.
                if (((String) pair.getKey()).equalsIgnoreCase(getString(R.string.mymood_low))) {
                    color = getString(R.string.mymood_chart_low_color);
                } else if (((String) pair.getKey()).equalsIgnoreCase(getString(R.string.mymood_moderate))) {
                    color = getString(R.string.mymood_chart_moderate_color);
                } else {
                    color = getString(R.string.mymood_chart_high_color);
                }
                beenObject.setColor(color);
            } else {
                // colorIndex advances once per slice and wraps around colorArray when there are
                // more distinct labels than colors.
                beenObject.setColor(colorArray[colorIndex % colorArray.length]);
            }
            // totalCount sums every slice's count and is passed to PieChartImageView along with
            // the beans.
            totalCount = totalCount + (Integer) pair.getValue();
            pieChartBeans.add(beenObject);
            colorIndex++;

        }
        // The canvas is 650 wide and 700 plus the legend height tall, while the pie itself is
        // sized 600 by 600.
        int pieViewHeight = (int) (30 * maxLineCount);
        int chartWidth = 600 + 50;
        int chartHeight = 600 + 100 + pieViewHeight;
        LinearLayout layout = new LinearLayout(this);
        layout.setLayoutParams(new ViewGroup.LayoutParams(chartWidth, chartHeight));
        PieChartImageView pieImage = new PieChartImageView(this, reportType, pieChartBeans, totalCount);
        pieImage.setPieChartSize(600, 600);
        pieImage.postInvalidate();
        Bitmap bmpPieImage = Bitmap.createBitmap(chartWidth, chartHeight, Bitmap.Config.ARGB_8888);
        pieImage.draw(new Canvas(bmpPieImage));
        bmpPieImage = ImageProcesser.getRoundedCornerBitmap(bmpPieImage, 30);
        String imagePath = "";
        // Without mounted external storage, or when the write fails, an empty path is returned.
        boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (isSDPresent) {
            // As with the bar chart, the file is named after the chart label with hyphens and is
            // overwritten on each run. imagePath is set only after a complete write.
            File imageFile = new File(Environment.getExternalStorageDirectory(), reportType.replace(" ", "-") + ".png");
            try {
                if (imageFile.exists() && !imageFile.delete()) {

                    Toast.makeText(this, R.string.unable_to_save_axial, Toast.LENGTH_SHORT).show();
                }
                OutputStream out = new FileOutputStream(imageFile);
                bmpPieImage.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
                imagePath = imageFile.getAbsolutePath();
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

    /**
     * Checks whether there are any mood records within the selected period.
     */
    private boolean isThereAnyDataToGenerateReport() {

        // The window runs from days before tomorrow up to tomorrow, so with days 14 it starts 13
        // days before today, the same start generateDateRange sets with days - 1. Tomorrow as the
        // upper bound keeps today's timed records inside the text comparison.
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.add(Calendar.DATE, 1);
        String endDate = DateConversion.convertCalendarToString(mCalendar, "yyyy-MM-dd");
        mCalendar.add(Calendar.DATE, -days);
        String startDate = DateConversion.convertCalendarToString(mCalendar, "yyyy-MM-dd");

        String qry = "WHERE LOCAL_DELETE_STATUS=0 and SERVER_DELETE_STATUS=0 and DATE BETWEEN '" + startDate + "' AND '" + endDate + "'";
        // getRowCount is given the table name and a WHERE clause; true means at least one record
        // with both delete flags at 0 falls in the window.
        return (Constants.getDBConnection(GenerateReportActivity.this).getRowCount("ADD_MOOD", qry) > 0);
    }

    /** Clear the check boxes */
    private void clearCheckBoxes() {

        // Unticking with setChecked does not fire the click listeners, so each label is removed
        // from chartsSelectionList by hand.
        chkDepressionLevel.setChecked(false);
        if (chartsSelectionList.contains(getResources().getString(R.string.mymood_depression_levels))) {
            chartsSelectionList.remove(getResources().getString(R.string.mymood_depression_levels));
        }
        chkAnxietyLevel.setChecked(false);
        if (chartsSelectionList.contains(getResources().getString(R.string.mymood_anxiety_levels))) {
            chartsSelectionList.remove(getResources().getString(R.string.mymood_anxiety_levels));
        }
        chkEnergyLevel.setChecked(false);
        // List.remove returns false when the label is absent, so this line works without a
        // contains check.
        chartsSelectionList.remove(getResources().getString(R.string.mymood_energy_levels));
        chkSleep.setChecked(false);
        if (chartsSelectionList.contains(getResources().getString(R.string.mymood_sleep_duration))) {
            chartsSelectionList.remove(getResources().getString(R.string.mymood_sleep_duration));
        }
        chkExercise.setChecked(false);
        if (chartsSelectionList.contains(getResources().getString(R.string.mymood_exercise_duration))) {
            chartsSelectionList.remove(getResources().getString(R.string.mymood_exercise_duration));
        }
        chkSymptoms.setChecked(false);
        if (chartsSelectionList.contains(getResources().getString(R.string.mymood_symptoms))) {
            chartsSelectionList.remove(getResources().getString(R.string.mymood_symptoms));
        }
        chkTriggers.setChecked(false);
        if (chartsSelectionList.contains(getResources().getString(R.string.mymood_triggers))) {
            chartsSelectionList.remove(getResources().getString(R.string.mymood_triggers));
        }
        // clearSelection then empties chartsAttached to match the now empty selection.
        clearSelection();

    }

    /**
     * Generate Report
     */

    private void generateReport() {
        // generateReport runs on the worker thread, so the dialog's show and dismiss calls are
        // posted to mHandler to run on the main thread.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                progressDialog.show();

            }
        });
        // The database reads and bitmap writes all happen here, off the main thread, before the
        // email view receives the ordered text list and the image paths.
        openEmailComposing();
        EmailComposerView emailComposerView = new EmailComposerView(this, bundleArrayList);
        emailComposerView.showMyEmail(reportImageFiles);
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                progressDialog.dismiss();

            }
        });
    }

    private void openCreateReport() {

        // Spinner position 0 means 14 days; every other position means 30.
        if (mTimeSpinner.getSelectedItemPosition() == 0) {
            days = 14;
        } else {
            days = 30;
        }
        // Nothing is built when the window holds no live records; the user gets an alert instead.
        if (isThereAnyDataToGenerateReport()) {
            Thread generateThread = new Thread() {
                /** Generates the report off the UI thread while the progress dialog is shown*/
                @Override
                public void run() {
                    generateReport();
                }
            };
            // The dialog is shown here on the main thread before the worker starts, so it is
            // visible for the whole build.
            progressDialog.show();
            generateThread.start();
        } else {
            String timePeriod = String.valueOf(mTimeSpinner.getSelectedItem());

            // The message template's #1 is replaced by the 14- or 30-day phrase, chosen by whether
            // the selected spinner text contains 14 or 30; text with neither shows no alert.
            if (timePeriod.contains("14")) {
                validatorErrorAlert(getResources().getString(R.string.migraine_no_records_to_generate_report).replace("#1", getResources().getString(R.string.migraine_last_14_days)));
            } else if (timePeriod.contains("30")) {
                validatorErrorAlert(getResources().getString(R.string.migraine_no_records_to_generate_report).replace("#1", getResources().getString(R.string.migraine_last_30_days)));
            }
        }
    }

    /**
     * Method To show no records to generate report
     *
     * @param alert No records to generate report
     */
    private void validatorErrorAlert(String alert) {
        // A plain alert with the system alert title and an OK button that only dismisses it.
        new AccentAlertDialog.Builder(this)
                .setTitle(getResources().getString(android.R.string.dialog_alert_title))
                .setMessage(alert)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

}
