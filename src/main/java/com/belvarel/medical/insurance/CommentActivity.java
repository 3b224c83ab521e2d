/*
 * Lets the user edit one text comment passed in through the launching intent's extras and returns
 * the trimmed text to the caller. onCreate binds the views, fills the field from the
 * BUNDLE_CONTENT extra, schedules the soft keyboard to open, then wires the buttons. Save hides
 * the keyboard and finishes with RESULT_CODE_REFRESH_ACTIVITY and the text under the same key.
 * Cancel and back finish without calling setResult. The timer field links the delayed keyboard
 * task with onDestroy, which cancels it.
 */
package com.belvarel.medical.insurance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.belvarel.app.BaseActivity;
import com.belvarel.medical.Constants;
import com.belvarel.medical.R;

import java.util.Timer;
import java.util.TimerTask;

public class CommentActivity extends BaseActivity {

	private EditText commentText;
	private Button saveButton, cancelButton;
	private Bundle bundle;
	/**
	 * Created in openSoftKeyBoard; cancelled by its own task after it fires, or in onDestroy if
	 * the activity ends within the 500 ms delay.
	 */
	private Timer timer;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycholesterol_comment);

		// init must come first, because setupDefaults writes into commentText, which init looks
		// up.
		init();
		setupDefaults();
		setupEvents();
	}

	@Override
	protected void onDestroy() {
		if (timer != null) {
			// Cancelling drops a keyboard task that has not fired yet, so it does not touch the
			// views of a destroyed activity.
			timer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// When back key is pressed
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key finishes without setResult, so the caller gets the activity's default
			// result code rather than RESULT_CODE_REFRESH_ACTIVITY.
			finish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;

	}

	/**
	 * Initialize all the TextView and Button which are present in the main
	 * layout
	 */
	private void init() {
		commentText = (EditText) findViewById(R.id.commenttext);
		saveButton = (Button) findViewById(R.id.saveButton);
		cancelButton = (Button) findViewById(R.id.cancelButton);
	}

	private void setupDefaults() {
		// The launching intent is expected to carry extras; its BUNDLE_CONTENT string becomes the
		// starting text.
		bundle = getIntent().getExtras();
		commentText.setText(bundle.getString(Constants.BUNDLE_CONTENT));
		openSoftKeyBoard();
	}

	private void setupEvents() {
		saveButton.setOnClickListener(new View.OnClickListener() {
			/**
			 * (non-Javadoc)
			 * @see android.view.View.OnClickListener#onClick(android.view.View)
			 */
			public void onClick(View v) {
				doneButtonPressed();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			/**
			 * (non-Javadoc)
			 * @see android.view.View.OnClickListener#onClick(android.view.View)
			 */
			public void onClick(View v) {
				hideSoftKeyBoard();
				finish();
			}
		});
	}

	private void hideSoftKeyBoard() {
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard for the window that holds commentText; flag 0 adds no extra hide
		// conditions.
		mgr.hideSoftInputFromWindow(commentText.getWindowToken(), 0);
	}

	/**
	 * Shows the keyboard for the comment field after a short delay
	 */
	private void openSoftKeyBoard() {
		timer = new Timer();
		// Fires once, 500 ms after setup, then focuses the field on the main thread.
		timer.schedule(new TimerTask() {
			public void run() {
				// The timer is cancelled from inside its only task, so its background thread ends
				// after this single run.
				timer.cancel();
				// Timer tasks run on the timer's own thread, so the input-method and view calls
				// are posted to the UI thread.
				runOnUiThread(new Runnable() { public void run() {
				InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.showSoftInput(commentText, InputMethodManager.SHOW_FORCED);
				commentText.requestFocus();
				}});
			}
		}, 500);
	}

	private void doneButtonPressed() {
		hideSoftKeyBoard();

		Bundle b = new Bundle();
		// Surrounding whitespace is stripped, e.g. "  note  " is returned as "note".
		b.putString(Constants.BUNDLE_CONTENT, commentText.getText().toString().trim());
		Intent intent = new Intent();
		intent.putExtras(b);
		// This result code lets the caller's onActivityResult tell a save from a cancel.
		setResult(Constants.RESULT_CODE_REFRESH_ACTIVITY, intent);
		finish();
	}
}
