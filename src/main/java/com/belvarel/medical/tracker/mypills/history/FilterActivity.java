/*
 * Shows a two-section list, medications first and patients second, so the medication history can
 * be narrowed to one of them. loadListContents reads both tables into bean lists and wraps each
 * list in a FilterAdapter section of one SeparatedListAdapter. A tap turns the list position back
 * into an index in the right bean list, looks up that item's name and reminder ids, and hands the
 * ids to ClearFilterActivity before finishing. Back reopens HistoryActivity, because
 * HistoryActivity finishes itself when it opens this screen.
 */
package com.belvarel.medical.tracker.mypills.history;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belvarel.app.BaseActivity;
import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.tracker.mypills.bean.HistoryBean;
import com.belvarel.medical.tracker.mypills.home.SeparatedListAdapter;

import java.util.ArrayList;

/**
 * Lists the medications and the patients so the history can be filtered by either of them.
 * Both lists are kept in ArrayLists and reused when an item is clicked.
 *
 */
public class FilterActivity extends BaseActivity {

	/**
	 * Reused for each medication row in loadListContents: each bean is built with the blob of its
	 * own row before the next row overwrites this field.
	 */
	private byte[] image;
	private String medsName;
	private FilterAdapter medsAdapter;
	private SeparatedListAdapter adapter;
	private ArrayList<HistoryBean> mymedsBeanList;
	private ArrayList<HistoryBean> forNameBeanList;
	/**
	 * Static and package-visible, so it keeps the last chosen name after this activity finishes;
	 * it is null until a first selection, or when the chosen id has no NAME row.
	 */
	static String selectedFilterName;
	private String sqlQuery;
	private FilterAdapter forAdapter;
	private String forName;
	private ListView listView;

	/**
	 * init must run first: setupDefaults fills the bean lists and list view that init creates.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mypills_history);

		init();
		setupDefaults();
		setupEvents();
	}

	/**
	 * Back launches a new HistoryActivity and finishes this one, because HistoryActivity finished
	 * itself in openFilterActivity; the key is still passed to the superclass afterwards.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, HistoryActivity.class);
			startActivity(intent);
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	private void init() {
		
		listView = (ListView) findViewById(R.id.listView);
		mymedsBeanList = new ArrayList<HistoryBean>();
		forNameBeanList = new ArrayList<HistoryBean>();
	}

	private void setupDefaults() {
		
		adapter = new SeparatedListAdapter(this, R.layout.list_section_header);
		setTitle(getResources().getString(R.string.mypills_filter));

		/**
		 * Adding menuListHeader values to separatedListAdapter.
		 */

