/*
 * Shows the mood symptoms stored in MOOD_SYMPTOMS as a multi-select list and returns the chosen
 * names. The SYMPTOMS extra, names joined by "##", seeds the adapter's selection set and the title
 * count before the rows load. The add menu item opens AddSymptomsTriggerActivity on the same
 * table, and a refresh result reloads the rows while keeping the selection set. Back or the home
 * button joins the selected names into one "##" string and finishes with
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

public class SymptomsActivity extends BaseActivity implements SymptomsAdapter.OnListSelectionChange
{
	private ListView mListView;
	private ArrayList<SymptomsBean> mSymptoms = new ArrayList<SymptomsBean>();
	private SymptomsAdapter mSymptomsAdapter;
	public static final String SYMPTOM_TRIGGER_NONE = "None";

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
			selection = bundle.getString("SYMPTOMS");
		}

		mSymptomsAdapter = new SymptomsAdapter(this, R.layout.migraine_symptoms_list, mSymptoms);
		mSymptomsAdapter.setOnListSelectionChange(this);
		mListView.setAdapter(mSymptomsAdapter);

		// A value like "Fatigue##Insomnia" splits into two names, giving a title of "2 " followed
		// by the symptoms string. Each name goes into the selection set even before any rows
		// exist.
		if (selection != null && selection.length() > 0)
		{
			String[] count = selection.split("##");
			setTitle(count.length + " " + getResources().getString(R.string.symptoms));
			for (String aCount : count)
			{
				mSymptomsAdapter.getSelections().add(aCount);
			}
		}
		else
		{
			setTitle(getResources().getString(R.string.symptoms));
		}

		loadListViewContents();
	}

	
	/**
	 * Back sends the result and finishes, then still passes the key to super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			setSymptomsResultAndFinish();
		}
		return super.onKeyDown(keyCode, event);
	}

	
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Matches the request code used in openAddSymptomsActivity and the code closeActivity
		// sets. The adapter's selections are not cleared, so checked items stay checked after the
		// reload.
		if (requestCode == Constants.REQ_SYMPTOMS_ACTIVITY && resultCode == Constants.RESULT_CODE_REFRESH_ACTIVITY)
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
		// TABLE and FIELD tell the add screen which table and column to check and insert into.
		startActivityForResult(new Intent(this, AddSymptomsTriggerActivity.class).putExtra("TABLE", "MOOD_SYMPTOMS")
				.putExtra("FIELD", "SYMPTOMS"), Constants.REQ_SYMPTOMS_ACTIVITY);
	}

	private void loadListViewContents()
	{
		mSymptoms.clear();
		// Every name except 'None' sorts as 1 and comes first under DESC, then the names follow
		// alphabetically, so None ends the list: Fatigue, Insomnia, None. Column 0 is read as the
		// id and column 1 as the name.
		Cursor cursor = Constants.getDBConnection(this).select(
				"SELECT * FROM MOOD_SYMPTOMS ORDER BY (CASE SYMPTOMS WHEN 'None' then 0 ELSE 1 END) DESC, SYMPTOMS ASC");
		// An empty table skips the loop and leaves the list empty.
		while (cursor.getCount() > 0 && cursor.moveToNext())
		{
			// The bean gets the display text from getStringRes, not the stored name.
			mSymptoms.add(new SymptomsBean(cursor.getInt(0), getStringRes(cursor.getString(1))));
		}
		cursor.close();

		// Tells the adapter that the list passed to its constructor has been refilled.
		mSymptomsAdapter.notifyDataSetChanged();
	}

	private String getStringRes(String symptom)
	{
		// Maps the stored English names to string resources. Any name not listed here, such as one
		// added by the user, is shown as stored.
		String symptomRes = symptom;
		// Each check is an exact, case-sensitive match, so "fatigue" is shown as stored.
		if (symptom.equals("Agitation"))
			symptomRes = getString(R.string.agitation);
		if (symptom.equals("Changes in Appetite"))
			symptomRes = getString(R.string.changes_in_appetite);
		if (symptom.equals("Crying Spells"))
			symptomRes = getString(R.string.crying_spells);
		if (symptom.equals("Excessive Sleeping"))
			symptomRes = getString(R.string.excessive_sleeping);
		if (symptom.equals("Fatigue"))
			symptomRes = getString(R.string.fatigue);
		if (symptom.equals("Feelings of Sadness"))
			symptomRes = getString(R.string.feelings_of_sadness);
		if (symptom.equals("Insomnia"))
			symptomRes = getString(R.string.insomnia);
		if (symptom.equals("Loss of Interest"))
			symptomRes = getString(R.string.loss_of_interest);
		if (symptom.equals("Reduced Sex Drive"))
			symptomRes = getString(R.string.reduced_sex_drive);
		if (symptom.equals("Slowed Thinking"))
			symptomRes = getString(R.string.slowed_thinking);

		if (symptom.equals("None"))
			symptomRes = getString(R.string.none);

		return symptomRes;
	}

	private void setSymptomsResultAndFinish()
	{
		String selection = "";

		for (SymptomsBean aSymptomsList : mSymptoms)
		{
			// Walks the loaded rows in list order, so the result follows display order, not the
			// order of selection. Selected names with no matching row are left out.
			if (mSymptomsAdapter.getSelections().contains(aSymptomsList.getSymptoms()))
			{
				selection = selection + aSymptomsList.getSymptoms() + "##";
			}
		}
		// Strips the final "##", so "Fatigue##Insomnia##" becomes "Fatigue##Insomnia". With
		// nothing selected the result stays an empty string.
		if (selection.length() > 2)
		{
			selection = selection.substring(0, selection.length() - 2);
		}

		setResult(Constants.RESULT_CODE_REFRESH_ACTIVITY, new Intent().putExtra("SYMPTOMS", selection));
		finish();
	}

	@Override
	public void setTitle(String title)
	{
		super.setTitle(title);
	}

}
