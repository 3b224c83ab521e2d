/*
 * Shows the recorded migraines as a horizontally scrolling bar chart, with one bar per day or per
 * month. On creation it finds the span of non-deleted records and builds the daily chart; tapping
 * the week or month label switches which list feeds the chart. Each list is queried once and kept
 * in a field, so later switches only rebuild the views. Every rebuild stacks a BarChartView and a
 * BarChartScrollView in one frame, and the scroll view passes its offset to the chart.
 */
package com.belvarel.medical.tracker.mymigraines.reports.barchart;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvarel.app.BaseActivity;
import com.belvarel.medical.R;
import com.belvarel.medical.database.DBSQLite;
import com.belvarel.medical.tracker.mymigraines.Migraine_Constants;
import com.belvarel.medical.tracker.mymigraines.bean.BarChartBean;
import com.belvarel.medical.tracker.mymigraines.reports.generatereport.GenerateReportActivity;
import com.belvarel.medical.utils.DateConversion;

import java.util.ArrayList;
import java.util.Calendar;

public class BarChartReportActivity extends BaseActivity {

	private SQLiteDatabase sqliteDb;

	/**
	 * Filled by setStartAndEndDate as yyyy-MM-dd strings, which both loaders parse, so it must run
	 * before either loader.
	 */
	private String migraineStartDate="";
	private String migraineEndDate="";

	/**
	 * Built on the first week or month view and reused afterwards; null means not yet queried.
	 */
	private ArrayList<BarChartBean> weekBarChartBeens;
	private ArrayList<BarChartBean> monthBarChartBeens;

	private ArrayList<String> availableDates;

