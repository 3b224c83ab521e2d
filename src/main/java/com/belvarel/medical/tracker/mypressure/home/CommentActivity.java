/*
 * Edits one comment: the text comes in under the COMMENT extra, the soft keyboard opens after a
 * short delay, and Done returns the trimmed text under the same key with result code
 * CLOSE_ACTIVTY. onCreate calls init, setupDefaults and setupEvents in that order, because the
 * later two use the views that init finds. Pressing Back finishes without setting a result, so the
 * caller receives Android's default canceled result and the edit is dropped.
 */
package com.belvarel.medical.tracker.mypressure.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.belvarel.app.BaseActivity;
import com.belvarel.medical.R;
import com.belvarel.medical.tracker.mypressure.contants.Pressure_Constants;

import java.util.Timer;
import java.util.TimerTask;

public class CommentActivity extends BaseActivity {


	private Bundle bundle;
	private EditText commentText;
	private Button doneButton;

	@Override
	public void onCreate(Bundle android) {
		super.onCreate(android);

		setContentView(R.layout.comment);

		// Must run first; setupDefaults and setupEvents both dereference commentText and
		// doneButton.
		init();
		setupDefaults();
		setupEvents();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// No setResult call here, so the caller gets RESULT_CANCELED and never sees the edited
			// text.
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void init() {

		commentText = (EditText) findViewById(R.id.commenttext);
		doneButton = (Button) findViewById(R.id.doneButton);
	}

	private void setupDefaults() {

		// The starting intent must carry extras; if getExtras returns null, the next statement
		// dereferences null.
		bundle = getIntent().getExtras();

		commentText.setText(bundle
				.getString(Pressure_Constants.BUNDLE_IDENTIFIER_COMMENT));
		openSoftKeyBoard();

	}

	private void setupEvents() {

		doneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				doneButtonPressed();

			}
		});
	}

	private void hideSoftKeyBoard() {

		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the comment field's window token so that the keyboard attached to this window is
		// the one hidden.
		mgr.hideSoftInputFromWindow(commentText.getWindowToken(), 0);
	}

	private void openSoftKeyBoard() {

		// Delay so the keyboard opens once the window has focus
		final Timer timer = new Timer();
		// The task runs on the Timer's own thread after 500 ms and posts the view work to the main thread.
		timer.schedule(new TimerTask() {
			public void run() {
				// Cancelling inside the task makes the timer run only once and lets its thread
				// end.
				timer.cancel();
				runOnUiThread(new Runnable() { public void run() {
				InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				mgr.showSoftInput(commentText,
						InputMethodManager.SHOW_FORCED);
				commentText.requestFocus();
				}});
			}
		}, 500);

	}

	private void doneButtonPressed() {

		// The keyboard is hidden before finish so that it does not stay open over the calling
		// screen.
		hideSoftKeyBoard();

		Bundle bundle = new Bundle();
		// The text is trimmed before it is returned, so "  high  " comes back as "high" and a
		// comment of only spaces comes back empty.
		bundle.putString(Pressure_Constants.BUNDLE_IDENTIFIER_COMMENT,
				commentText.getText().toString().trim());
		Intent intent = new Intent();
		intent.putExtras(bundle);
		setResult(Pressure_Constants.CLOSE_ACTIVTY, intent);
		finish();
	}

}
