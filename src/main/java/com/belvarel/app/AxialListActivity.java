package com.belvarel.app;

import android.app.ListActivity;
import android.os.Bundle;

/**
 * List screen with the same start-up and Up behaviour as AxialFragmentActivity.
 */
public class AxialListActivity extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AxialFragmentActivity.prepare(this);
	}

	@Override
	public boolean onNavigateUp() {
		return AxialFragmentActivity.goBack(this);
	}
}
