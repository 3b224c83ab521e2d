/*
 * Queries the not-deleted ADD_MIGRAINE rows at the position passed in the extras, reusing
 * readMigraines and MainScreenAdapter from the main list. The list is built once in onCreate and
 * kept in a final local that the tap listener indexes by position. Entries are opened with
 * startActivity and not for a result, so nothing here reloads the list after they return.
 */
package com.belvarel.medical.tracker.mymigraines.maps;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belvarel.app.BaseActivity;
import com.belvarel.medical.R;
import com.belvarel.medical.database.DBSQLite;
import com.belvarel.medical.tracker.mymigraines.adapter.MainScreenAdapter;
import com.belvarel.medical.tracker.mymigraines.bean.MigraineBean;
import com.belvarel.medical.tracker.mymigraines.home.MainScreenActivity;
import com.belvarel.medical.tracker.mymigraines.home.editmigraine.EditMigraineActivity;

import java.util.ArrayList;

/**
 * Lists the migraines reported at one map position (MAP_LAT, MAP_LONG); MAPCOUNT, their count,
 * makes the title. A tap opens the entry.
 */
public class MapListingActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.migraine_mainscreen);
		// The action bar can be null, so the up arrow is enabled only when one exists. Its press
		// is handled in onOptionsItemSelected.
		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		Bundle bundle = getIntent().getExtras();
		// MAPCOUNT is read as a string and prefixed to the title, so a count of "3" shows as 3
		// followed by the label.
		setTitle(bundle.getString("MAPCOUNT") + " " + getString(R.string.migraine_headaches_reported));
		// Both coordinates are bound as their String.valueOf text, and the rows must match both
		// positions, so only entries stored at this position are listed.
		final ArrayList<MigraineBean> migraines = MainScreenActivity.readMigraines(DBSQLite.getMyDatabase().rawQuery(
				"SELECT * FROM ADD_MIGRAINE WHERE MAP_LAT=? AND MAP_LONG=? and LOCAL_DELETE_STATUS=0 and SERVER_DELETE_STATUS=0 ORDER BY DATE DESC",
				new String[]{String.valueOf(bundle.getDouble("MAP_LAT")), String.valueOf(bundle.getDouble("MAP_LONG"))}));
		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(new MainScreenAdapter(this, R.layout.migraine_mainscreen_list, migraines));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(MapListingActivity.this, EditMigraineActivity.class)
						.putExtra("MIGRAINE_ID", migraines.get(position).getId()));
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
