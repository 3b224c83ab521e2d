package com.belvarel.medical.tracker.mypills.home.reminder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvarel.app.BaseActivity;
import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.tracker.mypills.bean.PatientBean;
import com.belvarel.medical.tracker.mypills.constants.Pills_Constants;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The PatientActivity class is used to add patient names and show them in the list view and also store them in local database.
 */
public class PatientActivity extends BaseActivity {

	private ArrayList<PatientBean> nameBeanList;
	private PatientAdapter nameAdapter;
	private ListView listView;
	private Handler handler;
	private TextView addName;
	private FrameLayout addNameLayout;
	private EditText nameText;
	private int patientID;
	private String sqlQuery = "";
	private AlertDialog alert = null;

	/**
	 * This method will be called at the time of activity enter 
	 * @param savedInstanceState The bundle data from the previous activity
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mypills_add_patient_name);	

		init();
		setupDefaults();
		setupEvents();
	}

	/**
	 * This method will initialize the view values and object creation.
	 * Resources also get initialized in this method
	 */
	private void init(){
		listView = (ListView)findViewById(R.id.listView);
		addNameLayout = (FrameLayout)findViewById(R.id.addNameLayout);
		addName = (TextView) findViewById(R.id.add_new_name);
		nameBeanList = new ArrayList<PatientBean>();
		handler = new Handler();
	}

	/**
	 * This method will set mainly set the default values of views in the activity
	 */
	private void setupDefaults(){	
		listView.setFadingEdgeLength(0);
		listView.setCacheColorHint(0);
		loadListViewContents();
		// The "NAME" extra holds a one-based row number, with -1 meaning nothing is preselected.
		// It is turned into a zero-based list position before checking the row.
		patientID = getIntent().getExtras().getInt("NAME");

		if(patientID != -1){
			patientID--;
			listView.setItemChecked(patientID, true);
		}
	}

