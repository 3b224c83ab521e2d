/*
 * Builds a pie chart report of how often each pain location, symptom or trigger appears in the
 * not-deleted rows of the ADD_MIGRAINE table, with the report type taken from the REPORT_TYPE
 * intent extra. onCreate runs init, which looks up the views and the database, before
 * filterDataFromDB, which fills pieChartBeans, totalCount and maxLineCount. loadPieChartView then
 * needs all three to size and draw the chart and its legend. The chart is a live PieChartView
 * added to the layout, while the legend is rendered once into a bitmap shown by an ImageView. The
 * share menu item opens GenerateReportActivity.
 */
package com.belvarel.medical.tracker.mymigraines.reports.piechart;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvarel.app.BaseActivity;
import com.belvarel.medical.R;
import com.belvarel.medical.database.DBSQLite;
import com.belvarel.medical.tracker.mymigraines.Migraine_Constants;
import com.belvarel.medical.tracker.mymigraines.bean.PieChartItemBean;
import com.belvarel.medical.tracker.mymigraines.reports.generatereport.GenerateReportActivity;
import com.belvarel.medical.tracker.mymigraines.utils.MigraineUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PieChartReportActivity extends BaseActivity {

    private LinearLayout layoutPieChart;
    private ArrayList<PieChartItemBean> pieChartBeans;
    private SQLiteDatabase sqliteDB;
    private HashMap<String, Integer> pieChartBaseData;
    /**
     * Sum of all item counts; PieChartView and the legend both divide by it, so the slices make a
     * full circle and the percentages add to 100.
     */
    private int totalCount = 0;
    private PieChartView pieChartView;
    private PieChartBottomTextView bottomTextView;
    private TextView reportTextView;
    private String painLocation;
    private ImageView imgBottomTextView, shareImage;
    /**
     * Estimated number of legend lines, built in filterDataFromDB and multiplied by a converted 20
     * to get the legend bitmap height.
     */
    private float maxLineCount = 0;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.migraine_pie_chart_report);
        // init must come first, because setupDefaults reads the database and the views it looks
        // up.
        init();
        setupDefaults();
        setupEvents();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mymigraine_share_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_share) {
            openShareActivity();
        }
        return super.onOptionsItemSelected(item);
    }

    private void init() {
        imgBottomTextView = (ImageView) findViewById(R.id.layoutPieText);
        reportTextView = (TextView) findViewById(R.id.reportText);
        shareImage = (ImageView) findViewById(R.id.shadeImage);
        sqliteDB = DBSQLite.getMyDatabase();
        layoutPieChart = (LinearLayout) findViewById(R.id.location_of_pain_pie_layout);
    }

    private void setupDefaults() {
        filterDataFromDB();
        loadPieChartView();
    }

    private void setupEvents() {
    }

    private void loadPieChartView() {
        pieChartView = new PieChartView(this, pieChartBeans, totalCount);
        layoutPieChart.addView(pieChartView);
        pieChartView.invalidate();
        // Only the field is cleared; the layout keeps the view and draws it once laid out.
        pieChartView = null;

        // E.g. a maxLineCount of 2.6 gives 2.6 times the converted 20, truncated to an int.
        int bottomViewHeight = (int) (maxLineCount * Migraine_Constants.convertPXToDIP(20, PieChartReportActivity.this));

        // The screen width is passed in because this view is never laid out, so it has no measured
        // width to place its second column by.
        bottomTextView = new PieChartBottomTextView(this, pieChartBeans,
                getWindowManager().getDefaultDisplay().getWidth(),
                totalCount);
        bottomTextView.postInvalidate();

        // The height is a converted 35 plus the estimated legend height; text drawn past it is
        // clipped by the bitmap.
        Bitmap bmpBottomView = Bitmap.createBitmap(getWindowManager()
                .getDefaultDisplay().getWidth(), (Migraine_Constants.convertPXToDIP(35, this) + bottomViewHeight), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bmpBottomView);

        // draw runs the view's onDraw directly onto the bitmap's canvas without attaching the view
        // to a window.
        bottomTextView.draw(canvas);
        bottomTextView.invalidate();
        bottomTextView = null;

        imgBottomTextView.setImageBitmap(bmpBottomView);
    }

    private void filterDataFromDB() {

        final String reportType = getIntent().getStringExtra("REPORT_TYPE");
        setTitle(reportType);

        Cursor cursor = null;
        // Each report type reads one column; if the extra matches none of the three strings,
        // cursor stays null, the map stays empty and the chart has no slices.
        if (reportType.equalsIgnoreCase(getString(R.string.migraine_location_of_pain))) {
            cursor = sqliteDB.query("ADD_MIGRAINE", new String[]{"PAIN_LOCATION"},
                    " LOCAL_DELETE_STATUS=0 and SERVER_DELETE_STATUS=0", null, null, null, null);
        } else if (reportType.equalsIgnoreCase(getString(R.string.symptoms))) {
            cursor = sqliteDB.query("ADD_MIGRAINE", new String[]{"SYMPTOMS"},
                    "LOCAL_DELETE_STATUS=0 and SERVER_DELETE_STATUS=0", null, null, null, null);
        } else if (reportType.equalsIgnoreCase(getResources().getString(R.string.migraine_common_triggers))) {
            cursor = sqliteDB.query("ADD_MIGRAINE", new String[]{"TRIGGERS"},
                    "LOCAL_DELETE_STATUS=0 and SERVER_DELETE_STATUS=0", null, null, null, null);
        }

        pieChartBaseData = new HashMap<String, Integer>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    ArrayList<String> symptomArray = new ArrayList<String>();
                    String symptoms = cursor.getString(0);
                    // Values are lists joined with "##"; any row with a value shows shareImage and
                    // hides the report text.
                    if (!symptoms.equalsIgnoreCase("")) {
                        shareImage.setVisibility(View.VISIBLE);
                        reportTextView.setVisibility(View.GONE);
                        Collections.addAll(symptomArray, symptoms.split("##"));

                        for (String string : symptomArray) {
                            // Location values are the codes 1 to 4, mapped to localized names so
                            // each place is counted under one key.
                            if (reportType.equalsIgnoreCase(getResources().getString(R.string.migraine_location_of_pain))) {
                                if (string.toUpperCase().equalsIgnoreCase("1")) {
                                    painLocation = getResources().getString(R.string.migraine_neck);
                                } else if (string.toUpperCase().equalsIgnoreCase("2")) {
                                    painLocation = getResources().getString(R.string.migraine_back);
                                } else if (string.toUpperCase().equalsIgnoreCase("3")) {
                                    painLocation = getResources().getString(R.string.migraine_forehead);
                                } else if (string.toUpperCase().equalsIgnoreCase("4")) {
                                    painLocation = getResources().getString(R.string.migraine_face);
                                }
                                if (pieChartBaseData.containsKey(painLocation)) {
                                    int count = pieChartBaseData.get(painLocation);
                                    count++;
                                    pieChartBaseData.put(painLocation, count);
                                } else {
                                    pieChartBaseData.put(painLocation, 1);
                                }
                            } else {
                                // Other reports count by upper-cased text, so "Nausea" and
                                // "NAUSEA" become one item.
                                if (pieChartBaseData.containsKey(string.toUpperCase())) {
                                    int count = pieChartBaseData.get(string.toUpperCase());
                                    count++;
                                    pieChartBaseData.put(string.toUpperCase(), count);
                                } else {
                                    pieChartBaseData.put(string.toUpperCase(), 1);
                                }
                            }

                        }
                    } else if (pieChartBaseData.isEmpty()) {
                        // An empty row shows the empty-report text only while no row read so far
                        // has data; a later row with data hides it again.
                        shareImage.setVisibility(View.GONE);
                        reportTextView.setVisibility(View.VISIBLE);

                    }
                }
            } else {
                // A cursor with no rows shows the report text and hides the image.
                shareImage.setVisibility(View.GONE);
                reportTextView.setVisibility(View.VISIBLE);
            }

        }
        // HashMap iteration order is unspecified, so the order of slices and legend entries, and
        // which colour each item gets, need not follow the order the rows were read in.
        Iterator<Map.Entry<String, Integer>> iterator = pieChartBaseData.entrySet().iterator();
        pieChartBeans = new ArrayList<PieChartItemBean>();
        String[] colorArray = getResources().getStringArray(R.array.migraine_piechart_colors);
        int i = 0;
        int txtFlag = 0;

        ArrayList<String> spStrs = null;
        while (iterator.hasNext()) {
            Map.Entry<String, Integer> pair = iterator.next();
            PieChartItemBean beenObject = new PieChartItemBean();
            beenObject.setLable(pair.getKey());
            // Line estimate: a label over 15 characters adds its split line count, plus 1 for the
            // first of a run of consecutive long labels, while a short label adds 0.6 and ends the
            // run. E.g. a short label then a long one split into two lines gives 0.6 + 1 + 2 =
            // 3.6.
            if (pair.getKey().length() > 15) {
                spStrs = MigraineUtils.splitStrings(pair.getKey(), 30);
                maxLineCount = maxLineCount + (1f * spStrs.size());
                if (txtFlag == 0) {
                    maxLineCount = maxLineCount + 1f;
                    txtFlag = 1;
                }


            } else {
                maxLineCount = maxLineCount + 0.6f;
                txtFlag = 0;
            }

            beenObject.setCount(pair.getValue());
            // Colours repeat cyclically once there are more items than entries in the colour
            // array.
            beenObject.setColor(colorArray[i % colorArray.length]);
            totalCount = totalCount + pair.getValue();
            pieChartBeans.add(beenObject);
            i++;
        }
        // Closed only after every row is read; it is null when no query ran.
        if (cursor != null) {
            cursor.close();
        }
    }

    private void openShareActivity() {

        Intent generateReportIntent = new Intent(this, GenerateReportActivity.class);
        this.startActivity(generateReportIntent);
    }
}
