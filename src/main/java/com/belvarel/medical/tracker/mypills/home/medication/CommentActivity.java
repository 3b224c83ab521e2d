/*
 * Edits one comment. The text passed under "COMMENT" pre-fills the box and the soft keyboard opens
 * after a short delay. Save returns the trimmed text under the same key with result code
 * REFRESH_ACTIVITY. Cancel and back finish without setting a result.
 */
package com.belvarel.medical.tracker.mypills.home.medication;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.belvarel.app.BaseActivity;
import com.belvarel.medical.R;
import com.belvarel.medical.tracker.mypills.constants.Pills_Constants;

import java.util.Timer;
import java.util.TimerTask;

/**
 * activity that enables to add comments
 * 
 */
public class CommentActivity extends BaseActivity {

    private Bundle bundle;
    private EditText commentText;
    private Button saveButton;
    private Button cancelButton;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mycholesterol_comment);
        // init must run first, because setupDefaults writes to commentText.
        init();
        setupDefaults();
        setupEvents();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen the same way cancel does, but without explicitly hiding the
        // keyboard.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void init() {
        commentText = (EditText) findViewById(R.id.commenttext);
        saveButton = (Button) findViewById(R.id.saveButton);
        cancelButton = (Button) findViewById(R.id.cancelButton);
    }

    private void setupDefaults() {
        bundle = getIntent().getExtras();
        // The caller must pass extras; the existing comment pre-fills the box.
        commentText.setText(bundle.getString("COMMENT"));
        openSoftKeyBoard();
    }

    private void setupEvents() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doneButtonPressed();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                hideSoftKeyBoard();
                finish();

            }
        });

    }

    private void hideSoftKeyBoard() {
        InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(commentText.getWindowToken(), 0);
    }

    private void openSoftKeyBoard() {
        // Runs once on a Timer thread 500 ms after setup, which hands the view work to the UI thread.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            public void run() {
                // Cancelling inside the task makes it run once and lets the timer thread end.
                timer.cancel();
                runOnUiThread(new Runnable() { public void run() {
                InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                mgr.showSoftInput(commentText, InputMethodManager.SHOW_FORCED);
                commentText.requestFocus();
                }});
            }
        }, 500);
    }

    private void doneButtonPressed() {
        hideSoftKeyBoard();
        Bundle b = new Bundle();
        // Trimmed, so a comment of only spaces comes back as an empty string.
        b.putString("COMMENT", commentText.getText().toString().trim());
        Intent inte = new Intent();
        inte.putExtras(b);
        // The caller looks for REFRESH_ACTIVITY together with the COMMENT extra.
        setResult(Pills_Constants.REFRESH_ACTIVITY, inte);
        finish();
    }

}
