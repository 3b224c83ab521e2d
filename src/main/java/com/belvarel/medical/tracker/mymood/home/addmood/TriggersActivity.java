/*
 * Shows the mood triggers stored in MOOD_TRIGGERS as a multi-select list and returns the chosen
 * names. The TRIGGERS extra, names separated by "##", fills the adapter's selection set and the
 * title count before the rows are queried. The add menu item opens AddSymptomsTriggerActivity on
 * this table, and its refresh result reloads the rows while selections stay. Back and the home
 * button rebuild the "##" string from the checked rows and finish with
 * RESULT_CODE_REFRESH_ACTIVITY.
 */
package com.belvarel.medical.tracker.mymood.home.addmood;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.belvarel.app.BaseActivity;
import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.tracker.mymigraines.adapter.SymptomsAdapter;
import com.belvarel.medical.tracker.mymigraines.bean.SymptomsBean;

import java.util.ArrayList;

public class TriggersActivity extends BaseActivity implements SymptomsAdapter.OnListSelectionChange
{
	private ListView mListView;
	private ArrayList<SymptomsBean> mSymptoms = new ArrayList<SymptomsBean>();
	private SymptomsAdapter mSymptomsAdapter;
	private static final String SYMPTOM_TRIGGER_NONE = "None";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.migraine_symptoms);
		mListView = (ListView) findViewById(R.id.listView);
		String selection = "";
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			selection = bundle.getString("TRIGGERS");
		}

		mSymptomsAdapter = new SymptomsAdapter(this, R.layout.migraine_symptoms_list, mSymptoms);
		mSymptomsAdapter.setOnListSelectionChange(this);
		mListView.setAdapter(mSymptomsAdapter);

		// An absent or empty TRIGGERS extra leaves the title without a count. "Overeating##Use of
		// alcohol" yields two selections and a title starting "2 ".
		if (selection != null && selection.length() > 0)
		{
			String[] count = selection.split("##");
			setTitle(count.length + " " + getResources().getString(R.string.triggers));
			for (String aCount : count)
			{
				mSymptomsAdapter.getSelections().add(aCount);
			}
		}
		else
		{
			setTitle(getResources().getString(R.string.triggers));
		}

		loadListViewContents();
	}

	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// The result is set and the activity finished before super also handles the key.
			setSymptomsResultAndFinish();
		}
		return super.onKeyDown(keyCode, event);
	}

	
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Reloads only when the add screen returns through closeActivity under
		// REQ_TRIGGER_ACTIVITY. The selection set survives the reload.
		if (requestCode == Constants.REQ_TRIGGER_ACTIVITY && resultCode == Constants.RESULT_CODE_REFRESH_ACTIVITY)
		{
			loadListViewContents();
		}
	}

	
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.add_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.menu_item_add :
				openAddSymptomsActivity();
				break;
			case android.R.id.home:
				setSymptomsResultAndFinish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void openAddSymptomsActivity()
	{
		// The add screen checks the TRIGGERS column of MOOD_TRIGGERS for duplicates before
		// inserting.
		startActivityForResult(new Intent(this, AddSymptomsTriggerActivity.class).putExtra("TABLE", "MOOD_TRIGGERS")
				.putExtra("FIELD", "TRIGGERS"), Constants.REQ_TRIGGER_ACTIVITY);
	}

	private void loadListViewContents()
	{
		mSymptoms.clear();
		// The CASE gives 'None' 0 and every other name 1, so under DESC the other triggers come
		// first in name order and None comes last. Column 0 must be the id and column 1 the name.
		Cursor cursor = Constants.getDBConnection(this).select(
				"SELECT * FROM MOOD_TRIGGERS ORDER BY (CASE TRIGGERS WHEN 'None' then 0 ELSE 1 END) DESC, TRIGGERS ASC");
		// With no rows the loop never runs and the list is shown empty.
		while (cursor.getCount() > 0 && cursor.moveToNext())
		{
			// The bean holds the mapped display text from getStringRes.
			mSymptoms.add(new SymptomsBean(cursor.getInt(0), getStringRes(cursor.getString(1))));
		}
		cursor.close();

		mSymptomsAdapter.notifyDataSetChanged();
	}

	private String getStringRes(String symptom)
	{
		// Unlisted names, including ones added through the add screen, are shown as stored.
		String symptomRes = symptom;
		// Matches are exact and case-sensitive, so "overeating" keeps its stored text.
		if (symptom.equals("Change in finances"))
			symptomRes = getString(R.string.change_in_finances);

		if (symptom.equals("Conflict at home"))
			symptomRes = getString(R.string.conflict_at_home);
		if (symptom.equals("Conflict at work"))
			symptomRes = getString(R.string.conflict_at_work);
		if (symptom.equals("Excessive time on internet"))
			symptomRes = getString(R.string.excessive_internet);
		if (symptom.equals("Increase in pain"))
			symptomRes = getString(R.string.increase_in_pain);
		if (symptom.equals("Intrusive thoughts from trauma event"))
			symptomRes = getString(R.string.intrusive_trauma);
		if (symptom.equals("Loss or grief event"))
			symptomRes = getString(R.string.loss_event);
		if (symptom.equals("Overeating"))
			symptomRes = getString(R.string.overeating);
		if (symptom.equals("Use of alcohol"))
			symptomRes = getString(R.string.use_of_alcohol);
		if (symptom.equals("Use of nicotine"))
			symptomRes = getString(R.string.use_of_nicotine);
		if (symptom.equals("None"))
			symptomRes = getString(R.string.none);

		return symptomRes;
	}

	private void setSymptomsResultAndFinish()
	{
		String selection = "";
		for (SymptomsBean aSymptomsList : mSymptoms)
		{
			// Only loaded rows are checked, in display order, so stale selected names with no row
			// are dropped.
			if (mSymptomsAdapter.getSelections().contains(aSymptomsList.getSymptoms()))
			{
				selection = selection + aSymptomsList.getSymptoms() + "##";
			}
		}
		// Removes the trailing separator, so "Overeating##Use of nicotine##" becomes
		// "Overeating##Use of nicotine". An empty selection returns "".
		if (selection.length() > 2)
		{
			selection = selection.substring(0, selection.length() - 2);
		}

		setResult(Constants.RESULT_CODE_REFRESH_ACTIVITY, new Intent().putExtra("TRIGGERS", selection));
		finish();

	}

	@Override
	public void setTitle(String title)
	{
		super.setTitle(title);
	}

}