	private TextView txtWeek;
	private TextView txtMonth;
	private LinearLayout barBackgroundLayout;
	private FrameLayout barChartLayout;
	private Calendar calendar;
	/**
	 * Bar width in pixels; each chart slot is twice this, a bar plus an equal gap.
	 */
	private int barItemDiff;
	private BarChartScrollView barChartScrollView;
	private BarChartView barChartView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.migraine_bar_graph_view);

		// Order matters: init finds the views and database that setupDefaults fills and queries,
		// and setupEvents attaches listeners to those views.
		init();
		setupDefaults();
		setupEvents();
	}

	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.mymigraine_share_menu, menu);

		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.menu_item_share)
		{
			openShareActivity();
		}
		return super.onOptionsItemSelected(item);
	}

	private void init()
	{

		sqliteDb = DBSQLite.getMyDatabase();
		txtWeek = (TextView)findViewById(R.id.txtBarChartWeek);
		txtMonth = (TextView)findViewById(R.id.txtBarChartMonth);
		barBackgroundLayout = (LinearLayout)findViewById(R.id.barGraphBackgroundView);
		barChartLayout = (FrameLayout)findViewById(R.id.barChartLayout);

		barItemDiff = Migraine_Constants.convertPXToDIP(22, this);

	}

	private void setupDefaults()
	{
		BarChartBackgroundView barChartBackgroundView= new BarChartBackgroundView(this);
		barBackgroundLayout.addView(barChartBackgroundView);

		setStartAndEndDate();
		loadBarChartForWeek();

	}

	private void setupEvents()
	{
		txtWeek.setOnClickListener(new View.OnClickListener() {


			public void onClick(View v) {
				txtWeek.setBackgroundResource(R.drawable.migraine_bar_chart_selected_period);
				txtWeek.setTextColor(Color.WHITE);
				txtMonth.setBackgroundResource(0);
				txtMonth.setTextColor(Color.parseColor("#D8F7FF"));
				loadBarChartForWeek();
			}
		});

		txtMonth.setOnClickListener(new View.OnClickListener() {


			public void onClick(View v) {
				txtMonth.setBackgroundResource(R.drawable.migraine_bar_chart_selected_period);
				txtMonth.setTextColor(Color.WHITE);
				txtWeek.setBackgroundResource(0);
				txtWeek.setTextColor(Color.parseColor("#D8F7FF"));
				loadBarChartForMonth();
			}
		});
	}

	private void loadBarChartForWeek()
	{
		String startDate = migraineStartDate;

		calendar = DateConversion.convertStringToCalendar(migraineEndDate, "yyyy-MM-dd");
		// Moves the end one day past the last recorded day, so that day falls inside the measured
		// span.
		calendar.add(Calendar.DATE, 1);
		String endDate = DateConversion.convertCalendarToString(calendar, "yyyy-MM-dd");

		if(weekBarChartBeens==null)
		{
			filterDataForWeek();
		}
		barChartLayout.removeAllViews();

		barChartView = new BarChartView(this,weekBarChartBeens, barItemDiff, startDate, endDate,"MM/dd",getResources().getString(R.string.migraine_day));
		barChartView.invalidate();

		// The scroll view is added after the chart, so it sits on top in the frame and takes the
		// swipes that move the chart.
		barChartLayout.addView(barChartView);

		// Scroll content width is the day count times one slot; for example, 10 days with a
		// barItemDiff of 22 give 10 * 44 = 440 px.
		barChartScrollView = new BarChartScrollView(this,(int) DateConversion.getDateDifference(DateConversion.convertStringToCalendar(startDate, "yyyy-MM-dd"), DateConversion.convertStringToCalendar(endDate, "yyyy-MM-dd")), barItemDiff*2);
		barChartScrollView.setBarChartView(barChartView);

		barChartScrollView.invalidate();
		barChartLayout.addView(barChartScrollView);

	}

	private void filterDataForWeek()
	{

		availableDates = new ArrayList<String>();

		// Lists each distinct day with at least one non-deleted record, oldest first, as
		// yyyy-MM-dd.
		String sqlQuery="SELECT strftime('%Y-%m-%d',date) from add_migraine where LOCAL_DELETE_STATUS=0 and SERVER_DELETE_STATUS=0 group by strftime('%Y-%m-%d',date) order by strftime('%Y-%m-%d',date)";

		Cursor actualDataSet=sqliteDb.rawQuery(sqlQuery, null);
		while(actualDataSet.moveToNext()){
			availableDates.add(actualDataSet.getString(0));
		}

		actualDataSet.close();

		weekBarChartBeens = new ArrayList<BarChartBean>();

		for (String startDate : availableDates) {

			int maxPainLevel=0;
			int count=0;
			// Defaults for a day whose query returns no row: a zero-height bar over a divisor of
			// 1.
			int maxCount=1;

			// The day's total count of non-deleted records with a pain level, used as the bar's
			// full scale.
			String subQry="(select count(pain_level) from add_migraine where LOCAL_DELETE_STATUS=0 and SERVER_DELETE_STATUS=0 and date like ?)";

			// Groups the day's records by pain level with the largest group first, so the first
			// row holds the most frequent level and its size; on a tie, the row SQLite returns
			// first wins.
			String qry="SELECT "+subQry+",COUNT(*)as count,PAIN_LEVEL from ADD_MIGRAINE where date like ?"
					+ " and LOCAL_DELETE_STATUS=0 and SERVER_DELETE_STATUS=0 GROUP BY PAIN_LEVEL ORDER BY count DESC";

			// The yyyy-MM-dd% prefix matches every timestamp on that day; the same value fills
			// both placeholders.
			Cursor c = sqliteDb.rawQuery(qry, new String[] { startDate + "%", startDate + "%" });
			// Example: 2 moderate records and 1 severe record give maxCount 3, count 2 and the
			// moderate level, so the bar is two thirds of full height.
			if (c.moveToFirst()) {
				maxCount = c.getInt(0);
				count = c.getInt(1);
				maxPainLevel = c.getInt(2);
			}
			c.close();
			BarChartBean barCharObject= new BarChartBean();
			barCharObject.setDate(DateConversion.getFormattedDateAsString(startDate, "yyyy-MM-dd"));

			// Stores the localized label that BarChartView compares against to choose a color; any
			// other level leaves the label unset.
			if(maxPainLevel==Migraine_Constants.MILD)
			{
				barCharObject.setPainLevel(getResources().getString(R.string.migraine_mild));
			}else if(maxPainLevel==Migraine_Constants.MODERATE)
			{
				barCharObject.setPainLevel(getResources().getString(R.string.migraine_moderate));
			}else if(maxPainLevel==Migraine_Constants.SEVERE)
			{
				barCharObject.setPainLevel(getResources().getString(R.string.migraine_severe));
			}
			barCharObject.setCount(count);
			barCharObject.setMaxCount(maxCount);

			weekBarChartBeens.add(barCharObject);
		}

	}

	private void loadBarChartForMonth()
	{
		String startDate = migraineStartDate;
		String endDate = migraineEndDate;

		// Snaps the start to the first day of its month, and the end to the first day of the month
		// after the last record, so whole months are covered.
		calendar = DateConversion.convertStringToCalendar(startDate, "yyyy-MM-dd");
		calendar.set(Calendar.DATE, 1);
		startDate = DateConversion.convertCalendarToString(calendar, "yyyy-MM-dd");
		
		calendar = DateConversion.convertStringToCalendar(endDate, "yyyy-MM-dd");
		calendar.set(Calendar.DATE, 1);
		calendar.add(Calendar.MONTH, 1);
		endDate = DateConversion.convertCalendarToString(calendar, "yyyy-MM-dd");

		if(monthBarChartBeens==null)
		{
			filterDataForMonth();
		}
		barChartLayout.removeAllViews();

		// The lowercased month string is what BarChartView checks to step by month with a yyyy-MM
		// key.
		barChartView = new BarChartView(this,monthBarChartBeens, barItemDiff, startDate, endDate,"MM/yy",getResources().getString(R.string.month).toLowerCase());
		barChartView.invalidate();
		barChartLayout.addView(barChartView);

		// Scroll width is the month count between the snapped dates times one slot; here the end
		// date is passed first.
		barChartScrollView = new BarChartScrollView(this,(int) DateConversion.getMonthDifference(DateConversion.convertStringToCalendar(endDate, "yyyy-MM-dd"), DateConversion.convertStringToCalendar(startDate, "yyyy-MM-dd")), barItemDiff*2);
		barChartScrollView.setBarChartView(barChartView);

		barChartScrollView.invalidate();
		barChartLayout.addView(barChartScrollView);

	}

	private void filterDataForMonth()
	{

		availableDates = new ArrayList<String>();

		// Distinct yyyy-MM months with any non-deleted record, oldest first; each string is used
		// unchanged as the bar's date key.
		String sqlQuery="SELECT strftime('%Y-%m',date) from add_migraine where LOCAL_DELETE_STATUS=0 and SERVER_DELETE_STATUS=0 group by strftime('%Y-%m',date) order by strftime('%Y-%m',date)";

		Cursor actualDataSet=sqliteDb.rawQuery(sqlQuery, null);
		while(actualDataSet.moveToNext()){
			availableDates.add(actualDataSet.getString(0));
		}

		actualDataSet.close();

		monthBarChartBeens = new ArrayList<BarChartBean>();

		for (String startDate : availableDates) {

			int maxPainLevel=0;
			int count=0;
			int maxCount=1;

			// Same ranking as the daily query but over a whole month and without a total: the
			// first row gives the most frequent level and its record count.
			String qry="SELECT COUNT(*)as count,PAIN_LEVEL from ADD_MIGRAINE where date like ?"
					+ " and LOCAL_DELETE_STATUS=0 and SERVER_DELETE_STATUS=0 GROUP BY PAIN_LEVEL ORDER BY count DESC";

			Cursor c = sqliteDb.rawQuery(qry, new String[] { startDate + "%" });
			if (c.moveToFirst()) {
				count = c.getInt(0);
				maxPainLevel = c.getInt(1);
			}
			c.close();

			Log.i("Bar Chart Report Activity","maxPainLevel:"+maxPainLevel+" maxCount:"+maxCount+"  Count"+count);

			BarChartBean barCharObject= new BarChartBean();
			barCharObject.setDate(startDate);

			if(maxPainLevel==Migraine_Constants.MILD)
			{
				barCharObject.setPainLevel(getResources().getString(R.string.migraine_mild));
			}else if(maxPainLevel==Migraine_Constants.MODERATE)
			{
				barCharObject.setPainLevel(getResources().getString(R.string.migraine_moderate));
			}else if(maxPainLevel==Migraine_Constants.SEVERE)
			{
				barCharObject.setPainLevel(getResources().getString(R.string.migraine_severe));
			}
			barCharObject.setCount(count);
			calendar = DateConversion.convertStringToCalendar(startDate, "yyyy-MM");
			// The month's scale is its number of days, so in a 30-day month 6 records of the top
			// level fill a fifth of the height.
			barCharObject.setMaxCount(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));

			monthBarChartBeens.add(barCharObject);
		}	

	}


	private void openShareActivity(){
		Intent intent = new Intent(this, GenerateReportActivity.class);
		startActivity(intent);
	}

	private void setStartAndEndDate()
	{

		// MIN and MAX always return one row, which holds NULL when there are no records, so
		// getString yields null rather than the cursor being empty.
		Cursor c = sqliteDb.rawQuery("SELECT STRFTIME('%Y-%m-%d',MIN(DATE)) from ADD_MIGRAINE where LOCAL_DELETE_STATUS=0 and SERVER_DELETE_STATUS=0", null);
		if (c.moveToFirst())
		{
			migraineStartDate = c.getString(0);
		}

		c.close();
		c = sqliteDb.rawQuery("SELECT STRFTIME('%Y-%m-%d',MAX(DATE)) from ADD_MIGRAINE where LOCAL_DELETE_STATUS=0 and SERVER_DELETE_STATUS=0", null);
		if (c.moveToFirst())
		{
			migraineEndDate = c.getString(0);
		}

		c.close();
		// With no records, both bounds fall back to today, so the loaders always get a parsable
		// date.
		if(migraineStartDate==null || migraineEndDate==null)
		{
			calendar = Calendar.getInstance();
			migraineStartDate = DateConversion.convertCalendarToString(calendar, "yyyy-MM-dd");
			migraineEndDate = migraineStartDate;

		}

	}

}
