/*
 * Shows the mood journal and keeps it current. refreshListings queries ADD_MOOD and turns the
 * rows, through readMoods, into beans for one MainScreenAdapter, which is created on the first
 * call and only updated afterwards. Taps, the add item and the delete entry all index the
 * adapter's current list by position; this works because that list holds exactly the rows shown,
 * in the same order. The static registration in Mood_Constants lasts only while this instance
 * lives. A result asking for a refresh reloads the list and starts a tracker sync.
 */
package com.belvarel.medical.tracker.mymood.home;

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
import com.belvarel.medical.tracker.mymood.adapter.MainScreenAdapter;
import com.belvarel.medical.tracker.mymood.bean.TripHistoryBean;
import com.belvarel.medical.tracker.mymood.constants.Mood_Constants;
import com.belvarel.medical.tracker.mymood.home.addmood.AddMoodActivity;
import com.belvarel.medical.tracker.mymood.maps.MappingActivity;
import com.belvarel.medical.tracker.mymood.reports.MainReportsActivity;
import com.belvarel.medical.tracker.mymood.settings.MoodInfoActivity;

import java.util.ArrayList;

/**
 * Lists the moods that are not deleted, newest first. A tap opens the entry for editing, a long
 * press offers delete, and the menu adds an entry or opens the map, the reports and the info page.
 */
public class MainScreenActivity extends BaseActivity {

	private ListView listView;
	private MainScreenAdapter mainScreenAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatTracker.track(this, R.string.track_mood);
		setContentView(R.layout.mymood_mainscreen);
		// AddMoodActivity refreshes this list through the registered screen when it saves.
		Mood_Constants.mainScreenActivity = this;

		listView = (ListView) findViewById(R.id.listView);
		// With no rows the list hides and the emptyText view shows instead.
		listView.setEmptyView(findViewById(R.id.emptyText));
		// Long presses on rows then open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putInt("ACTIVITY_NAME", Constants.REQ_MOOD_EDITACTIVITY);
				// The position indexes the adapter's list, which is in display order, so the id is
				// that of the tapped mood.
				bundle.putInt("MOOD_ID", mainScreenAdapter.getMoodList().get(position).getId());
				startActivityForResult(new Intent(MainScreenActivity.this, AddMoodActivity.class).putExtras(bundle),
						Constants.REQ_MOOD_EDITACTIVITY);
			}
		});
		// Must come after listView is set, since the first refresh attaches the adapter to it.
		refreshListings();
	}

	@Override
	protected void onDestroy() {
		// The registration is cleared only if it still points here; a newer screen may already
		// have replaced it.
		if (Mood_Constants.mainScreenActivity == this) {
			Mood_Constants.mainScreenActivity = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both the add and the edit request end here; any other result code, such as a cancel,
		// leaves the list and the sync untouched.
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
				startActivityForResult(new Intent(this, AddMoodActivity.class)
						.putExtra("ACTIVITY_NAME", Constants.REQ_MOOD_ACTIVITY), Constants.REQ_MOOD_ACTIVITY);
				return true;
			case R.id.menu_item_map:
				startActivity(new Intent(this, MappingActivity.class));
				return true;
			case R.id.menu_item_reports:
				startActivity(new Intent(this, MainReportsActivity.class));
				return true;
			case R.id.menu_item_info:
				startActivity(new Intent(this, MoodInfoActivity.class));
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
		menu.add(Menu.NONE, R.id.menu_item_delete, Menu.NONE, R.string.migraine_delete);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() != R.id.menu_item_delete) {
			return super.onContextItemSelected(item);
		}
		// A list row's context menu info carries the row's position, the same index used into the
		// adapter's list.
		int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
		// Deleting only marks the row: every query leaves out rows with LOCAL_DELETE_STATUS set,
		// and the sync still sees the row.
		ContentValues values = new ContentValues();
		values.put("LOCAL_DELETE_STATUS", 1);
		DBSQLite.getMyDatabase().update("ADD_MOOD", values, "ID=?",
				new String[]{String.valueOf(mainScreenAdapter.getMoodList().get(position).getId())});
		refreshListings();
		return true;
	}

	/** Reloads the list from ADD_MOOD. */
	public void refreshListings() {
		// Both delete flags must be 0 for a row to show.
		ArrayList<TripHistoryBean> moods = readMoods(Constants.getDBConnection(this).select(
				"SELECT * FROM ADD_MOOD WHERE LOCAL_DELETE_STATUS=0 and SERVER_DELETE_STATUS=0 ORDER BY DATE DESC"));
		// The adapter and its binding to the list are made once; later calls hand the new rows to
		// the existing adapter.
		if (mainScreenAdapter == null) {
			mainScreenAdapter = new MainScreenAdapter(this, R.layout.mymood_mainscreen_list_item, moods);
			listView.setAdapter(mainScreenAdapter);
		} else {
			mainScreenAdapter.refreshListings(moods);
		}
	}

	/** Reads every ADD_MOOD row of the cursor into a bean, and closes the cursor. */
	public static ArrayList<TripHistoryBean> readMoods(Cursor cursor) {
		// Reads forward from the cursor's position, so a fresh cursor yields every row. Columns
		// are looked up by name, so the query must return all twelve named columns, as SELECT * on
		// ADD_MOOD does here and in MapListingActivity.
		ArrayList<TripHistoryBean> moods = new ArrayList<TripHistoryBean>();
		while (cursor.moveToNext()) {
			moods.add(new TripHistoryBean(cursor.getInt(cursor.getColumnIndex("ID")),
					cursor.getString(cursor.getColumnIndex("DATE")),
					cursor.getDouble(cursor.getColumnIndex("MAP_LAT")),
					cursor.getDouble(cursor.getColumnIndex("MAP_LONG")),
					cursor.getInt(cursor.getColumnIndex("DEPRESSION_LEVEL")),
					cursor.getInt(cursor.getColumnIndex("ANXIETY_LEVEL")),
					cursor.getInt(cursor.getColumnIndex("ENERGY_LEVEL")),
					cursor.getInt(cursor.getColumnIndex("HOURS_OF_SLEEP")),
					cursor.getInt(cursor.getColumnIndex("EXERCISE_MINUTES")),
					cursor.getString(cursor.getColumnIndex("JOURNAL")),
					cursor.getString(cursor.getColumnIndex("SYMPTOMS")),
					cursor.getString(cursor.getColumnIndex("TRIGGERS"))));
		}
		// The cursor is closed here, so the caller must not use it afterwards.
		cursor.close();
		return moods;
	}
}