	/**
	 * This method will set defines the set of events (listeners)
	 * which will be triggered based on the user events 
	 */
	private void setupEvents(){
		listView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapterView, View view,int position, long id) {

				// patientID goes back to one-based here. The result carries the zero-based
				// position under "MEDS_ID" and the name under "NAME", with result code 20.
				patientID = position+1;
				PatientBean nameBean = (PatientBean)adapterView.getItemAtPosition(position);
				Intent intent = new Intent();
				Bundle extras = new Bundle();
				extras.putInt("MEDS_ID", position);
				extras.putString("NAME", nameBean.getName());
				intent.putExtras(extras);						
				setResult(Pills_Constants.REFRESH_ACTIVITY, intent);
				finish();
			}
		});

		addNameLayout.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Posting defers the dialog until after the click handling has returned.
				handler.post(new Runnable() {

					public void run() {
						openAddNameDialog();
					}
				});		

			}
		});
	}

	/**
	 * This method will  open the set of alert dialog views and pop up views to get 
	 * user input for particular fields.
	 */	
	private void openAddNameDialog() {
		AlertDialog.Builder patientAlert = new AlertDialog.Builder(this);

		nameText = new EditText(this);
		nameText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

		patientAlert.setTitle(getResources().getString(R.string.mypills_name));
		patientAlert.setView(nameText);	
		// The keyboard request runs 200 ms after posting. By then alert.show() below has run and
		// the EditText is on screen.
		openSoftKeyWindowBoard();

		nameText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean action = false;
				try{	
					if (actionId == EditorInfo.IME_ACTION_DONE){ 
						hideSoftKeyWindowBoard();
						action = true;
					}
					// For IME actions the key event can be null, so getAction throws. The catch
					// then accepts only IME_ACTION_SEARCH as a submit.
					if (event.getAction() == KeyEvent.ACTION_DOWN){ 
						action = true;
					}
				}catch(NullPointerException e){
					if(actionId == EditorInfo.IME_ACTION_SEARCH)
						action = true;
				}
				if (action){
					addNameToListings();
					// alert is assigned before show(), so it is set by the time any of these
					// callbacks run.
					alert.dismiss();
				}
				// Returning false leaves the editor action unconsumed, so default handling still
				// runs.
				return false;
			}
		});

		patientAlert.setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {							
				addNameToListings();
				alert.dismiss();
			}
		});

		patientAlert.setNegativeButton(getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				hideSoftKeyWindowBoard();
				alert.dismiss();	
			}
		});
		alert = patientAlert.create();
		alert.show();
	}

	/**
	 * This method load stored data from database and diplay the data on the ListView. 
	 */
	private void loadListViewContents(){
		// Rows are added in cursor order. List positions, and the one-based ids passed to and from
		// this screen, follow that order.
		String sqlQuery = "SELECT * FROM MyPills_Patient";
		Cursor trackerResultSet = Constants.getDBConnection(this).select(sqlQuery);
		if(trackerResultSet.getCount()>0){
			listView.setVisibility(View.VISIBLE);
			addName.setText(getResources().getString(R.string.mypills_add_another_name));
			while(trackerResultSet.moveToNext()){        
				int patientID = trackerResultSet.getInt(trackerResultSet.getColumnIndex("PATIENT_ID"));
				String name = trackerResultSet.getString(trackerResultSet.getColumnIndex("NAME"));
				nameBeanList.add(new PatientBean(patientID, name));
				listView.setItemChecked(patientID , true);
			}
		}
		else{
			listView.setVisibility(View.GONE);
			addName.setText(getResources().getString(R.string.mypills_add_name));
		}
		trackerResultSet.close();
		nameAdapter = new PatientAdapter(this,android.R.layout.select_dialog_singlechoice, nameBeanList);	
		// The list height is the converted 65 times the row count, minus 1. For example, a
		// conversion of 130 with 3 rows gives 389.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,(Pills_Constants.convertPXToDIP(65, this)*(nameBeanList.size())-1));
		listView.setLayoutParams(layoutParams);
		listView.setAdapter(nameAdapter);
		listView.setItemsCanFocus(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE); 	
	}

	/**
	 * This method is used to open soft key board
	 */
	private void openSoftKeyWindowBoard() {
		//open the keypad
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				timer.cancel();
				// The Timer's own thread posts the view work back to the main thread after 200 ms.
				handler.post(new Runnable() {

					public void run() {
						InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						mgr.showSoftInput(nameText, InputMethodManager.SHOW_FORCED);
						nameText.requestFocus();
					}
				});
			}
		}, 200);	
	}

	/**
	 * This method is used to hide the soft keyboard
	 */
	private void hideSoftKeyWindowBoard() {
		//close the key pad
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(nameText.getWindowToken(), 0);
	}

	/**
	 * This method is used to add the text fields into the list view
	 */
	private void addNameToListings() {
		// The name is trimmed. A blank name adds nothing and only closes the keyboard.
		String name = nameText.getText().toString().trim();

		if(!name.equalsIgnoreCase("")){		

			// Single quotes are doubled so the name stays a valid SQL string literal. An existing
			// matching name is rejected with an error dialog, and nothing is inserted.
			boolean nameExists = Constants.getDBConnection(this).getRowAvailability("SELECT NAME FROM MyPills_Patient WHERE NAME='"+name.replace("'", "''")+"'");

			if(nameExists){
				String alert = getString(R.string.mypills_name_already_exists);
				validatorErrorAlert(alert);
				hideSoftKeyWindowBoard();
			}
			else{

				sqlQuery = "INSERT INTO MyPills_Patient(NAME)VALUES('"+ name.replace("'", "''") + "')";
				Constants.getDBConnection(this).executeQuery(sqlQuery);
				// The new bean is built from the name only. No database id is read back after the
				// insert.
				nameBeanList.add(new PatientBean(name));
				listView.setVisibility(View.VISIBLE);
				addName.setText(getResources().getString(R.string.mypills_add_another_name));		
				// Same height rule as in loadListViewContents, now counting the added row.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,(Pills_Constants.convertPXToDIP(65, this)*(nameBeanList.size())-1));
				listView.setLayoutParams(layoutParams);
				// The same list instance is passed back, so the refresh only notifies the ListView
				// of the new size.
				nameAdapter.refreshListings(nameBeanList);
				hideSoftKeyWindowBoard();
			}
		}
		else
			hideSoftKeyWindowBoard();
	}

	/**
	 * This method shows an error alert with the given message
	 * @param alert The string value
	 */
	private void validatorErrorAlert(String alert){
		new AlertDialog.Builder(this)
		.setTitle(getResources().getString(android.R.string.dialog_alert_title))
		.setMessage(alert)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int which) {
				hideSoftKeyWindowBoard();
				dialogInterface.dismiss();	
			}
		}).show();
	}
}
