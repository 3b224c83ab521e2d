package com.belvarel.app;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.belvarel.medical.Constants;
import com.belvarel.medical.database.DBSQLite;

/**
 * Screen that hosts the app's fragments (AxialFragment, AxialListFragment): the home screen with
 * its navigation drawer, and through BaseActivity every other screen. Up in the action bar goes
 * back, the way the back key does; Up reaches onNavigateUp when the screen's
 * onOptionsItemSelected leaves android.R.id.home to its super or returns false.
 */
public class AxialFragmentActivity extends Activity {

	private DrawerLayout mNavDrawer;
	private ActionBarDrawerToggle mNavToggle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prepare(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// With a drawer, the home icon opens and closes it.
		return (mNavToggle != null && mNavToggle.onOptionsItemSelected(item))
				|| super.onOptionsItemSelected(item);
	}

	/** Up in the action bar, when the screen itself did not handle it. */
	@Override
	public boolean onNavigateUp() {
		return goBack(this);
	}

	public void setNavDrawer(DrawerLayout drawer) {
		mNavDrawer = drawer;
	}

	public void setNavToggle(ActionBarDrawerToggle toggle) {
		mNavToggle = toggle;
	}

	/**
	 * Any screen can be the first of a run (the system starts the pills reminder's screen from
	 * its notification), so each one opens what the app's classes read before their first use:
	 * the URLs and ids in Constants, the shared persistence and the database.
	 */
	static void prepare(Activity activity) {
		Constants.initAppConstants(activity);
		Constants.getPersistence(activity.getApplicationContext());
		DBSQLite.openDatabase(activity);
		ActionBar actionBar = activity.getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}
	}

	/**
	 * Up goes back: it sends the back key, so the screen's own onKeyDown (results, save prompts,
	 * clean-up) runs as it does for the key.
	 */
	static boolean goBack(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		return true;
	}
}
