package com.belvarel.medical.tracker.mypills.home.reminder;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvarel.app.BaseActivity;
import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.tracker.mypills.constants.Pills_Constants;
import com.belvarel.medical.tracker.mypills.mymeds.MedicationActivity;
import com.belvarel.medical.utils.ImageProcesser;

/**
 * The ReminderActivity class shows the details of a single reminder together with
 * its medication and patient, and opens the screens to edit the reminder
 * or view the medication.
 */
public class ReminderActivity extends BaseActivity {

	private FrameLayout topLayout;
	private ImageView medsImage;
	private Button editBtn;
	private String pillKind,pillMethod,pillTopDose;
	private TextView pillName,pillUserName,pillRxNumber,pillNotes,pillfrequency,pillTimes,pilldoses,notificationState,medsSettings;
	private String times,doses,notes;
	private boolean notification;
	private int reminderId, medicationId;
	private String selectedDate;

	/**
	 *This method will be called at the time of activity enter 
	 * @param savedInstanceState The bundle data from the previous activity
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mypills_reminder);

		init();
		setupDefaults();
		setupEvents();
	}

	/**
	 * This method will  set the values of variables from previous activities,
	 * in this activity and get the return from the called activity.
	 * @param requestCode The request code value
	 * @param resultCode The result code value which is given in previous activity
	 * @param data The bundle value
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 7 is used for both screens launched from here, and result code 20 is the
		// only result handled. A "DELETE" value of 0 closes this screen too. Any other value
		// reloads the reminder by the returned REMINDER_ID.
		if (requestCode == Pills_Constants.REQ_REMINDER_ACTIVITY) {
			if(resultCode == Pills_Constants.REFRESH_ACTIVITY){
				Bundle b = data.getExtras();
				int value = b.getInt("DELETE");
				reminderId = b.getInt("REMINDER_ID");

				if(value == 0){
					closeActivity();
				}else{

					if(reminderId == 0)
						loadReminderContents(reminderId);
					else
						loadReminderContents(reminderId);
				}
			}
		}
	}

	/**
	 * This method will create the menu options for the current activity screen
	 * @param menu The object of the Menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu items for use in the action bar
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.mypills_edit_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * This method will  receives catches back key down value and 
	 * perform operation based on its value 
	 * @param keyCode The hardware key pressed value
	 * @param event The key event value
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result = true;
		// Back goes through closeActivity so the caller receives result code 20. All other keys
		// keep the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			closeActivity();
		}			
		else
			result= super.onKeyDown(keyCode, event);

		return result;
	}

	/**
	 * This method will be called when the menu is selected its options and it 
	 * receive a reminder id to open the edit activity to get the delete input
	 * @param item MenuItem value
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The edit menu item opens the same screen as the edit button.
		if(item.getItemId() == R.id.menu_item_edit){
			openDeleteReminderActivity();
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * This method will initialize the view values and object creation.
	 * Resources also get initialized in this method
	 */
	private void init(){

		editBtn =  (Button)findViewById(R.id.edit);
		topLayout = (FrameLayout)findViewById(R.id.topLayout);
		medsImage = (ImageView)findViewById(R.id.medsImage);
		pillName =  (TextView)findViewById(R.id.pillName);
		pillUserName =  (TextView)findViewById(R.id.pillUserName); 
		pillRxNumber =  (TextView)findViewById(R.id.pillRxNumber);
		medsSettings =  (TextView)findViewById(R.id.medsSettings);
		pillNotes =  (TextView)findViewById(R.id.pillNotesText);
		pillfrequency =  (TextView)findViewById(R.id.frequencyText);	
		pillTimes =  (TextView)findViewById(R.id.timesText);
		pilldoses =  (TextView)findViewById(R.id.dosesText);
		notificationState =  (TextView)findViewById(R.id.notificationState);
	}

	/**
	 * This method will set mainly set the default values of views in the activity
	 */
	private void setupDefaults(){

		Bundle extras = getIntent().getExtras();
		reminderId = extras.getInt("REMINDER_ID");
		selectedDate = extras.getString("SELECTED_DATE");
		loadReminderContents(reminderId);
	}

