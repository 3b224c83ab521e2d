/*
 * Shows one medication's saved details, hands editing off to AddMedicationActivity, and relays
 * that screen's result to whichever screen opened this one. onCreate binds the views, reads
 * MEDICATION_ID and REMINDER_ID from the launching intent, fills the views from the
 * MYPILLS_MEDICATION row and wires the edit button. The edit button and the toolbar edit item both
 * start the edit screen with request code 5. A REFRESH_ACTIVITY result under that code is passed
 * on with its DELETE and REMINDER_ID extras, and this screen then finishes.
 */
package com.belvarel.medical.tracker.mypills.mymeds;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvarel.app.BaseActivity;
import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.tracker.mypills.constants.Pills_Constants;
import com.belvarel.medical.tracker.mypills.home.medication.AddMedicationActivity;
import com.belvarel.medical.utils.ImageProcesser;

/*
  This class will show a Medication and open it for editing
 */
public class MedicationActivity extends BaseActivity {

    /**
     * Row key read from the launching intent and used both to load the row and to build the edit
     * request.
     */
    private int medicationId;
    /**
     * Set after an edit result is relayed; onKeyDown reads it to decide whether to report
     * REFRESH_ACTIVITY, then clears it.
     */
    private boolean isMedicationReloaded;
    /**
     * Comes from the REMINDER_ID extra. Bundle.getInt yields 0 when the caller does not supply it,
     * and the list screen's item click does not supply it.
     */
    private int reminderId;
    private TextView pillName, pillRxNumber, pillRoute, pillKind, pillNotes;
    private ImageView medsImage;
    private Button editBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mypills_medication);
        // The order matters: setupDefaults writes into the views that init looks up, so init must
        // run first.
        init();
        setupDefaults();
        setupEvents();
    }

    @Override
    public boolean onKeyDown(int keyCode, final KeyEvent event) {
        // Every key press passes through here, not only back. When an edit was relayed, the
        // REFRESH_ACTIVITY result is set before super handles the key, so a back press that
        // finishes the activity carries it.
        if (isMedicationReloaded) {
            setResult(Pills_Constants.REFRESH_ACTIVITY);
        }
        isMedicationReloaded = false;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass the edit result (delete flag and reminder id) back to the caller
        if (requestCode == 5 && resultCode == Pills_Constants.REFRESH_ACTIVITY) {
            Intent cancelReminder = new Intent();
            // data and its extras are used without a null check, so a REFRESH_ACTIVITY result
            // under code 5 must come with an extras bundle.
            Bundle bundle = data.getExtras();
            // getInt falls back to 0 for an absent key, so a missing DELETE or REMINDER_ID is
            // forwarded as 0.
            int isDeleted = bundle.getInt("DELETE");
            int cancelReminderId = bundle.getInt("REMINDER_ID");
            // Writing the two values back into the same bundle leaves them unchanged. The whole
            // bundle, with any other extras it holds, is what reaches the caller.
            bundle.putInt("DELETE", isDeleted);
            bundle.putInt("REMINDER_ID", cancelReminderId);
            cancelReminder.putExtras(bundle);
            setResult(Pills_Constants.REFRESH_ACTIVITY, cancelReminder);
            // The result set just above is delivered to the opener once this finish completes.
            finish();
            isMedicationReloaded = true;
        }
    }

    /*
        To show the top menu for editing Medication
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Inflates the edit item whose id onOptionsItemSelected matches.
        inflater.inflate(R.menu.mypills_edit_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /*
        To execute the menu item click event
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the edit item is handled. Every item, handled or not, still goes to super, and
        // super's return value is returned.
        switch (menuItem.getItemId()) {
            case R.id.menu_item_edit:
                openAddMedication();
                break;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    /*
        Initialize the UI component
     */
    private void init() {
        medsImage = (ImageView) findViewById(R.id.medsImage);
        pillName = (TextView) findViewById(R.id.pillName);
        pillRxNumber = (TextView) findViewById(R.id.pillRxNumber);
        pillRoute = (TextView) findViewById(R.id.pillRoute);
        pillKind = (TextView) findViewById(R.id.pillKind);
        pillNotes = (TextView) findViewById(R.id.pillNotes);
        editBtn = (Button) findViewById(R.id.edit);
    }

    /*
        Setup the default values
     */
    private void setupDefaults() {
        // getExtras is used directly, so this screen must be started with an extras bundle; absent
        // ints read as 0.
        Bundle bundle = getIntent().getExtras();
        medicationId = bundle.getInt("MEDICATION_ID");
        reminderId = bundle.getInt("REMINDER_ID");
        loadMedicationContent(medicationId);
        // Cleared after loading, so key presses report no refresh until an edit result arrives.
        isMedicationReloaded = false;
    }

    /*
        Events like Edit button listener
     */
    private void setupEvents() {
        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does the same as the toolbar edit item, so both paths build the same edit
                // request.
                openAddMedication();
            }
        });
    }

    /*
        Open AddMedicationActivity page.
     */
    private void openAddMedication() {
        Bundle bundle = new Bundle();
        // REQ_MEDICATION_ACTIVITY tells the edit screen which screen opened it, and the two ids
        // let it load the same medication and reminder.
        bundle.putInt("REQ_ACTIVITY_NAME", Pills_Constants.REQ_MEDICATION_ACTIVITY);
        bundle.putInt("MEDICATION_ID", medicationId);
        bundle.putInt("REMINDER_ID", reminderId);
        Intent medicationEdit = new Intent(this, AddMedicationActivity.class);
        medicationEdit.putExtras(bundle);
        // Request code 5 is the value onActivityResult checks before relaying the result.
        startActivityForResult(medicationEdit, 5);
    }

    /*
        Fetch the record from sqlite & then display the result in the UI
     */
    private void loadMedicationContent(int medicationID) {
        // The int id is concatenated into the WHERE clause. Unlike the list query, this one
        // applies no delete-status filter.
        String selectMedsQuery = "SELECT * FROM MYPILLS_MEDICATION WHERE MEDICATION_ID = " + medicationID;
        Cursor myMedsResultSet = Constants.getDBConnection(MedicationActivity.this).select(selectMedsQuery);
        // A null cursor or an empty result leaves the views at their layout defaults and the title
        // unchanged.
        if (myMedsResultSet != null) {
            if (myMedsResultSet.getCount() > 0) {
                // Each row overwrites the same views, so if several rows matched, the last one
                // read is what stays on screen.
                while (myMedsResultSet.moveToNext()) {
                    setTitle(myMedsResultSet.getString(myMedsResultSet.getColumnIndex("NAME")));
                    pillName.setText(myMedsResultSet.getString(myMedsResultSet.getColumnIndex("NAME")));
                    pillRxNumber.setText(myMedsResultSet.getString(myMedsResultSet.getColumnIndex("RX_NUMBER")));
                    pillRoute.setText(myMedsResultSet.getString(myMedsResultSet.getColumnIndex("ROUTE")));
                    pillKind.setText(myMedsResultSet.getString(myMedsResultSet.getColumnIndex("KIND")));
                    pillNotes.setText(myMedsResultSet.getString(myMedsResultSet.getColumnIndex("NOTES")));
                    // A null blob shows the placeholder drawable. Otherwise the stored bytes are
                    // turned into a rounded bitmap by ImageProcesser.
                    byte[] data = myMedsResultSet.getBlob(myMedsResultSet.getColumnIndex("IMAGE_ORIGINAL"));
                    if (data != null)
                        medsImage.setImageBitmap(ImageProcesser.getbyteAsRoundedBitmap(data));
                    else
                        medsImage.setImageResource(R.drawable.mypills_no_med_image);
                }
            }
            // Closed after reading, whether or not any rows were found.
            myMedsResultSet.close();
        }
    }
}
