/*
 * Lists cholesterol readings grouped by year and opens the entry screen to add or edit one.
 * loadListViewContent first queries the distinct years in CHOLESTEROL_TRACKER, then queries each
 * year's rows in date order. It turns each row into a TrackerBean and adds each year as a section
 * of a SeparatedListAdapter, with the year as the header. When the entry screen returns
 * RESULT_CHANGED, the list is rebuilt from the database. Request code 1 also starts a tracker
 * sync. The options menu opens a new entry, the graph screen or the info page.
 */
package com.belvarel.medical.tracker.mycholesterol.home;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.belvarel.app.BaseActivity;
import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.stats.StatTracker;
import com.belvarel.medical.tracker.mycholesterol.bean.TrackerBean;
import com.belvarel.medical.tracker.mycholesterol.graph.GraphStatsActivity;
import com.belvarel.medical.tracker.mymigraines.settings.MigraineInfoActivity;
import com.belvarel.medical.utils.DateConversion;
import com.belvarel.medical.utils.UIWarnings;

import java.util.ArrayList;
import java.util.Calendar;

public class MainScreenActivity extends BaseActivity {
	private ListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		StatTracker.track(this, R.string.track_cholesterol);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycholesterol_mainscreen);
		UIWarnings.displayWarningOnDeviceEncryptionStatus(this);
		listView = (ListView) findViewById(R.id.listView);
		// The empty view shows whenever the adapter set later has no items.
		listView.setEmptyView(findViewById(R.id.empty));

		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(final AdapterView<?> a, final View v,
					final int position, final long id) {
				TrackerBean trackerBean = (TrackerBean) a
						.getItemAtPosition(position);
				Bundle extras = new Bundle();
				// If the tapped item is null, the intent carries no TRACKER_ID extra at all.
				if (trackerBean != null) {
					extras.putInt("TRACKER_ID", trackerBean.getTrackerID());
				}
				Intent intent = new Intent(MainScreenActivity.this,
						EntryScreenActivity.class);
				intent.putExtras(extras);
				// Request code 1 tells onActivityResult to reload the list and sync after a
				// change.
				startActivityForResult(intent, 1);
			}

		});

		loadListViewContent();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only RESULT_CHANGED triggers work. Any other result leaves the list as it is.
		if (requestCode == 1 && resultCode == EntryScreenActivity.RESULT_CHANGED) {
			loadListViewContent();
			autoSyncTimer();
		} else if (requestCode == 3 && resultCode == EntryScreenActivity.RESULT_CHANGED) {
			loadListViewContent();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.mycholesterol_mainscreen_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_item_add:
			startEntryActivityForResult();
			break;
		case R.id.menu_item_graph:

			Intent intentGraph = new Intent(this,
					GraphStatsActivity.class);
			startActivity(intentGraph);

			break;
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_item_info:
			StatTracker.track_task(this, R.string.track_cholesterol, R.string.track_info_task);
			Intent intentInfo = new Intent(this,
					MigraineInfoActivity.class).putExtra(Constants.BUNDLE_SELECTION_ID, R.raw.cholesterol);
			startActivity(intentInfo);

			break;
		}
		// Every handled case falls through to the superclass, and its return value is passed on.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Starts a new entry the same way as the add menu item.
	 */
	public void onClick(View v) {
		startEntryActivityForResult();
	}

	private void startEntryActivityForResult() {
		// Passes 0 as TRACKER_ID, where a list tap passes the row's stored id.
		Intent intent = new Intent(this,
				EntryScreenActivity.class)
				.putExtra("TRACKER_ID", 0);
		startActivityForResult(intent, 1);
	}

	/**
	 * Builds a fresh sectioned adapter on each call and replaces the list's current one, so
	 * calling it again after any change shows the current table.
	 */
	private void loadListViewContent() {
		SeparatedListAdapter statsList = new SeparatedListAdapter(this);
		MainScreenListingAdapter mainScreenListingAdapter;
		ArrayList<TrackerBean> trackerBeanList;
		trackerBeanList = new ArrayList<TrackerBean>();
		Cursor cursorYear = Constants
				.getDBConnection(this)
				.select("SELECT STRFTIME(\"%Y\", DATE) FROM CHOLESTEROL_TRACKER GROUP BY STRFTIME(\"%Y\", DATE)");

		// Without any year rows, an empty listing adapter is set first. The empty statsList set at
		// the end then replaces it.
		if (cursorYear.getCount() > 0) {
			listView.setVisibility(View.VISIBLE);
		} else {
			mainScreenListingAdapter = new MainScreenListingAdapter(this,
					R.layout.mycholesterol_mainscreen_list, trackerBeanList);
			listView.setAdapter(mainScreenListingAdapter);
		}

		while (cursorYear.moveToNext()) {
			int trackerID;
			int totalValue;
			int ldlValue;
			int hdlValue;
			int triValue;
			Calendar date;
			String comment;
			String tempDate;
			tempDate = cursorYear.getString(0);
			// Each year gets its own list, so no section shares rows with another.
			trackerBeanList = new ArrayList<TrackerBean>();

			// The doubled %% makes String.format emit a literal %Y for SQLite. A year string of
			// 2015 yields WHERE STRFTIME("%Y", DATE) = '2015' ORDER BY DATE.
			Cursor curTrackerInfoCursor = Constants
					.getDBConnection(this)
					.select(String
							.format("SELECT * FROM CHOLESTEROL_TRACKER WHERE STRFTIME(\"%%Y\", DATE) = '%s' ORDER BY DATE",
									tempDate));
			if (curTrackerInfoCursor.getCount() > 0) {
				while (curTrackerInfoCursor.moveToNext()) {
					trackerID = curTrackerInfoCursor.getInt(curTrackerInfoCursor
							.getColumnIndex("ID"));
					// DATE is read with yyyy-MM-dd, so any time part in the stored value is not
					// used.
					date = DateConversion.convertStringToCalendar(
							curTrackerInfoCursor.getString(curTrackerInfoCursor
									.getColumnIndex("DATE")), "yyyy-MM-dd");
					totalValue = curTrackerInfoCursor
							.getInt(curTrackerInfoCursor
									.getColumnIndex("TOTAL"));
					ldlValue = curTrackerInfoCursor.getInt(curTrackerInfoCursor
							.getColumnIndex("LDL"));
					hdlValue = curTrackerInfoCursor.getInt(curTrackerInfoCursor
							.getColumnIndex("HDL"));

					triValue = curTrackerInfoCursor.getInt(curTrackerInfoCursor
							.getColumnIndex("TRI"));
					comment = curTrackerInfoCursor
							.getString(curTrackerInfoCursor
									.getColumnIndex("COMMENTS"));

					trackerBeanList.add(new TrackerBean(trackerID,
							totalValue, ldlValue, hdlValue, triValue, comment, date));
				}
			}
			// Each per-year cursor is closed before the next year is queried.
			curTrackerInfoCursor.close();
			mainScreenListingAdapter = new MainScreenListingAdapter(this,
					R.layout.mycholesterol_mainscreen_list, trackerBeanList);
			// The section header is the year text exactly as the first query returned it.
			statsList.addSection(cursorYear.getString(0), mainScreenListingAdapter);
		}
		cursorYear.close();
		// Set last, so the sectioned adapter always ends up on the list.
		listView.setAdapter(statsList);
	}

	private void autoSyncTimer() {
		// Runs the sync right away on each call. No timer is set here.
		Constants.getTrackerAutoSync(this).syncTrackers();
	}
}
