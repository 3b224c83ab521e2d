/*
 * Shows a weekly or monthly pie chart of mood records for the report kind named by the REPORT_TYPE
 * extra, with a legend rendered as an image below it. The first time each period is shown, its
 * date range is worked out, the ADD_MOOD rows in that range are counted per level or per symptom
 * or trigger, and the result is cached in the week or month fields. Switching tabs later reuses
 * the cached result. extractDataFromDB fills the shared pieChartBeans, totalCount and maxLineCount
 * fields, and each loader copies them right after its call. The chart is added to the layout as a
 * live view, while the legend is drawn into a bitmap.
 */
package com.belvarel.medical.tracker.mymood.reports.piechart;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvarel.app.BaseActivity;
import com.belvarel.medical.R;
import com.belvarel.medical.database.DBSQLite;
import com.belvarel.medical.tracker.mymood.bean.PieChartItemBean;
import com.belvarel.medical.tracker.mymood.constants.Mood_Constants;
import com.belvarel.medical.tracker.mymood.reports.generatereport.GenerateReportActivity;
import com.belvarel.medical.tracker.mymood.utils.MoodUtils;
import com.belvarel.medical.utils.DateConversion;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * PieChartReportActivity class is the entry point for the pie chart activity
 * screen. it display all the pie charts reports
 */

public class PieChartReportActivity extends BaseActivity {

    /**
     * Report kind taken from the intent. It is compared case-insensitively with string resources
     * to pick the column, the grouping and the colors, so it must be set before any data is
     * loaded.
     */
    private String reportType;

    private TextView txtWeek;

    private TextView txtMonth;

    /**
     * Result slot of the latest extractDataFromDB call, read right away by whichever loader made
     * that call.
     */
    private ArrayList<PieChartItemBean> pieChartBeans;

    private PieChartView pieChartView;

    /**
     * Holds the legend as a bitmap, since bottomTextView is drawn off-screen and never added to
     * the layout.
     */
    private ImageView imgBottomTextView;
    private PieChartBottomTextView bottomTextView;

    /*
     * Total count for pie chart items
     */
    private int totalCount = 0;

    /*
     * Total count for weekly pie chart items
     */
    private int weekTotalCount = 0;

    /*
     * Total count for monthly pie chart items
     */
    private int monthTotalCount = 0;

    /*
     * All weekly pie chart items
     */
    private ArrayList<PieChartItemBean> weekPieBeans;

    /*
     * All monthly pie chart items
     */
    private ArrayList<PieChartItemBean> monthPieBeans;

    /*
     * Line count of the legend for the last loaded pie chart items
     */
    private float maxLineCount = 0;

    /*
     * Line count of the legend for weekly items
     */
    private float weekMaxLineCount = 0;
    /*
     * Line count of the legend for monthly items
     */
    private float monthMaxLineCount = 0;

    /*
     * Database for fetching the records from table
     */
    private SQLiteDatabase sqliteDB;

    /**
     * Holds only the current PieChartView and is emptied before each new chart is added.
     */
    private LinearLayout layoutPieChart;

    /**
     * TextView object for displaying the text while data are not found.
     */
    private TextView reportTextView;

