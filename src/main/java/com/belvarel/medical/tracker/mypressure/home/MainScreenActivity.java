/*
 * Main list of blood pressure readings. Rows are read from the PRESSURE_TRACKER table, newest
 * first, into a MainScreenListingAdapter. Taps, the empty view and the options menu open the
 * entry, share, graph and settings screens. A returned REFRESH_ACTIVITY result reloads the list,
 * and when that result comes from the entry screen, tracker auto sync also runs. A long press
 * stores the pressed row in trackerBean and currentPosition, which the context menu's delete
 * action then removes from both the adapter and the database. On first launch, setupPreferences
 * writes the start dates and the settings flag.
 */
package com.belvarel.medical.tracker.mypressure.home;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belvarel.app.AxialListActivity;
import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.stats.StatTracker;
import com.belvarel.medical.tracker.mypressure.contants.Pressure_Constants;
import com.belvarel.medical.tracker.mypressure.modal.TrackerBean;
import com.belvarel.medical.tracker.mypressure.settings.info.InfoActivity;
import com.belvarel.medical.tracker.mypressure.utils.EmailComposerView;
import com.belvarel.medical.tracker.mypressure.viewprogress.ViewProgressActivity;
import com.belvarel.medical.utils.DateConversion;
import com.belvarel.medical.utils.UIWarnings;

import java.util.ArrayList;
import java.util.Calendar;

public class MainScreenActivity extends AxialListActivity {

	private ListView listView;
	private MainScreenListingAdapter mainScreenListingAdapter;
	private Calendar selectedDate;

	private EmailComposerView emailComposerView;
	private TrackerBean trackerBean;
	/**
	 * Together with trackerBean, this holds the row last long-pressed; the long-click listener
	 * writes both and onContextItemSelected reads them.
	 */
	private int currentPosition;

	/**
	 * Public static flag shared across the process; this file only ever sets it to true, when the
	 * graph menu item is chosen.
	 */
	public static boolean isMenuPressed = false;

	@Override
	public void onCreate(Bundle android) {
		super.onCreate(android);
		// Track Blood Pressure as a Stat, now that the module has loaded.
		StatTracker.track(this, R.string.track_blood_pressure);
		setContentView(R.layout.pressure_mainscreen);

		UIWarnings.displayWarningOnDeviceEncryptionStatus(this);

		setupPreferences();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result code, including a cancel, leaves the list untouched. The settings
		// screen is opened with request code REFRESH_ACTIVITY, so a refresh from settings reloads
		// the list without syncing.
		if (Pressure_Constants.REFRESH_ACTIVITY == resultCode) {
			refreshDateSelectorView();
			// Auto Sync for tracker

			if (requestCode == Pressure_Constants.REQ_PRESSURE_ENTRY_ACTIVITY) {

				autoSyncTimer();

			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.tracker_menu_withadd, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_item_add:
				openAddPressureReading();

				return true;

			case R.id.menu_item_share:
				openShareView();
				return true;

			case R.id.menu_item_graph:

				isMenuPressed = true;

				openViewProgressPage();
				return true;

			case R.id.menu_item_settings:

				openSettingsPage();
				return true;

			default:
				// Returning false lets the framework go on with its default handling of ids not
				// listed here.
				return false;
		}

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.pressure_action);
		// The item id is the list view's id, so the selection is later recognised by its title
		// text instead.
		menu.add(Menu.NONE, v.getId(), Menu.NONE,
				R.string.pressure_delete);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// Compares against the localised delete string, so this must stay the same resource that
		// the menu was built with.
		if (TextUtils.equals(item.getTitle(), getResources().getString(
				R.string.pressure_delete))) {

			ArrayList<TrackerBean> arrayList = mainScreenListingAdapter
					.getTrackerBeanList();
			// getTrackerBeanList returns the adapter's own list, so removing from it and
			// refreshing updates the screen before the database row is deleted.
			arrayList.remove(currentPosition);
			mainScreenListingAdapter.refreshListings(arrayList);

			// Deletes by the ID of the bean captured at long press, not by list position.
			String query = "DELETE FROM PRESSURE_TRACKER WHERE ID="
					+ trackerBean.getTrackerID();

			Constants.getDBConnection(this).executeQuery(query);

			// Reloads from the database, which replaces the in-memory removal with the stored
			// rows.
			refreshDateSelectorView();

			// Calling Auto Sync after tracker delete operation
			autoSyncTimer();

			return true;
		} else {
			return false;
		}

	}

