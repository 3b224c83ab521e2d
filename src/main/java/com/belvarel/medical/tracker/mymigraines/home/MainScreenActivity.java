/*
 * Reads the rows of ADD_MIGRAINE with both delete flags at 0 into MigraineBean objects through
 * readMigraines, and shows them in a MainScreenAdapter that is created on the first load and
 * refreshed on later ones. Taps and long presses find their row ID at the list position in the
 * adapter's bean list. While it is alive, the activity registers itself in
 * Migraine_Constants.mainScreenActivity and clears that on destroy. A refresh result from any
 * started screen reloads the list and then starts a tracker sync. readMigraines is static and also
 * serves the map listing screen.
 */
package com.belvarel.medical.tracker.mymigraines.home;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belvarel.app.BaseActivity;
import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.database.DBSQLite;
import com.belvarel.medical.stats.StatTracker;
import com.belvarel.medical.tracker.mymigraines.Migraine_Constants;
import com.belvarel.medical.tracker.mymigraines.adapter.MainScreenAdapter;
import com.belvarel.medical.tracker.mymigraines.bean.MigraineBean;
import com.belvarel.medical.tracker.mymigraines.home.addmigraine.AddMigraineActivity;
import com.belvarel.medical.tracker.mymigraines.home.editmigraine.EditMigraineActivity;
import com.belvarel.medical.tracker.mymigraines.maps.MappingActivity;
import com.belvarel.medical.tracker.mymigraines.reports.MainReportsActivity;
import com.belvarel.medical.tracker.mymigraines.settings.MigraineInfoActivity;
import com.belvarel.medical.utils.DateConversion;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Lists the migraines that are not deleted, newest first. A tap opens the entry with its map, a
 * long press offers delete, and the menu adds an entry or opens the map, the reports and the info
 * page.
 */
public class MainScreenActivity extends BaseActivity {

	private ListView listView;
	/**
	 * Null until the first refreshListings call creates it; later calls only hand it new data.
	 */
	private MainScreenAdapter mainScreenAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatTracker.track(this, R.string.track_migraine);
		setContentView(R.layout.migraine_mainscreen);
		// AddMigraineActivity refreshes this list through the registered screen when it saves.
		Migraine_Constants.mainScreenActivity = this;

