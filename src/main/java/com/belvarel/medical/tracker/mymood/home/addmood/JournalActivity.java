/*
 * Edits one free-text journal comment handed in by the caller and returns it. The COMMENT extra
 * fills the field with the cursor at its end. Save returns the trimmed text with RESULT_OK, while
 * Cancel and Back finish without setting a result. Blank text is refused with an alert, after
 * which the keyboard reopens.
 */
package com.belvarel.medical.tracker.mymood.home.addmood;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.belvarel.app.BaseActivity;
import com.belvarel.medical.R;

import java.util.Timer;
import java.util.TimerTask;

public class JournalActivity extends BaseActivity
{

	private EditText commentText;
	private Button saveBtn, cancelBtn;
	private Bundle bundle;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mymood_journal);
		init();
		setupDefaults();
		setupEvents();
	}

	
	/**
	 * Back always finishes and consumes the key. No result is set, so the caller gets the default
	 * cancelled result.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean returnValue;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			returnValue = true;
			finish();

		}
		else
		{
			returnValue = super.onKeyDown(keyCode, event);
		}
		return returnValue;
	}

	private void init()
	{
		commentText = (EditText) findViewById(R.id.commenttext);
		saveBtn = (Button) findViewById(R.id.saveBtn);
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
	}

	private void setupDefaults()
	{
		bundle = getIntent().getExtras();
		setTitle("Journal");

		// Requires extras holding a COMMENT string; if either is missing, getString or length
		// throws here.
		String comment = bundle.getString("COMMENT");
		commentText.setText(comment);
		// Puts the cursor after the last character so typing continues the existing text; a
		// 12-character comment gets selection 12.
		commentText.setSelection(comment.length());

		openSoftKeyBoard();

	}

	private void setupEvents()
	{
		saveBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{

				// Whitespace-only text counts as blank and keeps the screen open.
				if (commentText.getText().toString().trim().equalsIgnoreCase(""))
				{
					validatorErrorAlert("Please Enter the Comments");
				}
				else
				{
					saveBtnPressed();
				}

			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				hideSoftKeyBoard();
				finish();
			}
		});
	}

	private void hideSoftKeyBoard()
	{
		InputMethodManager mgr = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(commentText.getWindowToken(), 0);
	}

	private void openSoftKeyBoard()
	{
		// Shows the keyboard 500 ms later; the Timer's thread hands the view work to the main
		// thread, and each call starts a new Timer.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask()
		{
			@SuppressWarnings("static-access")
			@Override
			public void run()
			{
				timer.cancel();
				runOnUiThread(new Runnable() { public void run() {
				InputMethodManager mgr = (InputMethodManager) getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);
				mgr.showSoftInput(commentText, mgr.SHOW_FORCED);
				commentText.requestFocus();
				}});
			}
		}, 500);
	}

	private void saveBtnPressed()
	{
		hideSoftKeyBoard();

		Bundle b = new Bundle();
		// Only the trimmed text leaves this screen, under the same COMMENT key that setupDefaults
		// reads.
		b.putString("COMMENT", commentText.getText().toString().trim());

		Intent intent = new Intent();
		intent.putExtras(b);
		setResult(RESULT_OK, intent);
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

						// The new thread only schedules the Timer, whose task hands the work to
						// the UI thread. The keyboard therefore returns about 500 ms after OK.
						final Thread thread = new Thread()
						{
							@Override
							public void run()
							{
								openSoftKeyBoard();
							}
						};
						thread.start();
					}
				}).show();
	}

}