	/**
	 * @Description:Method prepares user settings defaults for Pressure tracker
	 * @Return: void
	 */
	private void setupPreferences() {
		SharedPreferences mPreferences = getSharedPreferences(
				Pressure_Constants.SHARED_PREFERENCE, MODE_PRIVATE);
		boolean isSetSettings = mPreferences.getBoolean(
				Pressure_Constants.SHARED_PREFERENCE_IS_SET_SETTINGS, false);

		// The flag defaults to false, so this block runs until the flag has been stored as true.
		if (!isSetSettings) {
			SharedPreferences.Editor editor = mPreferences.edit();
			String displayDate = DateConversion.convertCalendarToString(
					Calendar.getInstance(), "MMM. dd yyyy");
			editor.putString(Pressure_Constants.SHARED_PREFERENCE_START_DATE,
					displayDate);

			editor.commit();

			// The first edit stored only the start date, so on a first launch this re-read is
			// still false and the inner block runs.
			isSetSettings = mPreferences
					.getBoolean(
							Pressure_Constants.SHARED_PREFERENCE_IS_SET_SETTINGS,
							false);

			if (!isSetSettings) {

				// Application start date is January 1 of the year 30 years back, keeping the
				// current time of day; a current year Y gives January 1 of Y−30.
				Calendar currentDate = Calendar.getInstance();
				currentDate.add(Calendar.YEAR, -30);
				currentDate.set(Calendar.MONTH, 0);
				currentDate.set(Calendar.DAY_OF_MONTH, 1);

				editor = mPreferences.edit();
				// Storing the flag together with the application start date makes later launches
				// skip this whole block.
				editor.putBoolean(
						Pressure_Constants.SHARED_PREFERENCE_IS_SET_SETTINGS,
						true);
				editor.putString(
						Pressure_Constants.SHARED_PREFERENCE_APPLICATION_START_DATE,
						DateConversion.convertCalendarToString(currentDate));
				editor.commit();
			}
		}

		listView = (ListView) findViewById(android.R.id.list);
		View emptyView = findViewById(android.R.id.empty);

		// Tapping the empty view shown for an empty list opens a new reading, the same as the add
		// menu item.
		emptyView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openAddPressureReading();
			}
		});

		selectedDate = Calendar.getInstance();
		emailComposerView = new EmailComposerView(this);
		registerForContextMenu(listView);

		setupEvents();
		// Null loads every record, not just one day's.
		fetchSelectedDateRecords(null);
	}

	private void openAddPressureReading() {
		startActivityForResult(
				new Intent(MainScreenActivity.this, PressureEntryActivity.class)
						.putExtra(Pressure_Constants.BUNDLE_IDENTIFIER_TRACKER_ID, 0),
				Pressure_Constants.REQ_PRESSURE_ENTRY_ACTIVITY);
	}

	private void setupEvents() {

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {

				Bundle bundle = new Bundle();
				// Adapter rows carry a ViewHolder as their tag, so only a view tagged "FOOTER"
				// takes the new-entry id 0.
				if (view.getTag().equals("FOOTER")) {
					bundle.putInt(
							Pressure_Constants.BUNDLE_IDENTIFIER_TRACKER_ID, 0);
				} else {
					bundle.putInt(
							Pressure_Constants.BUNDLE_IDENTIFIER_TRACKER_ID,
							mainScreenListingAdapter.getTrackerBeanList()
									.get(position).getTrackerID());
				}
				bundle.putString(
						Pressure_Constants.BUNDLE_IDENTIFIER_SELECTED_DATE,
						DateConversion.convertCalendarToString(selectedDate));
				Intent intent = new Intent(MainScreenActivity.this,
						PressureEntryActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent,
						Pressure_Constants.REQ_PRESSURE_ENTRY_ACTIVITY);

			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view,
					int position, long id) {

				// The list has no header row, so the position indexes the adapter list as in
				// onItemClick. Rows outside the list throw, so true consumes the press and no
				// context menu opens. false lets the menu open.
				try {
					trackerBean = mainScreenListingAdapter.getTrackerBeanList()
							.get(position);
					currentPosition = position;

					return false;
				} catch (IndexOutOfBoundsException e) {
					return true;
				}

			}
		});

	}

	private void openViewProgressPage() {
		Intent i = new Intent(MainScreenActivity.this,
				ViewProgressActivity.class);
		startActivity(i);
	}

	private void openSettingsPage() {
		Intent infoIntent = new Intent(MainScreenActivity.this,
				InfoActivity.class);
		startActivityForResult(infoIntent, Pressure_Constants.REFRESH_ACTIVITY);
	}

	private void openShareView() {
		StatTracker.track_task(this, R.string.track_blood_pressure,
				R.string.track_email_reports_task);
		emailComposerView.showMyEmail();
	}

	private void fetchSelectedDateRecords(String date) {

		String sqlQuery = "SELECT * FROM PRESSURE_TRACKER ORDER BY DATE DESC";

		if (date != null) {
			// date must be in yyyy-MM-dd form to match STRFTIME's output; the value is
			// concatenated straight into the SQL text.
			sqlQuery = "SELECT * FROM PRESSURE_TRACKER WHERE STRFTIME('%Y-%m-%d',DATE) = '"
					+ date + "'"
					+ " ORDER BY DATE DESC";
		}

		Cursor trackerResultSet = Constants.getDBConnection(this).select(sqlQuery);
		ArrayList<TrackerBean> trackerBeanList = new ArrayList<TrackerBean>();

		Log.d("MainScreenActivity",
				"trackerResultSet Count : " + trackerResultSet.getCount());

		// With zero rows the loop is skipped and the adapter receives an empty list, so the empty
		// view shows.
		if (trackerResultSet.getCount() > 0) {

			while (trackerResultSet.moveToNext()) {
				int trackerID = trackerResultSet
						.getInt(trackerResultSet
								.getColumnIndex("ID"));

				int systolic = trackerResultSet
						.getInt(trackerResultSet
								.getColumnIndex("SYSTOLIC"));

				int diastolic = trackerResultSet
						.getInt(trackerResultSet
								.getColumnIndex("DIASTOLIC"));

				int pulse = trackerResultSet
						.getInt(trackerResultSet
								.getColumnIndex("PULSE"));

				String comment = trackerResultSet
						.getString(trackerResultSet
								.getColumnIndex("COMMENTS"));

				// The DATE column is parsed with the pattern yyyy-MM-dd HH:mm:ss.
				Calendar calendar = DateConversion
						.convertStringToCalendar(
								trackerResultSet
										.getString(trackerResultSet
												.getColumnIndex("DATE")),
								"yyyy-MM-dd HH:mm:ss");

				TrackerBean trackerBean = new TrackerBean(trackerID, systolic,
						diastolic, pulse, comment, calendar);

				trackerBeanList.add(trackerBean);
			}
		}

		// Closed only after every row has been copied into beans.
		trackerResultSet.close();

		// The first call creates the adapter and attaches it to the list. Later calls clear the
		// list the adapter currently holds, then hand it the new list.
		if (mainScreenListingAdapter == null) {
			mainScreenListingAdapter = new MainScreenListingAdapter(this,
					R.layout.pressure_mainscreen_list, trackerBeanList);
			listView.setAdapter(mainScreenListingAdapter);
		} else {
			mainScreenListingAdapter.clearListData();
			mainScreenListingAdapter.refreshListings(trackerBeanList);
		}
	}

	private void refreshDateSelectorView() {
		fetchSelectedDateRecords(null);
	}

	private void autoSyncTimer() {
		// Syncing is delegated to the shared tracker auto sync object from Constants.
		Constants.getTrackerAutoSync(this).syncTrackers();
	}
}
