/*
 * Lets the user pick a medication from the non-deleted rows of MYPILLS_MEDICATION, shown through
 * MedsComponentAdapter. A footer row opens AddMedicationActivity. The incoming MEDS_ID marks a
 * preselected row. Tapping a row marks it in the adapter's check array and returns its position
 * and name with REFRESH_ACTIVITY. When the table has no rows at all the add screen opens at once,
 * and its result (request 4) is passed back to this screen's caller.
 */
package com.belvarel.medical.tracker.mypills.home.medication;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvarel.app.BaseActivity;
import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.stats.StatTracker;
import com.belvarel.medical.tracker.mypills.bean.MedicationBean;
import com.belvarel.medical.tracker.mypills.constants.Pills_Constants;

import java.util.ArrayList;

/**
 * Displays my medication listing and helps to add medication to the list via
 * add medication button
 * 
 */
public class MedsComponentActivity extends BaseActivity {

    private ListView listView;
    private MedsComponentAdapter medsComponentAdapter;
    private TextView subtitle;
    private ScrollView scrollView;

    private LinearLayout footerMainLayout;
    private LinearLayout footerSubLayout;
    /**
     * Index of the row to mark, or -1 for none; set from the intent, from row clicks and from the
     * add screen's result.
     */
    private int medicationId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	StatTracker.track_task(this, R.string.track_medication_tracker, R.string.track_mymeds_task);
	setContentView(R.layout.mypills_meds_component);
	
