/*
 * Shows the activity levels from R.array.my_activity, with subtitles, as a single-choice list and
 * saves the chosen index. onCreate marks the saved index in the adapter's check array. Each tap
 * marks the tapped row and clears all others. Save or the home button writes the index to
 * WeightPreferences and returns REFRESH_ACTIVITY, which CalorieBudgetActivity uses to refresh its
 * label and calorie figure.
 */
package com.belvarel.medical.tracker.myweight.settings;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.belvarel.app.AxialListActivity;
import com.belvarel.medical.R;
import com.belvarel.medical.tracker.myweight.contants.Weight_Constants;
import com.belvarel.medical.tracker.myweight.preferences.WeightPreferences;

public class ActivitiesActivity extends AxialListActivity {
	
	private WeightPreferences weightPreferences;
	private ActivityAdapter optionListAdapter;
	/**
	 * The selected row index, seeded from preferences; it is stored only when
	 * saveActivitiesAndReturnToCaller runs.
	 */
	private int myActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		final ListView listView = getListView();

		// The footer is added before setAdapter, which older Android versions require for list
		// footers.
		listView.addFooterView(getLayoutInflater().inflate(
				R.layout.weight_activity_layout, null));

		weightPreferences = new WeightPreferences(this);
		myActivity = weightPreferences.getMyActivity();

		Resources resources = getResources();
		final String[] list = resources.getStringArray(R.array.my_activity);
		final String[] list1 = resources
				.getStringArray(R.array.my_activity_sub_title);
		optionListAdapter = new ActivityAdapter(this,
				R.layout.weight_activity_list, list, list1);

		// Marks the saved row; a saved index outside the list's range would throw here.
		optionListAdapter.getCheckPosition()[myActivity] = 1;
		
		listView.setAdapter(optionListAdapter);
		listView.setItemsCanFocus(false);

	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// An unchecked row becomes checked and selected, and the loop then clears every other row,
		// leaving one mark; tapping the already checked row leaves it as it is.
		int flg = optionListAdapter.getCheckPosition()[position];
			if (flg != 1) {
				optionListAdapter.getCheckPosition()[position] =1;
				myActivity = position;
		}
			for(int i = 0; i< optionListAdapter.getCheckPosition().length;i++){
				if(position != i){
					optionListAdapter.getCheckPosition()[i] = 0;
				}
			}
		optionListAdapter.reload();
		super.onListItemClick(l, v, position, id);
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Home and Save both store the choice and close; any other item goes to the base class.
		switch (item.getItemId()) {
		case android.R.id.home:
			saveActivitiesAndReturnToCaller();
			break;
		case R.id.menu_item_save:
			saveActivitiesAndReturnToCaller();
			break;
		default:
			return super.onMenuItemSelected(featureId, item);
		}
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.save_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	private void saveActivitiesAndReturnToCaller() {
		weightPreferences.setMyActivity(myActivity);
		Log.i("ActivitiesActivity", weightPreferences.getMyActivity()+"");
		// CalorieBudgetActivity.onActivityResult acts only on this result code.
		setResult(Weight_Constants.REFRESH_ACTIVITY);
		finish();
	}
	
	
	

	
	
}
