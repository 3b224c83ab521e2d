/*
 * Shows the menu screen for migraine reports: each of four tiles opens a chart screen, and a share
 * menu item opens the report generator. onCreate logs a stat, sets the layout, looks up the tiles
 * and then attaches their click listeners, so the lookup has to come first. Pressing back removes
 * four chart image files from the external storage root before the normal back handling runs.
 */
package com.belvarel.medical.tracker.mymigraines.reports;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.belvarel.app.BaseActivity;
import com.belvarel.medical.R;
import com.belvarel.medical.stats.StatTracker;
import com.belvarel.medical.tracker.mymigraines.reports.barchart.BarChartReportActivity;
import com.belvarel.medical.tracker.mymigraines.reports.generatereport.GenerateReportActivity;
import com.belvarel.medical.tracker.mymigraines.reports.piechart.PieChartReportActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Displays the main MyMigraines Reports options.
 */ 
public class MainReportsActivity extends BaseActivity {
	
	private Intent intent;
	private View locationOfPain;
	private View symptoms;
	private View severityOverTime;
	private View commonTriggers;
	

    @Override 
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records the opening of the reports task with StatTracker before the layout is set.
        StatTracker.track_task(this,R.string.track_migraine, R.string.track_reports_task);
        setContentView(R.layout.migraine_main_reports);
        init();
        setupDefaults();
        setupEvents();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if(keyCode == KeyEvent.KEYCODE_BACK){
     		// Only the back key triggers the cleanup, and the key is still passed to the
     		// superclass, whose result is returned.
     		deleteUris();
    	}
    	return super.onKeyDown(keyCode, event);
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.mymigraine_share_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Other menu items fall through to the superclass unchanged.
		if (item.getItemId() == R.id.menu_item_share) {
			openShareActivity();
		}
		return super.onOptionsItemSelected(item);
	}
    
	/**
	 * Must run before setupEvents, which calls setOnClickListener on each of these views.
	 */
	private void init() {
		locationOfPain = findViewById(R.id.mainReport_locationOfPain);
		symptoms = findViewById(R.id.mainReport_symptoms);
		severityOverTime = findViewById(R.id.mainReport_severity_overtime);
		commonTriggers = findViewById(R.id.mainReport_common_triggers);
	}

	private void setupDefaults() {
 
	}

	private void setupEvents() {
		// Three tiles open the same pie chart screen and differ only in the REPORT_TYPE extra, a
		// string resolved from resources at click time.
		locationOfPain.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intent= new Intent (MainReportsActivity.this,PieChartReportActivity.class);
				intent.putExtra("REPORT_TYPE", getString(R.string.migraine_locationof_pain));
				startActivity(intent);
			}
		});
		symptoms.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent= new Intent (MainReportsActivity.this,PieChartReportActivity.class);
				intent.putExtra("REPORT_TYPE", getString(R.string.symptoms));
				startActivity(intent);
			}
		});
		commonTriggers.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent= new Intent (MainReportsActivity.this,PieChartReportActivity.class);
				intent.putExtra("REPORT_TYPE", getString(R.string.migraine_common_triggers));
				startActivity(intent);
			}
		});
		
		severityOverTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Severity over time uses the bar chart screen and passes no extra.
				intent= new Intent (MainReportsActivity.this,BarChartReportActivity.class);
				startActivity(intent);
			}
		});
	}
	
	private void openShareActivity() {
		Intent intent = new Intent(this, GenerateReportActivity.class);
		startActivity(intent);
	}
	
	/** Deletes the report images stored in external storage. */
	private void deleteUris() {
		// The file names are fixed, so only these four files directly in the storage root are
		// removed.
		ArrayList<String> uriarray = new ArrayList<String>();
		uriarray.add("Location-of-pain.png");
		uriarray.add("Symptoms.png");
		uriarray.add("Severity-over-Time.png");
		uriarray.add("Common-Triggers.png");
		
		for (String imageCaptureFileName : uriarray) {
			File f = new File(Environment.getExternalStorageDirectory(),
					imageCaptureFileName.toString());

			// Missing files are skipped, and the result of delete is not checked, so a file that
			// fails to delete stays in place with no error raised.
			if (f.exists())
				f.delete();
		}
	}
}
