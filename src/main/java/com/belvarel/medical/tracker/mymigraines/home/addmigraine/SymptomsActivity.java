/*
 * Lets the user pick migraine symptoms from a list read from the MIGRAINE_SYMPTOMS table and hands
 * the picks back to the caller as one "##"-joined string. onCreate copies earlier picks from the
 * "SYMPTOMS" extra into the adapter's selection set before loadListViewContents fills mSymptoms,
 * so they show as checked on the first draw. The add menu item opens AddSymptomsTriggerActivity,
 * and when it returns the refresh code the list is reloaded while the selection set, held by the
 * adapter, stays as it was. The back key and the home button both end through
 * setSymptomsResultAndFinish, which rebuilds the string from the rows in list order.
 */
package com.belvarel.medical.tracker.mymigraines.home.addmigraine;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;

import com.belvarel.app.BaseActivity;
import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.tracker.mymigraines.adapter.SymptomsAdapter;
import com.belvarel.medical.tracker.mymigraines.bean.SymptomsBean;

import java.util.ArrayList;

public class SymptomsActivity extends BaseActivity implements SymptomsAdapter.OnListSelectionChange {
	private static final String SYMPTOM_TRIGGER_NONE = "None";
	/**
	 * Backing list shared with the adapter; it is cleared and refilled in place so the adapter
	 * keeps working on the same reference.
	 */
	private ArrayList<SymptomsBean> mSymptoms = new ArrayList<SymptomsBean>();
	private ListView mListView;
	private SymptomsAdapter mSymptomsAdapter;

	@Override
    public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.migraine_symptoms);
		mListView = (ListView)findViewById(R.id.listView);

		Bundle bundle = getIntent().getExtras();
		String selectedItems = "";
		if (bundle != null) {
			// May be null when the caller sent no "SYMPTOMS" extra; the check below covers that as
			// well as the empty string.
			selectedItems = bundle.getString("SYMPTOMS");
		}

		mSymptomsAdapter = new SymptomsAdapter(this, R.layout.migraine_symptoms_list, mSymptoms);
		mSymptomsAdapter.setOnListSelectionChange(this);
		mListView.setAdapter(mSymptomsAdapter);

		if (selectedItems != null && selectedItems.length() > 0) {
			// For example "Aura##Nausea" splits into two items, giving a title of "2 " followed by
			// the symptoms string.
			String[] splitItems = selectedItems.split("##");
			setTitle(splitItems.length + " " + getResources().getString(R.string.symptoms));

			for (String item : splitItems) {
				// Selections are added before any rows exist and are matched to rows only when the
				// result is built, by each bean's getSymptoms value.
				mSymptomsAdapter.getSelections().add(item);
			}
		} else {
			setTitle(getResources().getString(R.string.symptoms));
		}

		loadListViewContents();
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setSymptomsResultAndFinish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a refresh from the add screen reloads the list; any other result leaves it
		// unchanged.
		if(requestCode == Constants.REQ_SYMPTOMS_ACTIVITY && resultCode == Constants.RESULT_CODE_REFRESH_ACTIVITY) {
			loadListViewContents();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.add_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				setSymptomsResultAndFinish();
				break;
			case R.id.menu_item_add:
				openAddSymptomsActivity();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void openAddSymptomsActivity() {
		startActivityForResult(new Intent(SymptomsActivity.this, AddSymptomsTriggerActivity.class)
				.putExtra("TABLE", getString(R.string.migraine_symptoms))
				.putExtra("FIELD", getString(R.string.migraine_symptoms_caps)),
				Constants.REQ_SYMPTOMS_ACTIVITY);
	}

	private void loadListViewContents() {
		mSymptoms.clear();
		// The CASE yields 0 for "None" and 1 for every other name, so sorting it descending lists
		// the other names first, alphabetically, and "None" last.
		Cursor cursor = Constants.getDBConnection(SymptomsActivity.this)
				.select("SELECT * FROM MIGRAINE_SYMPTOMS ORDER BY (CASE SYMPTOMS WHEN 'None' then 0 ELSE 1 END) DESC, SYMPTOMS ASC");

		// Column 0 is read as the row id and column 1 as the stored name, which goes through
		// getStringRes before it is shown.
		while (cursor.getCount() > 0 && cursor.moveToNext()) {
			String stringRes = getStringRes(cursor.getString(1));
			SymptomsBean symptomsBean = new SymptomsBean(cursor.getInt(0), getStringRes(cursor.getString(1)));
			mSymptoms.add(symptomsBean);
		}
		cursor.close();
		mSymptomsAdapter.notifyDataSetChanged();
		
	}

	// Maps a stored symptom name to its localized string
	private String getStringRes(String text) {
		// Names without a case here, such as ones the user added, are shown as stored.
		String result = text;
		if (text.equals("Aura")) {
			result = getString(R.string.aura);
		}
		if (text.equals("Blurry Vision")) {
			result = getString(R.string.blurry_vision);
		}
		if (text.equals("Confusion")) {
			result = getString(R.string.confusion);
		}
		if (text.equals("Fatigue")) {
			result = getString(R.string.fatigue);
		}
		if (text.equals("Nausea")) {
			result = getString(R.string.nausea);
		}
		if (text.equals("Sensitivity to light")) {
			result = getString(R.string.sensitivity_to_light);
		}
		if (text.equals("Sensitivity to sound")) {
			result = getString(R.string.sensitivity_to_sound);
		}

		if (text.equals("Throbbing")) {
			result = getString(R.string.throbbing);
		}
		if (text.equals("Vomiting")) {
			result = getString(R.string.vomiting);
		}
		if (text.equals("None")) {
			result = getString(R.string.none);
		}
		return result;
	}

	private void setSymptomsResultAndFinish() {
		String stringArrayText = "";
		for(SymptomsBean symptoms : mSymptoms) {
			// Only rows present in mSymptoms are written, so a selection with no matching row is
			// dropped, and the output follows list order rather than selection order.
			if (mSymptomsAdapter.getSelections().contains(symptoms.getSymptoms())) {
				stringArrayText += symptoms.getSymptoms() + "##";
			}
		}

		// Strips the trailing separator: "Aura##Nausea##" becomes "Aura##Nausea". With nothing
		// selected the result stays an empty string.
		if (stringArrayText.length() > 2) {
			stringArrayText = stringArrayText.substring(0, stringArrayText.length()-2);
		}

		Intent intent = new Intent().putExtra("SYMPTOMS", stringArrayText);
		// The caller gets the refresh code whether or not the picks changed.
		setResult(Constants.RESULT_CODE_REFRESH_ACTIVITY, intent);
		finish();
	}

    @Override
	public void setTitle(String title) {
		super.setTitle(title);
	}


}
