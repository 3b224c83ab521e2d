/*
 * Lets the user add one new named entry to a database table chosen by the caller, with the table
 * and column names taken from the intent extras "TABLE" and "FIELD". onCreate wires the views,
 * reads those extras to build the title and prompt, and opens the keyboard. The save menu item,
 * the keyboard action and the save prompt on back all lead to inserToDatabase. That method rejects
 * empty or case-insensitively duplicate text with an alert; otherwise it inserts the text with a
 * STATUS flag and finishes with a refresh result code. init must run first because the keyboard
 * helpers use the handler and text field it sets up.
 */
package com.belvarel.medical.tracker.mymigraines.home.addmigraine;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.belvarel.app.BaseActivity;
import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.database.DBSQLite;
import com.belvarel.medical.tracker.mymigraines.utils.MigraineUtils;

import java.util.Timer;
import java.util.TimerTask;

public class AddSymptomsTriggerActivity extends BaseActivity {

	/**
	 * Stored as the STATUS column of every inserted row; nothing here changes it from true.
	 */
	private boolean status = true;

	/**
	 * Table and column names from the caller's extras; they stay empty if the intent carries no
	 * extras.
	 */
	private String tableIdentifier = "";
	private String fieldIdentifier = "";
	
	private EditText addTriggerText;
	private TextView headerText;

