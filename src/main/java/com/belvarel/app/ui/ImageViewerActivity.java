package com.belvarel.app.ui;

import android.os.Bundle;
import android.widget.ImageView;

import com.belvarel.app.BaseActivity;
import com.belvarel.medical.R;
import com.koushikdutta.ion.Ion;

/**
 * Shows the image whose Uri is the intent's data, fitted to the screen.
 */
public class ImageViewerActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photoviewer);
		Ion.with((ImageView) findViewById(R.id.touchImageview)).load(String.valueOf(getIntent().getData()));
	}
}
