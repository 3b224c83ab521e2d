package com.belvarel.medical.tracker.mymood.reports;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belvarel.app.BaseActivity;
import com.belvarel.medical.R;
import com.belvarel.medical.stats.StatTracker;
import com.belvarel.medical.tracker.mymood.adapter.MainReportsListAdapter;
import com.belvarel.medical.tracker.mymood.reports.barchart.BarChartReportActivity;
import com.belvarel.medical.tracker.mymood.reports.generatereport.GenerateReportActivity;
import com.belvarel.medical.tracker.mymood.reports.piechart.PieChartReportActivity;

/**
 * This activity class implements the main reports activity.A list of reports
 * are shown in this activity.These are the following reports:
 * 
 * Depression Levels
 * Anxiety Levels
 * Sleep
 * Energy Levels
 * Exercise
 * Symptoms
 * Triggers
 */
public class MainReportsActivity extends BaseActivity {

	// private members
	private ListView listMainReports;
	/**
	 * Localized report names. Their array positions decide which chart each row opens.
	 */
	private String[] reportNames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatTracker.track_task(this, R.string.track_mood, R.string.track_reports_task);
		setContentView(R.layout.mymood_main_reports);
		// init must run first, because setupDefaults and setupEvents use reportNames and
		// listMainReports.
		init();
		setupDefaults();
		setupEvents();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.mymigraine_share_menu, menu); // Inflate menu
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle menu item
		if (item.getItemId() == R.id.menu_item_share) {
			// The share item opens GenerateReportActivity; the item still goes to the base class
			// afterwards.
			openShareActivity();
		}
		return super.onOptionsItemSelected(item);
	}

	/** Initialize the components. */
	private void init() {
		// Keep this order: setupEvents picks the chart by position, so indexes 2 and 4 must stay
		// sleep and exercise.
		reportNames = new String[] { getString(R.string.mymood_depression_levels), 
				getString(R.string.mymood_anxiety_levels),
				getString(R.string.mymood_sleep), 
				getString(R.string.mymood_energy_levels), 
				getString(R.string.mymood_exercise),
				getString(R.string.mymood_symptoms),
				getString(R.string.mymood_triggers) };
		listMainReports = (ListView) findViewById(R.id.listview_mymood_mainreports);
	}

	/** Sets up the default values. */
	private void setupDefaults() {
		MainReportsListAdapter mainReportsAdapter = new MainReportsListAdapter(this,reportNames);
		listMainReports.setAdapter(mainReportsAdapter);
	}

	/** Sets up the click events on the listview. */
	private void setupEvents() {
		listMainReports.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View v,
					int pos, long id) {
				Intent reportsActivityIntent;
				// Opening bar chart for only sleep and exercise.Rest all will 
				// open pie chart activity.
				if(pos == 2 || pos == 4){
					reportsActivityIntent = new Intent(MainReportsActivity.this,BarChartReportActivity.class);
					// REPORT_TYPE carries the localized display name rather than a fixed key, for
					// either chart.
					reportsActivityIntent.putExtra("REPORT_TYPE", reportNames[pos]);
				}else{
					reportsActivityIntent = new Intent(MainReportsActivity.this,PieChartReportActivity.class);
					reportsActivityIntent.putExtra("REPORT_TYPE", reportNames[pos]);
				}
				startActivity(reportsActivityIntent);
			}
		});
	}

	private void openShareActivity() {
		Intent reportGeneratorIntent = new Intent(MainReportsActivity.this,GenerateReportActivity.class);
		startActivity(reportGeneratorIntent);
	}
}
