/*
 * Shows an HTML page in a WebView, read from a raw resource picked by the launching intent, and
 * closes when the action bar's home button is pressed.
 */
package com.belvarel.medical.tracker.mymigraines.settings;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import com.belvarel.app.BaseActivity;
import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.utils.FileHandler;

/**
 * This class is responsible for displaying about information 
 *
 */
public class MigraineInfoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.migraine_info);
		
		WebView infoWebView = (WebView) findViewById(R.id.infoWebView);
		
		// Setting bundle content
		String info = null;

		// The raw resource id comes from the extras under Constants.BUNDLE_SELECTION_ID. If there
		// are no extras, or opening or reading the resource throws, info stays null.
		Bundle b = getIntent().getExtras();
		if (null != b) {
			try {
				info = FileHandler.convertStreamAsString(getResources().openRawResource(b.getInt(Constants.BUNDLE_SELECTION_ID)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
        infoWebView.loadDataWithBaseURL("file://assets/",info, "text/html", "UTF-8","file://assets/about.html");
	}

	
	/**
	 * On items selected on options menu
	 * The activity is finished if the home button is pressed
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean i = true;
        // Home finishes the activity and reports the item as handled. Every other item goes to
        // BaseActivity's handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                i = super.onOptionsItemSelected(item);
        }

        return i;
    }
}