	init();
	setupDefaults();
	setupEvents();
	
}

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	// Request code 4 is the add screen started by addMedicationActivity.
	if (requestCode == 4 && resultCode == Pills_Constants.REFRESH_ACTIVITY) {
	    Bundle extras = data.getExtras();
	    
	    medicationId =  extras.getInt("MEDS_ID");
	    String medsName = extras.getString("NAME");
	    // MEDS_ID 0 with an empty NAME counts as nothing added, so the screen closes without a
	    // result; NAME must be present for this check.
	    if (medicationId == 0 && medsName.equalsIgnoreCase("")) {
		finish();
	    } else {
		// The list is reloaded, then the add screen's ID and name are forwarded unchanged and this
		// screen closes.
		loadListViewContent();

		Bundle bundle=new Bundle();
		Intent intent = new Intent();
		bundle.putInt("MEDS_ID",medicationId);
    bundle.putString("NAME", medsName);
 
		intent.putExtras(bundle);
		setResult(Pills_Constants.REFRESH_ACTIVITY, intent);
		finish();
	    }
	}
}

    public boolean onCreateOptionsMenu(Menu menu) {
	MenuInflater menuInflater = getMenuInflater();
	menuInflater.inflate(R.menu.mypills_add_menu, menu);
	return super.onCreateOptionsMenu(menu);
}

    public boolean onOptionsItemSelected(MenuItem item) {
	switch (item.getItemId()) {
	case R.id.menu_item_add:
		addMedicationActivity();
		break;
	default:
	    break;
	}
	return super.onOptionsItemSelected(item);
}

    private void init() {
	listView = (ListView) findViewById(R.id.medsComponentListView);
	scrollView = (ScrollView) findViewById(R.id.scrollView);
	subtitle = (TextView) findViewById(R.id.subtitle);
}

    /**
     * selects the medication which is selected from intent
     * 
     */ 
    private void setupDefaults() {
	// The footer is attached before loadListViewContent sets the adapter, which older Android
	// versions require for addFooterView.
	addListFooter();
	// The incoming id is shifted down by one to a list index unless it is -1. For example, MEDS_ID
	// 3 marks row 2.
	medicationId = getIntent().getExtras().getInt("MEDS_ID");
	if (medicationId != -1) {
	    medicationId -= 1;
	}
	loadListViewContent();
}

    /**
     * calls AddMedicationActivity when listView's footer was selected,
     * otherwise selects the clicked item in listView and returns it as the
     * result
     * 
     */ 
    private void setupEvents() {
	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The footer is recognised by the "FOOTER" tag set in addListFooter.
		if (view.getTag().equals("FOOTER")) {
			addMedicationActivity();
		    } else {
			// The clicked row is set to 1 and every other entry to 0, so at most one row is marked
			// before the list rebinds.
			int flg = medsComponentAdapter.getCheckPosition()[position];

			if (flg != 1) {
			    medsComponentAdapter.getCheckPosition()[position] = 1;
			    medicationId = position;
			}

			for (int i = 0; i < medsComponentAdapter.getCheckPosition().length; i++) {
			    if (position != i) {
				medsComponentAdapter.getCheckPosition()[i] = 0;
			    }
			}

			medsComponentAdapter.notifyDataSetChanged();

			MedicationBean myMedsBean = (MedicationBean) parent.getItemAtPosition(position);
			Intent intent = new Intent();
			Bundle extras = new Bundle();

			// Returns the row's list position, not its MEDICATION_ID. Tapping the third row
			// returns 2.
			extras.putInt("MEDS_ID",position);
			extras.putString("NAME",myMedsBean.getName());
			intent.putExtras(extras);
			setResult(Pills_Constants.REFRESH_ACTIVITY, intent);
			finish();

		    }
		}
	});
    }

    /**
     * starts AddMedicationActivity to add a medication to medication list
     * 
     */ 
    private void addMedicationActivity() {
	Intent intent = new Intent(this, AddMedicationActivity.class);
	startActivityForResult(intent, 4);
    }

    /**
     * loads the medications that are not deleted locally or on the server
     * 
     */ 
    private void loadListViewContent() {

	// A completely empty table opens the add screen instead. A table whose rows are all deleted
	// still builds an empty list, with the subtitle hidden.
	if (Constants.getDBConnection(this).getRowCount("MYPILLS_MEDICATION", "") > 0L) {
	    Cursor medsResultSet = Constants.getDBConnection(this)
			    .select("SELECT * FROM MYPILLS_MEDICATION WHERE LOCAL_DELETE_STATUS  =0 AND +SERVER_DELETE_STATUS  =0");

	    ArrayList<MedicationBean> myMedsBeanList = new ArrayList<MedicationBean>();

	    if (medsResultSet.getCount() > 0) {
		subtitle.setVisibility(View.VISIBLE);
		while (medsResultSet.moveToNext()) {

		    int medicationId = medsResultSet.getInt(medsResultSet.getColumnIndex("MEDICATION_ID"));
		    String name = medsResultSet.getString(medsResultSet.getColumnIndex("NAME"));
		    String rxNumber = medsResultSet.getString(medsResultSet.getColumnIndex("RX_NUMBER"));
		    String route = medsResultSet.getString(medsResultSet.getColumnIndex("ROUTE"));
		    String kind = medsResultSet.getString(medsResultSet.getColumnIndex("KIND"));
		    String notes = medsResultSet.getString(medsResultSet.getColumnIndex("NOTES"));
        byte[] bitmapData = medsResultSet.getBlob(medsResultSet.getColumnIndex("IMAGE_ORIGINAL"));

      myMedsBeanList.add(new MedicationBean(medicationId, name, rxNumber, route, kind, notes, bitmapData));
		}
	    } else {
		subtitle.setVisibility(View.GONE);
	    }
	    // The cursor is closed once all rows are copied into beans.
	    medsResultSet.close();

	    medsComponentAdapter = new MedsComponentAdapter(this, R.layout.mypills_meds_component_list, myMedsBeanList);

	    int numberOfRecords = myMedsBeanList.size();

	    // The list sits inside a ScrollView, so its height is fixed to fit every row. It allows 77
	    // per record plus 48 for the footer, each converted by convertPXToDIP, minus 3. With 3
	    // records that is convert(77)*3 + convert(48) - 3.
	    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (Pills_Constants
			    .convertPXToDIP(77,  this) * numberOfRecords) + Pills_Constants.convertPXToDIP(48, this) - 3);

	    listView.setLayoutParams(layoutParams);
	    listView.setAdapter(medsComponentAdapter);
	    // The list gives up focus, and the scroll view takes it and jumps back to the top.
	    listView.setFocusable(false);

	    scrollView.setFocusable(true);
	    scrollView.scrollTo(0, 0);

	    // The bounds check means -1, or an index past the list, marks nothing.
	    if (medicationId >= 0 && medicationId < medsComponentAdapter.getCheckPosition().length) {
		medsComponentAdapter.getCheckPosition()[medicationId] = 1;
		listView.setSelection(medicationId);
	    }
	} else {
	    addMedicationActivity();
	}
}

    /**
     * sets up footer for a listView
     * 
     */ 
    private void addListFooter() {
	// The footer is built in code as a horizontal row with the add icon and a bold label. Its tag
	// is what the click handler checks.
	footerMainLayout = new LinearLayout(this);
	footerMainLayout.setTag("FOOTER");

	footerSubLayout = new LinearLayout(this);
	// 0 is LinearLayout.HORIZONTAL.
	footerSubLayout.setOrientation(0);
	footerSubLayout.setGravity(Gravity.CENTER_VERTICAL);
	footerSubLayout.setPadding(10, 0, 10, 0);

	ImageView footerImage = new ImageView(this);
	footerImage.setImageResource(R.drawable.add_icon);
	// -2 is WRAP_CONTENT for both dimensions.
	footerSubLayout.addView(footerImage, new LinearLayout.LayoutParams(-2, -2));

	TextView footerTextView = new TextView(this);
	footerTextView.setText(getResources().getString(R.string.mypills_add_a_medication_to_schedule));
	footerTextView.setTypeface(null, Typeface.BOLD);
	footerTextView.setGravity(Gravity.CENTER_VERTICAL);
	footerTextView.setTextColor(Color.BLACK);
	footerTextView.setPadding(10, 0, 0, 0);
	footerSubLayout.addView(footerTextView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Pills_Constants.convertPXToDIP(45, this)));

	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	footerMainLayout.addView(footerSubLayout, layoutParams);
	// Passing true makes the footer selectable, so its clicks reach onItemClick.
	listView.addFooterView(footerMainLayout, layoutParams, true);
}

}
