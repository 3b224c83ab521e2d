/*
 * Lists the medications that are not marked deleted either locally or on the server, sorted by
 * name, and opens the detail or add screen from that list. onCreate binds the list and the
 * empty-state text, loads the rows and installs the row click handler. A row click opens
 * MedicationActivity with that row's MEDICATION_ID, and the toolbar add item opens
 * AddMedicationActivity. Both use request code 13, so onActivityResult handles results from either
 * screen the same way: it reloads the list and asks the schedule screen to refresh.
 */
package com.belvarel.medical.tracker.mypills.mymeds;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvarel.app.BaseActivity;
import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.tracker.mypills.bean.MedicationBean;
import com.belvarel.medical.tracker.mypills.constants.Pills_Constants;
import com.belvarel.medical.tracker.mypills.home.medication.AddMedicationActivity;

import java.util.ArrayList;

/*
    This class will show list of all medications
 */
public class MyMedsActivity extends BaseActivity {
    /**
     * Gets a new adapter on every reload rather than having the existing list updated.
     */
    private ListView listView;
    /**
     * Visible exactly when the latest load produced no rows.
     */
    private TextView noMedsText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mypills_mymeds);
        init();
        setupDefaults();
        setupEvents();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only REFRESH_ACTIVITY results under code 13 have any effect. Any other result code
        // leaves the list as it was.
        if (requestCode == 13 &&
                resultCode == Pills_Constants.REFRESH_ACTIVITY) {
            // The schedule refreshes and syncs when this screen returns 20 to it.
            setResult(Pills_Constants.REFRESH_ACTIVITY);
            // data and its extras are used without a null check, so a REFRESH_ACTIVITY result here
            // must come with an extras bundle.
            Bundle bundle = data.getExtras();
            int isDeleted = bundle.getInt("DELETE");
            // Both branches run the same two steps, so deleted and non-deleted outcomes alike
            // reload this list and refresh the schedule's date selector through the static
            // SCHEDULE_ACTIVITY reference.
            if (isDeleted == 0) {
                loadListViewContent();
                Pills_Constants.SCHEDULE_ACTIVITY.refreshDateSelectorView();
            } else {
                loadListViewContent();
                Pills_Constants.SCHEDULE_ACTIVITY.refreshDateSelectorView();
            }
        }
    }

    /*
        To show the menu on top for Add medication
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Inflates the add item that onOptionsItemSelected matches.
        inflater.inflate(R.menu.mypills_add_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /*
        To execute the menu item click event
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the add item is handled. The call still goes on to super, and super's value is
        // returned.
        switch (menuItem.getItemId()) {
            case R.id.menu_item_add:
                addMedicationActivity();
                break;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    /*
        Initialize the UI component
     */
    private void init() {
        listView = (ListView) findViewById(R.id.mymedsListView);
        noMedsText = (TextView) findViewById(R.id.noMedsText);
    }

    /*
        Setup the default values
     */
    private void setupDefaults() {
        // Load initial data
        noMedsText.setVisibility(View.VISIBLE);
        // loadListViewContent shows the empty-state text and hides it when rows load. Making it
        // visible first keeps it shown when no rows load.
        loadListViewContent();
    }

    /*
        Events like list item click etc
     */
    private void setupEvents() {
        // List item click event
        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int position, long Id) {
                        // MyMedsAdapter.getItem returns the bean at that position, so this cast
                        // holds for the adapter set in loadListViewContent.
                        MedicationBean medicationBean = (MedicationBean) parent.getItemAtPosition(position);

                        Bundle bundle = new Bundle();
                        // Only the medication id is passed, so MedicationActivity reads
                        // REMINDER_ID as 0.
                        bundle.putInt("MEDICATION_ID", medicationBean.getId());

                        Intent medication = new Intent(MyMedsActivity.this, MedicationActivity.class);
                        medication.putExtras(bundle);
                        // Code 13 routes MedicationActivity's relayed edit result back to
                        // onActivityResult.
                        startActivityForResult(medication, 13);
                    }
                }
        );
    }

    /*
        Open AddMedicationActivity page.
     */
    private void addMedicationActivity() {
        Intent addMedication = new Intent(MyMedsActivity.this, AddMedicationActivity.class);
        // No extras are sent, so the add screen starts without a medication id.
        startActivityForResult(addMedication, 13);
    }

    /*
        Fetch the record from sqlite & then display the result in the UI
     */
    private void loadListViewContent() {
        // Only rows with both delete flags at 0 are listed, in ascending NAME order.
        String selectMedsQuery = "SELECT * FROM MYPILLS_MEDICATION " +
                "WHERE SERVER_DELETE_STATUS=0 AND LOCAL_DELETE_STATUS=0 ORDER BY NAME ASC ";
        Cursor myMedsResultSet = Constants.getDBConnection(MyMedsActivity.this).select(selectMedsQuery);
        ArrayList<MedicationBean> myMedsBeanList = new ArrayList<MedicationBean>();

        // Reset to visible on every reload, so the empty state reappears when a reload finds no
        // rows, for example after the last listed medication is marked deleted.
        noMedsText.setVisibility(View.VISIBLE);
        if (myMedsResultSet != null) {
            if (myMedsResultSet.getCount() > 0) {
                noMedsText.setVisibility(View.GONE);
                while (myMedsResultSet.moveToNext()) {
                    MedicationBean myMedicationBean;
                    int Id = myMedsResultSet.getInt(myMedsResultSet.getColumnIndex("MEDICATION_ID"));
                    String name = myMedsResultSet.getString(myMedsResultSet.getColumnIndex("NAME"));
                    byte[] bitmapData = myMedsResultSet.getBlob(myMedsResultSet.getColumnIndex("IMAGE_ORIGINAL"));
                    // Each bean keeps the id for the click handler, the raw image bytes for the
                    // adapter and the name for the row text.
                    myMedicationBean = new MedicationBean(Id, bitmapData, name);
                    myMedsBeanList.add(myMedicationBean);
                }
            }
            myMedsResultSet.close();
        }

        // Set CustomAdapter instance to listview
        MyMedsAdapter myMedsAdapter = new MyMedsAdapter(MyMedsActivity.this, R.layout.mypills_mymeds_list, myMedsBeanList);
        // An empty list still gets an adapter, which clears the rows left from the previous load.
        listView.setAdapter(myMedsAdapter);
    }
}