    private ImageView shareImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mymood_pie_chart_report);

        // init must run first because the loader that setupDefaults calls uses the views and
        // database that init looks up.
        init();
        setupDefaults();
        setupEvents();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.mymigraine_share_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the share item opens the report screen, but every item is still passed on to the
        // superclass.
        if (item.getItemId() == R.id.menu_item_share) {
            openShareActivity();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * init() Initialize variable and resources required for this Activity.
     */

    private void init() {
        imgBottomTextView = (ImageView) findViewById(R.id.layoutPieText);
        reportTextView = (TextView) findViewById(R.id.reportText);
        shareImage = (ImageView) findViewById(R.id.shadeImage);
        txtWeek = (TextView) findViewById(R.id.txtPieChartWeek);
        txtMonth = (TextView) findViewById(R.id.txtPieChartMonth);
        sqliteDB = DBSQLite.getMyDatabase();
        layoutPieChart = (LinearLayout) findViewById(R.id.location_of_pain_pie_layout);
    }

    /**
     * Initialize values and assign values for the variable which already
     * created. Set the default view to this Activity.
     */

    private void setupDefaults() {
        reportType = getIntent().getStringExtra("REPORT_TYPE");
        // The title shows the report kind, and the week tab is the default view.
        setTitle(reportType);
        loadWeekPieChartView();
    }

    /**
     * Initialize events
     */
    private void setupEvents() {
        txtWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Highlights the chosen tab and dims the other one before loading; the month
                // listener mirrors this.
                txtWeek.setBackgroundResource(R.drawable.migraine_bar_chart_selected_period);
                txtWeek.setTextColor(Color.WHITE);
                txtMonth.setBackgroundResource(0);
                txtMonth.setTextColor(Color.parseColor("#D8F7FF"));
                loadWeekPieChartView();
            }
        });

        txtMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtMonth.setBackgroundResource(R.drawable.migraine_bar_chart_selected_period);
                txtMonth.setTextColor(Color.WHITE);
                txtWeek.setBackgroundResource(0);
                txtWeek.setTextColor(Color.parseColor("#D8F7FF"));
                loadMonthPieChartView();
            }
        });
    }

    /**
     * Display weekly pie chart view
     */
    private void loadWeekPieChartView() {

        // Null means this period was never loaded. A list left empty by a load stays cached, so
        // each period reads the database at most once while the activity lives.
        if (weekPieBeans == null) {
            dataForWeek();
            weekPieBeans = pieChartBeans;
            weekMaxLineCount = maxLineCount;
            weekTotalCount = totalCount;
        }

        // With no items, the no-data text replaces the share image, but an empty chart and legend
        // are still built below it.
        if (weekPieBeans != null && weekPieBeans.size() > 0) {
            shareImage.setVisibility(View.VISIBLE);
            reportTextView.setVisibility(View.GONE);
        } else {
            reportTextView.setVisibility(View.VISIBLE);
            shareImage.setVisibility(View.GONE);
        }

        layoutPieChart.removeAllViews();
        pieChartView = new PieChartView(PieChartReportActivity.this, weekPieBeans, weekTotalCount);
        layoutPieChart.addView(pieChartView);

        pieChartView.invalidate();
        pieChartView = null;

        // Legend height is the estimated line count times 20 units, cut to an int; for example,
        // three short labels give 1.8 lines, or 36 units.
        int bottomViewHeight = (int) (weekMaxLineCount * Mood_Constants
                .convertPXToDIP(20, PieChartReportActivity.this));

        bottomTextView = new PieChartBottomTextView(PieChartReportActivity.this, weekPieBeans,
                getWindowManager().getDefaultDisplay().getWidth(), weekTotalCount);
        bottomTextView.postInvalidate();

        // The bitmap spans the screen width, and its height is 35 units of padding plus the legend
        // height. ARGB_8888 keeps the legend's background transparent.
        Bitmap bmpBottomView = Bitmap.createBitmap(getWindowManager().getDefaultDisplay().getWidth(),
                Mood_Constants.convertPXToDIP(35, PieChartReportActivity.this) + bottomViewHeight,
                Bitmap.Config.ARGB_8888);

        Canvas bottomCanvae = new Canvas(bmpBottomView);
        // draw runs the legend's onDraw on the bitmap's canvas, so it renders without ever being
        // laid out; the width passed to its constructor sets where the columns go.
        bottomTextView.draw(bottomCanvae);
        bottomTextView.invalidate();
        bottomTextView = null;
        imgBottomTextView.setImageBitmap(bmpBottomView);
    }

    /**
     * Display monthly pie chart view
     */
    private void loadMonthPieChartView() {

        // Same lazy caching as the week view, using the month fields.
        if (monthPieBeans == null) {
            dataForMonth();
            monthPieBeans = pieChartBeans;
            monthMaxLineCount = maxLineCount;
            monthTotalCount = totalCount;
        }

        if (monthPieBeans != null && monthPieBeans.size() > 0) {
            reportTextView.setVisibility(View.INVISIBLE);
            shareImage.setVisibility(View.VISIBLE);
        } else {
            reportTextView.setVisibility(View.VISIBLE);
            shareImage.setVisibility(View.GONE);
        }

        layoutPieChart.removeAllViews();
        pieChartView = new PieChartView(PieChartReportActivity.this, monthPieBeans, monthTotalCount);
        layoutPieChart.addView(pieChartView);

        pieChartView.invalidate();
        pieChartView = null;

        int bottomViewHeight = (int) (monthMaxLineCount * Mood_Constants
                .convertPXToDIP(20, PieChartReportActivity.this));

        bottomTextView = new PieChartBottomTextView(PieChartReportActivity.this, monthPieBeans,
                getWindowManager().getDefaultDisplay().getWidth(), monthTotalCount);
        bottomTextView.postInvalidate();

        Bitmap bmpBottomView = Bitmap.createBitmap(getWindowManager().getDefaultDisplay().getWidth(),
                Mood_Constants.convertPXToDIP(35, PieChartReportActivity.this) + bottomViewHeight,
                Bitmap.Config.ARGB_8888);

        Canvas bottomCanvae = new Canvas(bmpBottomView);
        bottomTextView.draw(bottomCanvae);
        bottomTextView.invalidate();
        bottomTextView = null;
        imgBottomTextView.setImageBitmap(bmpBottomView);
    }

    private void dataForWeek() {

        String startDate, endDate;

        Calendar today = Calendar.getInstance();
        // Steps back to the first day of the week for the default locale; if today is already that
        // day, it is the start.
        while (today.get(Calendar.DAY_OF_WEEK) != today.getFirstDayOfWeek()) {
            today.add(Calendar.DATE, -1);
        }

        startDate = DateConversion.convertCalendarToString(today, "yyyy-MM-dd 00:00:00");

        today = Calendar.getInstance();
        // The search starts from tomorrow so the end is never before today. For a Sunday-first
        // week and a Wednesday today, it walks Thursday to Sunday, then steps back to Saturday.
        today.add(Calendar.DATE, 1);
        while (today.get(Calendar.DAY_OF_WEEK) != today.getFirstDayOfWeek()) {
            today.add(Calendar.DATE, 1);
        }
        today.add(Calendar.DATE, -1);

        endDate = DateConversion.convertCalendarToString(today, "yyyy-MM-dd 23:59:59");

        extractDataFromDB(startDate, endDate);
    }

    private void dataForMonth() {
        String startDate, endDate;

        Calendar today = Calendar.getInstance();
        // Starts at day 1 of the current month; getActualMaximum then gives its real last day,
        // such as 28 or 29 for February.
        today.set(Calendar.DATE, 1);

        startDate = DateConversion.convertCalendarToString(today, "yyyy-MM-dd 00:00:00");

        today.set(Calendar.DATE, today.getActualMaximum(Calendar.DATE));

        endDate = DateConversion.convertCalendarToString(today, "yyyy-MM-dd 23:59:59");

        extractDataFromDB(startDate, endDate);
    }

    private void extractDataFromDB(String oldDate, String currentDate) {
        // These fields are shared between both periods, so they are reset before each load.
        totalCount = 0;

        maxLineCount = 0;
        Cursor cursor = null;

        // Counts only records not flagged as deleted locally or on the server; the two dates are
        // bound as selection arguments.
        String where = "LOCAL_DELETE_STATUS=" + 0 + " and " + "SERVER_DELETE_STATUS=" + 0
                + " and DATE >=? AND DATE <=?";

        // Each report kind reads one column. A kind that matches none of these leaves cursor null,
        // which yields an empty list.
        if (reportType.equalsIgnoreCase(getString(R.string.mymood_depression_levels))) {
            String columns[] = new String[] {
                "DEPRESSION_LEVEL"
            };
            cursor = sqliteDB.query("ADD_MOOD", columns, where, new String[] {
                    oldDate, currentDate
            }, null, null, null);

        } else if (reportType.equalsIgnoreCase(getString(R.string.mymood_anxiety_levels))) {
            String columns[] = new String[] {
                "ANXIETY_LEVEL"
            };
            cursor = sqliteDB.query("ADD_MOOD", columns, where, new String[] {
                    oldDate, currentDate
            }, null, null, null);
        } else if (reportType.equalsIgnoreCase(getString(R.string.mymood_energy_levels))) {
            String columns[] = new String[] {
                "ENERGY_LEVEL"
            };
            cursor = sqliteDB.query("ADD_MOOD", columns, where, new String[] {
                    oldDate, currentDate
            }, null, null, null);
        } else if (reportType.equalsIgnoreCase(getResources().getString(R.string.mymood_symptoms))) {
            String columns[] = new String[] {
                "SYMPTOMS"
            };

            cursor = sqliteDB.query("ADD_MOOD", columns, where, new String[] {
                    oldDate, currentDate
            }, null, null, null);
        } else if (reportType.equalsIgnoreCase(getResources().getString(R.string.mymood_triggers))) {
            String columns[] = new String[] {
                "TRIGGERS"
            };
            cursor = sqliteDB.query("ADD_MOOD", columns, where, new String[] {
                    oldDate, currentDate
            }, null, null, null);

        }
        pieChartBeans = new ArrayList<PieChartItemBean>();

        HashMap<String, Integer> pieChartBaseData = new HashMap<String, Integer>();
        if (cursor != null) {
            while (cursor.moveToNext()) {

                if (reportType.equalsIgnoreCase(getString(R.string.mymood_depression_levels))
                        || reportType.equalsIgnoreCase(getString(R.string.mymood_energy_levels))
                        || reportType.equalsIgnoreCase(getString(R.string.mymood_anxiety_levels))) {
                    String mood_level;
                    // A stored level of 2 counts as low and 1 as moderate; any other value counts
                    // as high.
                    if (cursor.getInt(0) == 2) {
                        mood_level = getString(R.string.mymood_low);
                    } else if (cursor.getInt(0) == 1) {
                        mood_level = getString(R.string.mymood_moderate);
                    } else {
                        mood_level = getString(R.string.mymood_high);
                    }

                    // Counts how many rows have each level label.
                    if (pieChartBaseData.containsKey(mood_level)) {
                        int count = pieChartBaseData.get(mood_level);
                        pieChartBaseData.put(mood_level, count + 1);
                    } else {
                        pieChartBaseData.put(mood_level, 1);
                    }
                } else {
                    // symptoms and triggers are stored as "##"-separated lists
                    ArrayList<String> symptomArray = new ArrayList<String>();
                    String symptoms = cursor.getString(0);
                    // Empty lists are skipped. Keys are uppercased, so "headache" and "HEADACHE"
                    // merge, and a name repeated within one row counts each time. For example, the
                    // rows "Headache##Nausea" and "headache" give HEADACHE 2 and NAUSEA 1.
                    if (!symptoms.equalsIgnoreCase("")) {
                        Collections.addAll(symptomArray, symptoms.split("##"));
                        for (String symptom : symptomArray) {
                            if (pieChartBaseData.containsKey(symptom.toUpperCase())) {
                                int count = pieChartBaseData.get(symptom.toUpperCase());
                                count++;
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

        // HashMap iteration order is unspecified, so the order of slices and legend rows, and the
        // palette color each symptom gets, follow the map rather than the counts or the database.
        Set set = pieChartBaseData.entrySet();
        Iterator i = set.iterator();
        PieChartItemBean beenObject;

        pieChartBeans = new ArrayList<PieChartItemBean>();
        String[] colorArray = getResources().getStringArray(R.array.migraine_piechart_colors);
        int j = 0;
        int txtFlag = 0;
        String colorStr;
        while (i.hasNext()) {
            Map.Entry me = (Map.Entry) i.next();
            beenObject = new PieChartItemBean();

            beenObject.setLable(me.getKey().toString());

            // Estimates the legend height: a label over 15 characters adds its split line count,
            // plus 1 if the label before it was short; a short label adds 0.6. For example, short,
            // long with 2 lines, long with 1 line, then short gives 0.6 + 3 + 1 + 0.6 = 5.2.
            if (me.getKey().toString().length() > 15) {
                ArrayList<String> spStrs = MoodUtils.splitStrings(me.getKey().toString(), 30);
                maxLineCount += spStrs.size();
                if (txtFlag == 0) {
                    maxLineCount += 1;
                    txtFlag = 1;
                }
            } else {
                maxLineCount += 0.6f;
                txtFlag = 0;
            }

            beenObject.setCount((Integer) me.getValue());

            if (reportType.equalsIgnoreCase(getString(R.string.mymood_depression_levels))
                    || reportType.equalsIgnoreCase(getString(R.string.mymood_energy_levels))
                    || reportType.equalsIgnoreCase(getString(R.string.mymood_anxiety_levels))) {
                // Levels always get fixed colors, so the same level keeps its color in the week
                // and month views.
                if (me.getKey().toString().equalsIgnoreCase(getString(R.string.mymood_low))) {
                    colorStr = getString(R.string.mymood_chart_low_color);
                } else if (me.getKey().toString().equalsIgnoreCase(getString(R.string.mymood_moderate))) {
                    colorStr = getString(R.string.mymood_chart_moderate_color);
                } else {
                    colorStr = getString(R.string.mymood_chart_high_color);
                }
                beenObject.setColor(colorStr);
            } else {
                // When there are more distinct symptoms or triggers than palette colors, j wraps
                // around the palette.
                beenObject.setColor(colorArray[j % colorArray.length]);
            }

            // totalCount is the sum of all counts, not of rows, and both views divide by it; with
            // HEADACHE 2 and NAUSEA 1 the shares are 66.7% and 33.3%.
            totalCount += (Integer) me.getValue();

            pieChartBeans.add(beenObject);
            j++;
        }
    }

    /*
     * Do a share activity
     */
    private void openShareActivity() {
        // Opens the report screen with no extras.
        Intent shareIntent = new Intent(PieChartReportActivity.this,
                GenerateReportActivity.class);
        startActivity(shareIntent);
    }
}