	private String text;

	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.migraine_add_symptoms_triggers);
		init();
		setupDefaults();
		setupEvents();
	}

	/** used to close the activity in physical click of back button */

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With typed text, asks whether to save before leaving; with none, closes at once.
		// Returning false without calling the superclass bypasses the superclass handling for this
		// key.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
		if(!addTriggerText.getText().toString().trim().equalsIgnoreCase(""))
			{
				saveChangesAlert();
			} else {
				closeActivity();
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** used to create the menu */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.save_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/** used for click the menu item */

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.menu_item_save) {

			if (!addTriggerText.getText().toString().trim().equalsIgnoreCase("")) {
				inserToDatabase();
			} else {

				// Drops the field name's last character and lowercases it, e.g. FIELD "TRIGGERS"
				// gives "Please enter a trigger"; FIELD must be non-empty here.
				String alert = "Please enter a " + fieldIdentifier.substring(0, fieldIdentifier.length() - 1).toLowerCase();
				validatorErrorAlert(alert);
				openSoftKeyWindowBoard();
			}
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Any new touch anywhere, including on the text field, hides the keyboard before the event
		// is passed on as usual.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			hideSoftKeyWindowBoard();
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * used to initialize all the controls
	 */
	private void init() {
		addTriggerText = (EditText) findViewById(R.id.addTriggerText);
		headerText = (TextView) findViewById(R.id.headerText);
		// Created on the main thread so openSoftKeyWindowBoard can post view work back to it from
		// a Timer thread.
		handler = new Handler();
	}

	/**
	 * used to setup default values
	 */
	private void setupDefaults() {
		Bundle mBundle = this.getIntent().getExtras();
		if (mBundle != null) {
			tableIdentifier = mBundle.getString("TABLE");
			fieldIdentifier = mBundle.getString("FIELD");
		}
		// The title gets the title-cased field name in its "#1" placeholder, while the header gets
		// the same singular lowercase form the alerts use.
		String firstChar = MigraineUtils.toTitleCase(fieldIdentifier);
		this.setTitle(this.getResources().getString(R.string.migraine_add_trigger).replace("#1",firstChar));
		headerText.setText(this.getResources().getString(R.string.migraine_add_a_new_trigger).replace("#1", fieldIdentifier.substring(0, fieldIdentifier.length() - 1).toLowerCase()));
		
		openSoftKeyWindowBoard();
	}

	private void setupEvents() {
		addTriggerText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A null event makes event.getAction() throw, and the catch then accepts only the
				// search action. DONE is marked handled before that line, so it still saves with a
				// null event, and any key-down event also saves.
				boolean handled = false;
				try {
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						hideSoftKeyWindowBoard();
						handled = true;
					}
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						handled = true;
					}
				} catch (NullPointerException e) {
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						handled = true;
					}
				}
				if (handled) {
					inserToDatabase();
					return true;
				}
				return false;
			}

		});

	}

	/**
	 * used to insert the record to database
	 */
	private void inserToDatabase() {

		// entered text, passed to sqlite as a bound argument
		text = addTriggerText.getText().toString().trim();

		// to hide the keypad
		hideSoftKeyWindowBoard();

		// to store data in sqlite
		SQLiteDatabase sqliteDB = DBSQLite.getMyDatabase();

		// Trimmed text that is empty falls through to the prompt and reopens the keyboard, so
		// whitespace-only input is never stored.
		if (!addTriggerText.getText().toString().trim().equalsIgnoreCase("")) {
			// Both names are quoted once and reused in the duplicate query and the insert; the
			// entered text itself goes in as a bound argument.
			String table = quoteIdentifier(tableIdentifier);
			String field = quoteIdentifier(fieldIdentifier);
			boolean rowAvailable;
			// The stored value and the input are both lowercased, so typing "Stress" when "stress"
			// exists counts as a duplicate and shows the alert instead of inserting.
			Cursor cursor = sqliteDB.rawQuery("SELECT " + field + " FROM " + table + " WHERE lower(" + field + ")=?", new String[] { text.toLowerCase() });
			try {
				rowAvailable = cursor.getCount() > 0;
			} finally {
				cursor.close();
			}

			if (rowAvailable) {
				String alert = getResources().getString(R.string.migraine_please_enter).replace("#1", addTriggerText.getText().toString()).replace("#2", fieldIdentifier.substring(0, fieldIdentifier.length() - 1).toLowerCase());
				validatorErrorAlert(alert);

			} else {
				// A SQLException is printed and the transaction ends without being marked
				// successful, so it is rolled back; the activity still closes afterwards.
				try {
					sqliteDB.beginTransaction();
					ContentValues args = new ContentValues();
					args.put(field, addTriggerText.getText().toString());
					args.put("STATUS", status);
					sqliteDB.insert(table, null, args);
					sqliteDB.setTransactionSuccessful();
				} catch (SQLException sql) {
					sql.printStackTrace();
				} finally {
					sqliteDB.endTransaction();
				}
				closeActivity();
			}
		} else {

			String alert = "Please enter a "+ fieldIdentifier.substring(0, fieldIdentifier.length() - 1).toLowerCase();
			validatorErrorAlert(alert);
			openSoftKeyWindowBoard();
		}
	}

	/** used to quote a table or column name for sqlite */
	private static String quoteIdentifier(String name) {
		// Wraps the name in double quotes and doubles any quote inside it, e.g. TRIGGERS becomes
		// "TRIGGERS" and a"b becomes "a""b".
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	/** used to finish the current activity and return back to previous */
	private void closeActivity() {
		// Callers receive this code even when nothing was saved, such as after choosing No in the
		// save prompt.
		setResult(Constants.RESULT_CODE_REFRESH_ACTIVITY);
		finish();
	}

	private void validatorErrorAlert(String alert) {

		new AlertDialog.Builder(this).setTitle(getResources().getString(android.R.string.dialog_alert_title)).setMessage(alert).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();

	}

	/*
	 * used to pop up soft key board
	 */
	private void openSoftKeyWindowBoard() {

		// The one-shot timer fires after 200 ms on its own thread, cancels itself so that thread
		// ends, and posts the focus and keyboard calls to the main-thread handler, since views
		// must be touched there.
		final Timer mTimer = new Timer();
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				mTimer.cancel();
				handler.post(new Runnable() {

					@Override
					public void run() {
						InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						mgr.showSoftInput(addTriggerText, InputMethodManager.SHOW_FORCED);
						addTriggerText.requestFocus();
					}
				});

			}
		}, 200);

	}

	/*
	 * used to hide soft key board
	 */
	private void hideSoftKeyWindowBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(addTriggerText.getWindowToken(), 0);
	}

	private void saveChangesAlert() {
		// Yes runs the same save path, which may show an alert and stay open; No closes without
		// saving.
		new AlertDialog.Builder(this).setTitle(getResources().getString(android.R.string.dialog_alert_title)).setMessage(getResources().getString(R.string.migraine_do_u_want_to_save_changes)).setPositiveButton(getResources().getString(android.R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				inserToDatabase();
			}
		}).setNegativeButton(getResources().getString(android.R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				closeActivity();
			}
		}).show();

	}

}
