/*
 * Takes a position and a count from its extras and reads the matching ADD_MOOD rows through
 * MainScreenActivity.readMoods, which also closes the cursor. The rows are shown with the same
 * list adapter as the main screen. The list is read once in onCreate and is not reloaded when an
 * edit returns.
 */
package com.belvarel.medical.tracker.mymood.maps;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belvarel.app.BaseActivity;
import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.database.DBSQLite;
import com.belvarel.medical.tracker.mymood.adapter.MainScreenAdapter;
import com.belvarel.medical.tracker.mymood.bean.TripHistoryBean;
import com.belvarel.medical.tracker.mymood.home.MainScreenActivity;
import com.belvarel.medical.tracker.mymood.home.addmood.AddMoodActivity;

import java.util.ArrayList;

/**
 * Lists the moods reported at one map position (MAP_LAT, MAP_LONG); MAPCOUNT, their count, makes
 * the title. A tap opens the entry for editing.
 */
public class MapListingActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mymood_mainscreen);
		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		Bundle bundle = getIntent().getExtras();
		setTitle(bundle.getString("MAPCOUNT") + " " + getString(R.string.mymood_moods_reported));
		// The coordinates go in as query arguments in their Java text form. Both delete flags must
		// be 0, so only visible moods at that exact position appear.
		final ArrayList<TripHistoryBean> moods = MainScreenActivity.readMoods(DBSQLite.getMyDatabase().rawQuery(
				"SELECT * FROM ADD_MOOD WHERE MAP_LAT=? AND MAP_LONG=? and LOCAL_DELETE_STATUS=0 and SERVER_DELETE_STATUS=0 ORDER BY DATE DESC",
				new String[]{String.valueOf(bundle.getDouble("MAP_LAT")), String.valueOf(bundle.getDouble("MAP_LONG"))}));
		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(new MainScreenAdapter(this, R.layout.mymood_mainscreen_list_item, moods));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle edit = new Bundle();
				edit.putInt("ACTIVITY_NAME", Constants.REQ_MOOD_EDITACTIVITY);
				// moods is final so the listener can use it; the position indexes the same list
				// the adapter shows.
				edit.putInt("MOOD_ID", moods.get(position).getId());
				// The editor is started without a result request, so this list stays as it was
				// after an edit.
				startActivity(new Intent(MapListingActivity.this, AddMoodActivity.class).putExtras(edit));
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up button enabled in onCreate closes the screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
