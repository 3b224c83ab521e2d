/*
 * Lets the user add one new name to a symptom or trigger table chosen by the caller. The caller
 * passes the table and column names as the TABLE and FIELD extras. These label the screen and,
 * once quoted, form the lookup and the insert. Saving can start from the menu item, the keyboard
 * action, or the save prompt shown on Back, and each path goes through inserToDatabase, which
 * rejects blank or already stored text and otherwise inserts and finishes. Every finish through
 * closeActivity returns RESULT_CODE_REFRESH_ACTIVITY so the list screen reloads.
 */
package com.belvarel.medical.tracker.mymood.home.addmood;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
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

public class AddSymptomsTriggerActivity extends BaseActivity
{
	private EditText addTriggerText;
	private TextView headerText;
	/**
	 * Set from the TABLE and FIELD extras; both stay empty when the intent carries no extras.
	 */
	private String tableIdentifier = "";
	private String fieldIdentifier = "";

	private String text;
	private Handler handler;
	/**
	 * Written as the STATUS column of each new row; nothing in this class changes it.
	 */
	private boolean status = true;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.migraine_add_symptoms_triggers);
		init();
		setupDefaults();
		setupEvents();
	}

	
	/**
	 * Back with non-blank text asks whether to save, and back with blank text finishes with the
	 * refresh result. Either way it returns false without passing the key to super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean returnValue;

		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			returnValue = false;
			if (!addTriggerText.getText().toString().trim().equalsIgnoreCase(""))
			{
				saveChangesAlert();
			}
			else
			{
				closeActivity();
			}

		}
		else
		{
			returnValue = super.onKeyDown(keyCode, event);
		}
		return returnValue;
	}

	
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.save_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.menu_item_save :
				
				
				if (!addTriggerText.getText().toString().trim().equalsIgnoreCase(""))
				{
					inserToDatabase();
				}
				else
				{
					
					// Drops the last character of the column name, so FIELD "SYMPTOMS" gives
					// "Please enter a symptom". FIELD must be at least one character long, or
					// substring(0, -1) throws.
					String alert = "Please enter a " +fieldIdentifier.substring(0, fieldIdentifier.length() - 1).toLowerCase();
					validatorErrorAlert(alert);
					openSoftKeyWindowBoard();
				}
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		// Any touch-down anywhere on the screen hides the keyboard, then the event is dispatched
		// as usual.
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN :
				hideSoftKeyWindowBoard();
				break;
		}

		return super.dispatchTouchEvent(event);
	}

	private void init()
	{
		addTriggerText = (EditText) findViewById(R.id.addTriggerText);
		headerText = (TextView) findViewById(R.id.headerText);
		handler = new Handler();
	}

	private void setupDefaults()
	{
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			tableIdentifier = bundle.getString("TABLE");
			fieldIdentifier = bundle.getString("FIELD");
		}

		String firstChar = MigraineUtils.toTitleCase(fieldIdentifier);
		setTitle(getResources().getString(R.string.migraine_add_trigger).replace("#1", firstChar));

		// Uses the same last-character trim as the alerts, so "TRIGGERS" fills #1 with "trigger".
		headerText.setText(getResources().getString(R.string.migraine_add_a_new_trigger).replace("#1",
				fieldIdentifier.substring(0, fieldIdentifier.length() - 1).toLowerCase()));

		// Needs handler, which init creates, because the delayed task posts through it.
		openSoftKeyWindowBoard();
	}

	private void setupEvents()
	{
		addTriggerText.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				boolean returnValue = false;
				try
				{
					// When event is null, getAction below throws and the catch accepts only
					// IME_ACTION_SEARCH. A null event with DONE still saves, because returnValue
					// was already set to true before the throw.
					if (actionId == EditorInfo.IME_ACTION_DONE)
					{
						hideSoftKeyWindowBoard();
						returnValue = true;
					}

					// A hardware key-down such as Enter also counts as a save request.
					if (event.getAction() == KeyEvent.ACTION_DOWN)
						returnValue = true;

				}
				catch (NullPointerException e)
				{
					if (actionId == EditorInfo.IME_ACTION_SEARCH)
					{
						returnValue = true;
					}
				}

				if (returnValue)
				{
					inserToDatabase();
					returnValue = true;
				}
				else
					returnValue = false;

				return returnValue;
			}
		});
	}

	private void inserToDatabase()
	{
		text = addTriggerText.getText().toString().trim();

		text = text.trim();
		hideSoftKeyWindowBoard();
		SQLiteDatabase sqliteDB = DBSQLite.getMyDatabase();
		// Tests the field text again rather than text, so whitespace-only input takes the blank
		// branch.
		if (!addTriggerText.getText().toString().trim().equalsIgnoreCase(""))
		{
			// The table and column names come from intent extras and cannot be bound as ?
			// parameters, so they are quoted as identifiers; only the entered value is bound.
			String field = quoteIdentifier(fieldIdentifier);
			String table = quoteIdentifier(tableIdentifier);
			boolean exists;
			Cursor cursor = sqliteDB.rawQuery("SELECT " + field + " FROM " + table + " WHERE " + field + "=?",
					new String[] { text });
			try
			{
				// A single matching row is enough to count as a duplicate. The cursor is closed
				// before the branch either way.
				exists = cursor.getCount() > 0;
			}
			finally
			{
				cursor.close();
			}
			if (exists)
			{
				// #1 gets the raw field text, untrimmed, and #2 gets the singular lower-case field
				// name.
				String alert = getResources().getString(R.string.migraine_please_enter)
						.replace("#1", addTriggerText.getText().toString())
						.replace("#2", fieldIdentifier.substring(0, fieldIdentifier.length() - 1).toLowerCase());
				validatorErrorAlert(alert);
			}
			else
			{
				// If an SQLException is thrown, the transaction ends without being marked
				// successful, so it is rolled back. closeActivity still runs, so the caller still
				// reloads its list.
				try
				{
					sqliteDB.beginTransaction();
					ContentValues values = new ContentValues();
					values.put(field, addTriggerText.getText().toString().trim());
					values.put("STATUS", status);
					sqliteDB.insert(table, null, values);
					sqliteDB.setTransactionSuccessful();
				}
				catch (SQLException sql)
				{
					sql.printStackTrace();
				}
				finally
				{
					sqliteDB.endTransaction();
				}

				closeActivity();
			}
		}
		else
		{
			String alert = "Please enter a " +fieldIdentifier.substring(0, fieldIdentifier.length() - 1).toLowerCase();
			validatorErrorAlert(alert);
			openSoftKeyWindowBoard();
		}
	}

	private static String quoteIdentifier(String name)
	{
		// Wraps the name in double quotes and doubles any inner quote, so SYMPTOMS becomes
		// "SYMPTOMS" and a"b becomes "a""b".
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	private void closeActivity()
	{
		// SymptomsActivity and TriggersActivity reload their list only for this result code. That
		// happens after a save and also after leaving without one.
		setResult(Constants.RESULT_CODE_REFRESH_ACTIVITY);
		finish();
	}

	private void validatorErrorAlert(String alert)
	{
		new AlertDialog.Builder(this).setTitle(getResources().getString(android.R.string.dialog_alert_title))
				.setMessage(alert)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int arg1)
					{
						dialog.dismiss();
					}
				}).show();
	}

	private void openSoftKeyWindowBoard()
	{
		// The keyboard appears 200 ms later, and each call starts its own Timer. TimerTask runs on
		// the timer's own thread, so the view work is posted back to the main thread through handler.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				timer.cancel();
				// handler was created on the main thread in init, so this view work runs there.
				handler.post(new Runnable()
				{
					@SuppressWarnings("static-access")
					@Override
					public void run()
					{
						InputMethodManager mgr = (InputMethodManager) getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);
						mgr.showSoftInput(addTriggerText, mgr.SHOW_FORCED);
						addTriggerText.requestFocus();
					}
				});

			}
		}, 200);
	}

	private void hideSoftKeyWindowBoard()
	{
		InputMethodManager mgr = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(addTriggerText.getWindowToken(), 0);
	}

	/**
	 * Yes runs the full save path, so a duplicate still shows the error and keeps the screen open.
	 * No finishes without saving.
	 */
	private void saveChangesAlert()
	{
		new AlertDialog.Builder(this).setTitle(getResources().getString(android.R.string.dialog_alert_title))
				.setMessage(getResources().getString(R.string.migraine_do_u_want_to_save_changes))
				.setPositiveButton(getResources().getString(android.R.string.yes), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface arg0, int arg1)
					{
						inserToDatabase();

					}
				})
				.setNegativeButton(getResources().getString(android.R.string.no), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface arg0, int arg1)
					{
						closeActivity();
					}
				}).show();
	}

}