		listView = (ListView) findViewById(R.id.listView);
		listView.setEmptyView(findViewById(R.id.emptyText));
		// Long presses on the list then open onCreateContextMenu.
		registerForContextMenu(listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MainScreenActivity.this, EditMigraineActivity.class);
				// The row ID comes from the adapter's bean list at the tapped position.
				intent.putExtra("MIGRAINE_ID", mainScreenAdapter.getmigraineBeanList().get(position).getId());
				startActivityForResult(intent, Constants.REQ_MIGRAINE_EDITACTIVITY);
			}
		});
		// Must run after listView is set, because the first load attaches the new adapter to it.
		refreshListings();
	}

	@Override
	protected void onDestroy() {
		// Only clears the registration if it still points to this instance, so a newer screen that
		// registered later is left in place.
		if (Migraine_Constants.mainScreenActivity == this) {
			Migraine_Constants.mainScreenActivity = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked, not the request code, so both the add and edit screens
		// trigger the reload when they return it.
		if (resultCode == Constants.RESULT_CODE_REFRESH_ACTIVITY) {
			refreshListings();
			Constants.getTrackerAutoSync(this).syncTrackers();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.mymigraine_mainscreen_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_item_add:
				// Both extras come from the same Calendar, so the date and time passed to the add
				// screen agree.
				Calendar now = Calendar.getInstance();
				Bundle bundle = new Bundle();
				bundle.putInt("ACTIVITY_NAME", Constants.REQ_MIGRAINE_ACTIVITY);
				bundle.putString("SELECTED_DATE", DateConversion.convertCalendarToString(now, "EEEE, MMMM d, yyyy"));
				bundle.putString("CURRENT_TIME", DateConversion.convertCalendarToString(now, "h:mmaaa"));
				startActivityForResult(new Intent(this, AddMigraineActivity.class).putExtras(bundle),
						Constants.REQ_MIGRAINE_ACTIVITY);
				return true;
			case R.id.menu_item_map:
				startActivity(new Intent(this, MappingActivity.class));
				return true;
			case R.id.menu_item_reports:
				startActivity(new Intent(this, MainReportsActivity.class));
				return true;
			case R.id.menu_item_info:
				startActivity(new Intent(this, MigraineInfoActivity.class)
						.putExtra(Constants.BUNDLE_SELECTION_ID, R.raw.migraine));
				return true;
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The delete entry is the only item this menu adds.
		menu.add(Menu.NONE, R.id.menu_item_delete, Menu.NONE, R.string.migraine_delete);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() != R.id.menu_item_delete) {
			return super.onContextItemSelected(item);
		}
		// The cast holds because the context menu is registered on the ListView, whose long
		// presses carry AdapterContextMenuInfo with the list position.
		int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
		// Deleting only marks the row: every query leaves out rows with LOCAL_DELETE_STATUS set,
		// and the sync still sees the row.
		ContentValues values = new ContentValues();
		values.put("LOCAL_DELETE_STATUS", 1);
		DBSQLite.getMyDatabase().update(Migraine_Constants.ADD_MIGRAINE_TABLE, values, "ID=?",
				new String[]{String.valueOf(mainScreenAdapter.getmigraineBeanList().get(position).getId())});
		refreshListings();
		return true;
	}

	/** Reloads the list from ADD_MIGRAINE. */
	public void refreshListings() {
		// DATE is text in the form "yyyy-MM-dd HH:mm:ss", so sorting the strings in descending
		// order puts the newest first.
		ArrayList<MigraineBean> migraines = readMigraines(Constants.getDBConnection(this).select(
				"SELECT * FROM ADD_MIGRAINE WHERE LOCAL_DELETE_STATUS=0 and SERVER_DELETE_STATUS=0 ORDER BY DATE DESC"));
		// Created once and set on the list; after that the same adapter gets the new list so the
		// ListView keeps it.
		if (mainScreenAdapter == null) {
			mainScreenAdapter = new MainScreenAdapter(this, R.layout.migraine_mainscreen_list, migraines);
			listView.setAdapter(mainScreenAdapter);
		} else {
			mainScreenAdapter.refreshListings(migraines);
		}
	}

	/** Reads every ADD_MIGRAINE row of the cursor into a bean, and closes the cursor. */
	public static ArrayList<MigraineBean> readMigraines(Cursor cursor) {
		// Takes over the cursor and closes it, so callers must not use it afterwards. An empty
		// cursor gives an empty list.
		ArrayList<MigraineBean> migraines = new ArrayList<MigraineBean>();
		// The cursor starts before the first row, so moveToNext visits every row once.
		while (cursor.moveToNext()) {
			migraines.add(new MigraineBean(cursor.getInt(cursor.getColumnIndex("ID")),
					cursor.getString(cursor.getColumnIndex("DATE")),
					cursor.getDouble(cursor.getColumnIndex("MAP_LAT")),
					cursor.getDouble(cursor.getColumnIndex("MAP_LONG")),
					cursor.getInt(cursor.getColumnIndex("STRESS_LEVEL")),
					cursor.getInt(cursor.getColumnIndex("PAIN_LEVEL")),
					cursor.getString(cursor.getColumnIndex("PAIN_LOCATION")),
					cursor.getString(cursor.getColumnIndex("DURATION")),
					cursor.getString(cursor.getColumnIndex("SYMPTOMS")),
					cursor.getString(cursor.getColumnIndex("TRIGGERS"))));
		}
		cursor.close();
		return migraines;
	}
}