		loadListContents();
	}

	private void setupEvents() {

		// The position counts header rows, so it is mapped back into one of the two bean lists
		// using the medication count.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position,
					long id) {
				
				// positions are shifted by the section headers
				int pos = medsAdapter.getCount();
				// The arithmetic treats each section as having one header row before it. Example
				// with 3 medications: position 5 gives 5 - 3 - 2 = 0, the first patient.
				if (position > pos) {
					position = position - pos - 2;
					int Id = forNameBeanList.get(position).getId();
					
					
					// For a patient, the filter is every reminder that has this PATIENT_ID.
					selectedFilterName = getPatientName(Id);
					ArrayList<Integer> fOr = fetchForRecords(Id);
					openClearFilterActivity(fOr);
				}
				else {
					// Medication rows sit after one header row, so position 1 gives index 0.
					position = position - 1;
					int Id = mymedsBeanList.get(position).getId();
					selectedFilterName = getMedicationName(Id);
					ArrayList<Integer> medsfOr = fetchMedsRecords(Id); 
					openClearFilterActivity(medsfOr);
				}
			}
		});
	}

	/**
	 * Both bean lists are filled before the adapters are built, because each FilterAdapter counts
	 * and draws from the list it is given. Section order matters, since onItemClick assumes
	 * medications come first. A table with no rows gives an empty section.
	 */
	private void loadListContents() {
		String sqlQuery = "SELECT MEDICATION_ID,NAME,IMAGE_ORIGINAL FROM MyPills_Medication";
		Cursor medicationResultSet = Constants.getDBConnection(this).select(
				sqlQuery);
		if (medicationResultSet.getCount() > 0) {
			while (medicationResultSet.moveToNext()) {
				int Id = medicationResultSet.getInt(medicationResultSet
						.getColumnIndex("MEDICATION_ID"));

				String name = medicationResultSet.getString(medicationResultSet
						.getColumnIndex("NAME"));

				image = medicationResultSet.getBlob(medicationResultSet
						.getColumnIndex("IMAGE_ORIGINAL"));

				mymedsBeanList.add(new HistoryBean(Id, name, image));
			}
		}
		medicationResultSet.close();
		// Patients have no image, so each patient bean gets null here; FilterAdapter draws a
		// placeholder for that section in any case.
		byte[] bitmapdata = null;
		sqlQuery = "SELECT PATIENT_ID,NAME FROM MyPills_Patient";
		Cursor patientResultSet = Constants.getDBConnection(this).select(
				sqlQuery);

		if (patientResultSet.getCount() > 0) {
			while (patientResultSet.moveToNext()) {
				int Id = patientResultSet.getInt(patientResultSet
						.getColumnIndex("PATIENT_ID"));

				String name = patientResultSet.getString(patientResultSet
						.getColumnIndex("NAME"));

				forNameBeanList.add(new HistoryBean(Id, name, bitmapdata));
			}
		}
		patientResultSet.close();

		medsName = getResources().getString(R.string.mypills_mymeds);
		forName = getResources().getString(R.string.mypills_for_name);

		/**
		 * creating adapter for header & assigning in SeparatedListAdapter
		 */
		medsAdapter = new FilterAdapter(this, R.layout.mypills_filter_list,
				mymedsBeanList, medsName);

		forAdapter = new FilterAdapter(this, R.layout.mypills_filter_list,
				forNameBeanList, forName);

		adapter.addSection(
				getResources().getString(R.string.mypills_mymeds),
				medsAdapter);
		adapter.addSection(
				getResources().getString(R.string.mypills_for_name),
				forAdapter);
		listView.setAdapter(adapter);
	}

	/**
	 * Returns the REMINDER_ID of each reminder for this medication, in cursor order; the list is
	 * empty when there are none.
	 */
	private ArrayList<Integer> fetchMedsRecords(int Id) {
		
		ArrayList<Integer> medication = new ArrayList<Integer>();
		String sqlQuery = "SELECT REMINDER_ID FROM MyPills_REMINDER WHERE MEDICATION_ID = "+Id;

		Cursor medsResultSet = Constants.getDBConnection(this).select(sqlQuery);
		if (medsResultSet.getCount() > 0) {
			while (medsResultSet.moveToNext()) {
				int id = medsResultSet.getInt(medsResultSet.getColumnIndex("REMINDER_ID"));
				
				medication.add(id);
			}
		}
		medsResultSet.close();
		return medication;
	}

	private ArrayList<Integer> fetchForRecords(int Id) {
		
		ArrayList<Integer> patient = new ArrayList<Integer>();
		String sqlQuery = "SELECT REMINDER_ID FROM MyPills_REMINDER WHERE PATIENT_ID = "+Id;

		Cursor patientResult = Constants.getDBConnection(this).select(sqlQuery);
		if (patientResult.getCount() > 0) {
			while (patientResult.moveToNext()) {
				int id = patientResult.getInt(patientResult.getColumnIndex("REMINDER_ID"));

				patient.add(id);
			}
		}
		patientResult.close();
		
		return patient;
	}
	/**
	 * The reminder ids travel under the key "REQ_FILTER". The activity finishes so that it is not
	 * left on the back stack behind the filtered view.
	 */
	private void openClearFilterActivity(ArrayList<Integer> filterList) {
		Intent intent = new Intent(this, ClearFilterActivity.class);
		Bundle extras = new Bundle();
		extras.putIntegerArrayList("REQ_FILTER", filterList);
		intent.putExtras(extras);
		startActivity(intent);
		finish();
		
	}

	/**
	 * If several rows match, the last NAME read wins; if none match, null is returned. The query
	 * is kept in the sqlQuery field rather than a local.
	 */
	private String getMedicationName(int medicationId) {
		String medicationName = null;
		
		sqlQuery = "SELECT NAME FROM MyPills_Medication WHERE MEDICATION_ID  = "+medicationId;
		Cursor medicationResultSet = Constants.getDBConnection(this).select(
				sqlQuery);

		while (medicationResultSet.moveToNext()) {
			medicationName = medicationResultSet.getString(medicationResultSet
					.getColumnIndex("NAME"));
		}

		medicationResultSet.close();
		
		return medicationName;
	}
	/**
	 * Works like getMedicationName, but reads from the patient table.
	 */
	private String getPatientName(int patientID) {
		
		String patientName = null;
		
		sqlQuery = "SELECT NAME FROM MyPills_Patient WHERE PATIENT_ID  = "+patientID;
		Cursor medicationResultSet = Constants.getDBConnection(this).select(
				sqlQuery);

		while (medicationResultSet.moveToNext()) {
			patientName = medicationResultSet.getString(medicationResultSet
					.getColumnIndex("NAME"));
		}

		medicationResultSet.close();
		
		return patientName;
	}
}
