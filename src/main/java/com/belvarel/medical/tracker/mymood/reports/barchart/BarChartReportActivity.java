package com.belvarel.medical.tracker.mymood.reports.barchart;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvarel.app.BaseActivity;
import com.belvarel.medical.R;
import com.belvarel.medical.database.DBSQLite;
import com.belvarel.medical.tracker.mymood.bean.BarChartBean;
import com.belvarel.medical.tracker.mymood.constants.Mood_Constants;
import com.belvarel.medical.tracker.mymood.reports.generatereport.GenerateReportActivity;
import com.belvarel.medical.utils.DateConversion;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Shows sleep hours or exercise minutes from ADD_MOOD as one bar per day or per month, coloured by
 * the most frequent energy level in that period.
 */
public class BarChartReportActivity extends BaseActivity {
	private TextView txtWeek, txtMonth;
	private String migraineStartDate = "", migraineEndDate = "";
	private Calendar calendar;
	private LinearLayout barBackgroundLayout;
	private BarChartBackgroundView barChartBackgroundView;
	private BarChartView barChartView;
	private BarChartScrollView barChartScrollView;
	private FrameLayout barChartLayout;
	private SQLiteDatabase sqliteDb;
	private String reportDbColumn;
	private ArrayList<String> availableDates;
	private ArrayList<BarChartBean> weekBarChartBeens, monthBarChartBeens;
	/**
	 * Width of one bar in pixels; each slot on the chart is twice this, a bar plus an equal gap.
	 */
	private int barItemDiff;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.mymood_bar_graph_view);
	    // init must run first because setupDefaults uses the views and the database it assigns.
	    init();
	    setupDefaults();
	    setupEvents();
	}

	/**
	 * Inflating menu
	 * 
	 * @param menu
	 *            : instance of {@link Menu}
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    getMenuInflater().inflate(R.menu.mymigraine_share_menu, menu);
	    return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Handles the share menu item
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    if (item.getItemId() == R.id.menu_item_share) {
		openShareActivity();
	    }
	    return super.onOptionsItemSelected(item);
	}

	/**
	 * Initializing all widgets
	 */
	private void init() {
	    sqliteDb = DBSQLite.getMyDatabase();
	    // Text views
	    txtWeek = (TextView) findViewById(R.id.txtBarChartWeek);
	    txtMonth = (TextView) findViewById(R.id.txtBarChartMonth);
	    // Layout for background of bar graph
	    barBackgroundLayout = (LinearLayout) findViewById(R.id.barGraphBackgroundView);
	    // Layout for bar graph
	    barChartLayout = (FrameLayout) findViewById(R.id.barChartLayout);
	    // Item width for every date
	    barItemDiff = Mood_Constants.convertPXToDIP(22, this);
	}

	/**
	 * Setup defaults for this activity
	 */
	private void setupDefaults() {
	    // Create background view for bar graph
	    barChartBackgroundView = new BarChartBackgroundView(this);
	    barBackgroundLayout.addView(barChartBackgroundView);

	    // Getting intent values
	    String reportTitle = getIntent().getStringExtra("REPORT_TYPE");
	    // Setting actionBar title as per selection
	    if (reportTitle
		    .equalsIgnoreCase(getString(R.string.mymood_sleep))) {
		// The column name is spliced into the filter queries, so it must be set before any chart
		// is loaded.
		reportDbColumn = "HOURS_OF_SLEEP";
		setTitle(getString(R.string.mymood_sleep_duration));
	    } else if (reportTitle
		    .equalsIgnoreCase(getString(R.string.mymood_exercise))) {
		reportDbColumn = "EXERCISE_MINUTES";
		setTitle(getString(R.string.mymood_exercise_duration));
	    }
	    // Find out first and last dates from the mood table
	    setStartAndEndDate();
	    // Load Bar graph for that date span
	    loadBarChartForWeek();
	}

	/**
	 * Setting up events
	 */
	private void setupEvents() {
	    // Item click listener for week textview
	    txtWeek.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		    txtWeek.setBackgroundResource(R.drawable.migraine_bar_chart_selected_period);
		    txtWeek.setTextColor(Color.WHITE);
		    txtMonth.setBackgroundResource(0);
		    txtMonth.setTextColor(Color.parseColor("#D8F7FF"));
		    // The week data is queried only on the first load; later taps redraw from the cached
		    // list.
		    loadBarChartForWeek();
		}
	    });
	    // Item click listener for month textview
	    txtMonth.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		    txtMonth.setBackgroundResource(R.drawable.migraine_bar_chart_selected_period);
		    txtMonth.setTextColor(Color.WHITE);
		    txtWeek.setBackgroundResource(0);
		    txtWeek.setTextColor(Color.parseColor("#D8F7FF"));
		    // The month data is queried only on the first load; later taps redraw from the cached
		    // list.
		    loadBarChartForMonth();
		}
	    });
	}

	/**
	 * Load bar charts per day from start date to end date
	 */
	private void loadBarChartForWeek() {
	    // Starting date of bar graph is the first mood entry date
	    String startDate = migraineStartDate;
	    // Last date of bar graph is the last mood entry date
	    calendar = DateConversion.convertStringToCalendar(migraineEndDate,
		    "yyyy-MM-dd");
	    // We would need till next date of the end date
	    calendar.add(Calendar.DATE, 1);
	    // The end date is exclusive, one day past the last entry. With entries on day 1 and day 5
	    // it becomes day 6, giving 5 slots.
	    String endDate = DateConversion.convertCalendarToString(calendar,
		    "yyyy-MM-dd");
	    // Filtering the data for bar chart
	    if (weekBarChartBeens == null) {
		// it will be null only for first time
		filterDataForWeek();
	    }
	    // Removing previous bar graph view
	    barChartLayout.removeAllViews();
	    // Creating bar graph
	    barChartView = new BarChartView(this, weekBarChartBeens,
		    barItemDiff, startDate, endDate,
		    "dd/MM", getResources()
			    .getString(R.string.migraine_day));
	    barChartView.invalidate();
	    // The chart is added before the scroll view so the scroll view lies on top and takes the
	    // touches while the chart draws underneath.
	    barChartLayout.addView(barChartView);

	    // Creating HorizontalScrollView
	    // From Start date to last date we would need view for that much days
	    barChartScrollView = new BarChartScrollView(
		    this,
		    (int) DateConversion.getDateDifference(
			    DateConversion.convertStringToCalendar(startDate,
				    "yyyy-MM-dd"),
			    DateConversion.convertStringToCalendar(endDate,
				    "yyyy-MM-dd")),
		    barItemDiff * 2);
	    // The chart must be attached before any scroll, because every scroll event is forwarded to
	    // it.
	    barChartScrollView.setBarChartView(barChartView);
	    barChartScrollView.invalidate();
	    barChartLayout.addView(barChartScrollView);
	}

	/**
	 * Barchart objects per day between start date and end date
	 */
	private void filterDataForWeek() {
	    availableDates = new ArrayList<String>();
	    // Query to get all dates having valid mood entries
	    String sqlQuery = "SELECT strftime('%Y-%m-%d',date) from ADD_MOOD where LOCAL_DELETE_STATUS=0 and SERVER_DELETE_STATUS=0 group by strftime('%Y-%m-%d',date) order by strftime('%Y-%m-%d',date)";
	    Cursor actualDataSet = sqliteDb.rawQuery(sqlQuery, null);
	    while (actualDataSet.moveToNext()) {
		availableDates.add(actualDataSet.getString(0));
	    }
	    actualDataSet.close();
	    // Data for bar chart
	    weekBarChartBeens = new ArrayList<BarChartBean>();
	    for (String start : availableDates) {
		// Getting the most frequent Energy Level for this date
		int maxPainLevel = 0, count = 0, maxCount = 1;
		// Total of the report column over every entry whose date text starts with this day. The
		// LIKE prefix only matches dates stored as yyyy-MM-dd text.
		String subQry = "(select sum(" + reportDbColumn
			+ ") from ADD_MOOD where LOCAL_DELETE_STATUS=0 and SERVER_DELETE_STATUS=0 and date like '"
			+ start + "%')";
		// One row per energy level, most frequent first. Column 2 holds that level's sum of the
		// report column. Rows with equal counts have no set order.
		String qry = "SELECT "
			+ subQry
			+ ",COUNT(*)as count,SUM("
			+ reportDbColumn
			+ "),ENERGY_LEVEL from ADD_MOOD where LOCAL_DELETE_STATUS=0 and SERVER_DELETE_STATUS=0 and date like '"
			+ start
			+ "%' GROUP BY ENERGY_LEVEL ORDER BY count DESC";
		Cursor c = sqliteDb.rawQuery(qry, null);
		if (c.moveToFirst()) {
		    // sum of the report column over all entries of this date
		    maxCount = c.getInt(0);
		    // sum of the report column for the most frequent Energy Level
		    count = c.getInt(2);
		    // most frequent Energy Level
		    maxPainLevel = c.getInt(3);
		}
		c.close();
		// BarChartBeen for this date
		BarChartBean barCharObject = new BarChartBean();
		// Stored as yyyy-MM-dd so it matches the strings BarChartView builds for its day lookups.
		barCharObject.setDate(DateConversion.getFormattedDateAsString(
			start, "yyyy-MM-dd"));
		// Energy levels 2, 1 and 0 map to low, moderate and high; any other value leaves the mood
		// level unset.
		if (maxPainLevel == 2) {
		    barCharObject.setMoodLevel(getResources().getString(
				R.string.mymood_low));
		} else if (maxPainLevel == 1) {
		    barCharObject.setMoodLevel(getResources().getString(
				R.string.mymood_moderate));
		} else if (maxPainLevel == 0) {
		    barCharObject.setMoodLevel(getResources().getString(
				R.string.mymood_high));
		}
		Log.d("Barchart Activity for week", "Max count:" + maxCount
			+ " count:" + count + " Max Enery level:"
			+ barCharObject.getMoodLevel());
		// The bar is drawn at count/maxCount of full height. A day total of 8 with 6 for the top
		// level gives a bar 75% tall.
		barCharObject.setCount(count);
		barCharObject.setMaxCount(maxCount);
		weekBarChartBeens.add(barCharObject);
	    }
	}

	/**
	 * Load bar charts for month from start date to end date
	 */
	private void loadBarChartForMonth() {
	    String startDate = migraineStartDate;
	    // The month chart spans whole months, from the first day of the first month to the first
	    // day of the month after the last. Entries from mid month 3 to month 5 give month 3 day 1
	    // to month 6 day 1, which is 3 slots.
	    String endDate = migraineEndDate;
	    calendar = DateConversion.convertStringToCalendar(startDate,
		    "yyyy-MM-dd");
	    // first day of month
	    calendar.set(Calendar.DAY_OF_MONTH, 1);
	    startDate = DateConversion.convertCalendarToString(calendar,
		    "yyyy-MM-dd");
	    calendar = DateConversion.convertStringToCalendar(endDate,
		    "yyyy-MM-dd");
	    // first day of month
	    calendar.set(Calendar.DAY_OF_MONTH, 1);
	    // next month
	    calendar.add(Calendar.MONTH, 1);
	    // first date of next month
	    endDate = DateConversion.convertCalendarToString(calendar,
		    "yyyy-MM-dd");
	    // Filtering the data for bar chart
	    if (monthBarChartBeens == null) {
		// Same query as the week view, grouped by yyyy-MM prefix instead of by day.
		filterDataForMonth();
	    }
	    // Removing previous bar graph view
	    barChartLayout.removeAllViews();
	    // Drawing bar graph
	    barChartView = new BarChartView(this, monthBarChartBeens,
		    barItemDiff, startDate, endDate,
		    "MM/yy", getResources()
			    .getString(R.string.month).toLowerCase());
	    barChartView.invalidate();
	    barChartLayout.addView(barChartView);
	    // Creating HorizontalScrollView
	    // From Start month to last month we would need view for that much
	    // months
	    barChartScrollView = new BarChartScrollView(
		    this,
		    (int) DateConversion.getMonthDifference(
			    DateConversion.convertStringToCalendar(endDate,
				    "yyyy-MM-dd"),
			    DateConversion.convertStringToCalendar(startDate,
				    "yyyy-MM-dd")),
		    barItemDiff * 2);
	    barChartScrollView.setBarChartView(barChartView);
	    barChartScrollView.invalidate();
	    barChartLayout.addView(barChartScrollView);
	}

	/**
	 * Filtering barchart data for month between start date and end date
	 */
	private void filterDataForMonth() {
	    availableDates = new ArrayList<String>();
	    // Query to get all months having valid mood entries
	    String sqlQuery = "SELECT strftime('%Y-%m',date) from ADD_MOOD where LOCAL_DELETE_STATUS=0 and SERVER_DELETE_STATUS=0 group by strftime('%Y-%m',date) order by strftime('%Y-%m',date)";
	    Cursor actualDataSet = sqliteDb.rawQuery(sqlQuery, null);
	    while (actualDataSet.moveToNext()) {
		availableDates.add(actualDataSet.getString(0));
	    }
	    actualDataSet.close();
	    monthBarChartBeens = new ArrayList<BarChartBean>();
	    for (String start : availableDates) {
		int maxPainLevel = 0, count = 0, maxCount = 1;
		String subQry = "(select sum(" + reportDbColumn
			+ ") from ADD_MOOD where LOCAL_DELETE_STATUS=0 and SERVER_DELETE_STATUS=0 and date like '"
			+ start + "%')";
		String qry = "SELECT "
			+ subQry
			+ ",COUNT(*)as count,SUM("
			+ reportDbColumn
			+ "),ENERGY_LEVEL from ADD_MOOD where LOCAL_DELETE_STATUS=0 and SERVER_DELETE_STATUS=0 and date like '"
			+ start
			+ "%' GROUP BY ENERGY_LEVEL ORDER BY count DESC";
		Cursor c = sqliteDb.rawQuery(qry, null);
		if (c.moveToFirst()) {
		    // sum of the report column over the month, the sum for the
		    // most frequent Energy Level and that Energy Level
		    maxCount = c.getInt(0);
		    count = c.getInt(2);
		    maxPainLevel = c.getInt(3);
		}
		c.close();
		BarChartBean barCharObject = new BarChartBean();
		// Kept as yyyy-MM, the format BarChartView uses for month lookups.
		barCharObject.setDate(start);
		if (maxPainLevel == 2) {
		    barCharObject.setMoodLevel(getResources().getString(
				R.string.mymood_low));
		} else if (maxPainLevel == 1) {
		    barCharObject.setMoodLevel(getResources().getString(
				R.string.mymood_moderate));
		} else if (maxPainLevel == 0) {
		    barCharObject.setMoodLevel(getResources().getString(
				R.string.mymood_high));
		}
		Log.d("Barchart Activity for Month", "Max count:" + maxCount
			+ " count:" + count + " Max Energy level:"
			+ barCharObject.getMoodLevel());
		barCharObject.setCount(count);
		barCharObject.setMaxCount(maxCount);
		monthBarChartBeens.add(barCharObject);
	    }
	}

	/**
	 * Show generate report screen
	 */
	private void openShareActivity() {
	    Intent intent = new Intent(this, GenerateReportActivity.class);
	    startActivity(intent);
	}

	/**
	 * Find first and last mood entry dates
	 * 
	 */

	private void setStartAndEndDate() {
	    // Query to get first mood entry date
	    Cursor c = sqliteDb.rawQuery(
		    "SELECT STRFTIME('%Y-%m-%d',MIN(DATE)) from ADD_MOOD where LOCAL_DELETE_STATUS=0 and SERVER_DELETE_STATUS=0",
		    null);
	    if (c.moveToFirst()) {
		// MIN over no rows still returns one row holding NULL, so this can be null even though
		// moveToFirst succeeded.
		migraineStartDate = c.getString(0);
	    }
	    c.close();
	    // Query to get last mood entry date
	    c = sqliteDb.rawQuery(
		    "SELECT STRFTIME('%Y-%m-%d',MAX(DATE)) from ADD_MOOD where LOCAL_DELETE_STATUS=0 and SERVER_DELETE_STATUS=0",
		    null);
	    if (c.moveToFirst()) {
		migraineEndDate = c.getString(0);
	    }
	    c.close();
	    // If no mood entries exist, set start and end date to today
	    // date
	    if (migraineStartDate == null || migraineEndDate == null) {
		calendar = Calendar.getInstance();
		// With no entries, both ends are today, so the week chart shows a single slot.
		migraineStartDate = migraineEndDate = DateConversion
			.convertCalendarToString(calendar,
				"yyyy-MM-dd");
	    }
	}

}