	/**
	 * This method will set defines the set of events (listeners)
	 * which will be triggered based on the user events 
	 */
	private void setupEvents(){

		topLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				openMedicationActivity();			
			}
		});

		editBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				openDeleteReminderActivity();
			}
		});
	}

	/**
	 * This method will load entire component of the current activity from the local database by
	 * making join query for the respective table.
	 * @param reminderId The reminder id value 
	 */
	private void loadReminderContents(int reminderId){

		// The query joins reminder, patient and medication rows. reminderId is an int, so it is
		// appended as a plain number.
		String sqlQuery = "SELECT M.IMAGE_ORIGINAL,M.NAME,P.NAME,M.RX_NUMBER,M.KIND,M.ROUTE,R.DOSES,M.NOTES,R.FREQUENCY,R.TIMES,R.NOTIFICATION,M.MEDICATION_ID FROM MYPILLS_REMINDER R,MYPILLS_PATIENT P,MYPILLS_MEDICATION M WHERE M.MEDICATION_ID = R.MEDICATION_ID AND P.PATIENT_ID = R.PATIENT_ID AND REMINDER_ID ="+reminderId;
		Cursor reminderResultSet = Constants.getDBConnection(this).select(sqlQuery);

		// If no row matches, the views keep whatever they showed before.
		if(reminderResultSet.getCount() >0){	
			while(reminderResultSet.moveToNext()){  

				byte[] image = reminderResultSet.getBlob(reminderResultSet.getColumnIndex("IMAGE_ORIGINAL"));		

				if(image != null){			
					medsImage.setImageBitmap(ImageProcesser.getbyteAsRoundedBitmap(image));
				}
				else
					medsImage.setImageResource(R.drawable.mypills_no_med_image);	

				// The result has two NAME columns (medication and patient), so these are read by
				// column index 1 and 2 instead of by name.
				pillName.setText(reminderResultSet.getString(1));
				pillUserName.setText(reminderResultSet.getString(2));
				pillRxNumber.setText(reminderResultSet.getString(reminderResultSet.getColumnIndex("RX_NUMBER")));
				pillKind =  reminderResultSet.getString(reminderResultSet.getColumnIndex("KIND"));
				pillMethod = reminderResultSet.getString(reminderResultSet.getColumnIndex("ROUTE"));
				doses=  reminderResultSet.getString(reminderResultSet.getColumnIndex("DOSES"));	
				notes=  reminderResultSet.getString(reminderResultSet.getColumnIndex("NOTES"));
				pillfrequency.setText(reminderResultSet.getString(reminderResultSet.getColumnIndex("FREQUENCY")));
				times =  reminderResultSet.getString(reminderResultSet.getColumnIndex("TIMES"));		
				// Any NOTIFICATION value above zero counts as on.
				notification = reminderResultSet.getInt(reminderResultSet.getColumnIndex("NOTIFICATION"))>0?true:false;
				medicationId = reminderResultSet.getInt(reminderResultSet.getColumnIndex("MEDICATION_ID"));

				// NOTES, DOSES and TIMES must not be NULL, because trim and equalsIgnoreCase are
				// called on them directly. A blank note hides the notes view.
				if(notes.trim().equalsIgnoreCase(""))
					pillNotes.setVisibility(View.GONE);
				else{
					pillNotes.setVisibility(View.VISIBLE);
					pillNotes.setText(notes);	
				}

				// Times are stored comma-separated. For example, "08:00,20:00" is shown as "08:00
				// | 20:00".
				pillTimes.setText(times.replace(",", " | "));		

				if(!doses.equalsIgnoreCase("")){							
					// Commas are removed from the dose, not replaced with a separator.
					pillTopDose=doses.replace(",", "");
				}				

				// With no dose, the settings line shows only kind and route, and the dose field
				// shows the "not set" text.
				if(doses.equalsIgnoreCase("")){		
					pilldoses.setText(getResources().getString(R.string.mypills_not_set));
					medsSettings.setText(pillKind+" | "+pillMethod);
				}else{		
					pilldoses.setVisibility(View.VISIBLE);
					pilldoses.setText(doses.replace(",", ""));
					medsSettings.setText(pillKind+" | "+pillMethod +" | "+pillTopDose);
				}

				if(notification)
					notificationState.setText(getResources().getString(R.string.mypills_on));
				else
					notificationState.setText(getResources().getString(R.string.mypills_off));
			}	
		}
		reminderResultSet.close();
	}

	/**
	 * This method will open the activity to get the delete input from the current activity
	 */
	private void openDeleteReminderActivity(){		

		Intent intent = new Intent(this,AddReminderActivity.class);
		Bundle bundle = new Bundle();
		// REQ_ACTIVITY_NAME 7 tells the opened screen which caller started it. The matching
		// request code routes its result into onActivityResult.
		bundle.putInt("REQ_ACTIVITY_NAME", Pills_Constants.REQ_REMINDER_ACTIVITY);
		bundle.putString("SELECTED_DATE", selectedDate);
		bundle.putInt("REMINDER_ID", reminderId);
		intent.putExtras(bundle);
		startActivityForResult(intent,Pills_Constants.REQ_REMINDER_ACTIVITY);
	}

	/**
	 * This method will open the medication details of the current reminder
	 */
	private void openMedicationActivity(){

		Bundle bundle = new Bundle();
		bundle.putInt("REQ_ACTIVITY_NAME", Pills_Constants.REQ_REMINDER_ACTIVITY);
		bundle.putInt("REMINDER_ID", reminderId);
		bundle.putInt("MEDICATION_ID", medicationId);
		Intent intent = new Intent(this,MedicationActivity.class);
		intent.putExtras(bundle); 
		startActivityForResult(intent,Pills_Constants.REQ_REMINDER_ACTIVITY);
	}

	/**
	 * This method will set the result and close the current activity
	 */
	private void closeActivity(){	
		// Result code 20 is sent with no data intent.
		setResult(Pills_Constants.REFRESH_ACTIVITY);
		finish();	
	}
}
