/*
 * Shows the bundled glucose help page from the app's assets in a WebView, reusing the migraine
 * info layout.
 */
package com.belvarel.medical.tracker.myglucose;

import android.os.Bundle;
import android.webkit.WebView;

import com.belvarel.app.BaseActivity;
import com.belvarel.medical.R;

public class InfoActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.migraine_info);

		WebView webview = (WebView) findViewById(R.id.infoWebView);
		webview.loadUrl("file:///android_asset/glucose.html");
	}
}
