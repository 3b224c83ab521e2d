/*
 * Runs the app's main screen: a side drawer menu beside a content frame whose fragment is swapped
 * as menu items are chosen. onCreate sets up constants and tracking, shows the terms dialog until
 * the terms are accepted, and wires the drawer. It then builds the drawer menu and, on a fresh
 * start, puts a HomeFragment in the frame. A drawer click runs a CustomAction: an intent starts an
 * activity for result, a fragment goes into the frame, and a menu strategy runs itself. Returning
 * with RESULT_CODE_REFRESH_ACTIVITY, or receiving a new intent, leads to refresh, which syncs
 * trackers, refreshes the current fragment and rebuilds the drawer.
 */
package com.belvarel.medical.home;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvarel.app.AxialFragmentActivity;
import com.belvarel.app.ui.OnRefreshListener;
import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.models.CustomAction;
import com.belvarel.medical.sharedpreferences.SharedPersistence;
import com.belvarel.medical.stats.RuntimeLocationStats;
import com.belvarel.medical.stats.StatTracker;
import com.belvarel.medical.tracker.sync.TrackerAutoSync;
import com.belvarel.medical.utils.FileHandler;
import com.belvarel.medical.utils.MenuConflater;
import com.crashlytics.android.Crashlytics;
import com.obdaro.android.Utils;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends AxialFragmentActivity implements AdapterView.OnItemClickListener, OnRefreshListener {

	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	private Fragment mHomeMenuFragment;
	private HospitalMenuAdapter mHospitalMenuAdapter;
	/**
	 * -1 means no fragment has been recorded yet. The value is set by drawer clicks and by
	 * HomeFragment.performCustomAction, saved under "LAST_FRAGMENT" in onSaveInstanceState and
	 * read back in onCreate.
	 */
	private int mLastFragmentId = -1;
	public void setLastFragmentId(int lastFragmentId)
	{
		this.mLastFragmentId = lastFragmentId;
	}

	/**
	 * Filled in initialize with the fragments of the drawer actions, keyed by each fragment's
	 * getId.
	 */
	private SparseArray<Fragment> mFragmentArray = new SparseArray<Fragment>();
	private SharedPersistence mPersistence;

	/**
	 * mHospitalMenuAdapter is built over this same list, so setupSideMenuContents clears and
	 * refills it in place and then notifies the adapter, rather than assigning a new list.
	 */
	private List<CustomAction> mCustomActions = new ArrayList<CustomAction>();

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before Constants.getPersistence is used further down.
		Constants.initAppConstants(this);
		
		// Builds whose package name ends in ".debug" only show a toast with the app name; they
		// skip open tracking, phone and location stats and Crashlytics.
		if(getPackageName().endsWith(".debug")){
			Toast.makeText(this, R.string.app_name, Toast.LENGTH_LONG).show();
		}
		else
		{
			//tracking and crash reporting
			StatTracker.track(this, R.string.track_app_open);
			Utils.cachePhoneProperties(this);
			RuntimeLocationStats.update(this);
			Crashlytics.start(this);
		}
		// Log level 3 is android.util.Log.DEBUG.
		Ion.getDefault(this).configure().setLogging("axial-ion", 3);

		setTitle(R.string.empty);
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
		setContentView(R.layout.home);

		getActionBar();

		// Show the terms screen
		mPersistence = Constants.getPersistence(this);
		// Re-read from resources on every launch; the terms accept handler checks this flag before
		// it opens the first-launch screen.
		mPersistence.setOnboardingEnabled(getResources().getBoolean(R.bool.is_onboarding_enabled));
		// The dialog sits over the home screen; declining or cancelling it finishes the activity.
		if(!mPersistence.isTermsAccepted()){
			showTerms();
		}

		// Initialize inner members
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerToggle = new ActionBarDrawerToggle(
				this, mDrawerLayout,
				R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close);

		mDrawerToggle.syncState();
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		mDrawerLayout.setDrawerShadow(R.drawable.white_shadow, Gravity.LEFT);
		mDrawerLayout.setScrimColor(0xAAffffff);

		setNavDrawer(mDrawerLayout);
		setNavToggle(mDrawerToggle);

        // mPersistence has to be assigned first, because with enable_health_day on the drawer
        // header reads the first name and user id from it.
        initialize();

		// On recreation the fragment manager restores the frame itself, so only the id is
		// restored; a new HomeFragment is added only on a fresh start.
		if(savedInstanceState != null){
			mLastFragmentId = savedInstanceState.getInt("LAST_FRAGMENT");
		}
		else{
			this.loadLastFragmentOrHome();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results from activities started with RESULT_CODE_REFRESH_ACTIVITY are handled; they
		// rebuild the drawer with a new adapter, make sure the home fragment is present and
		// refresh the content.
		if(requestCode==Constants.RESULT_CODE_REFRESH_ACTIVITY){
			this.initialize();
			this.loadLastFragmentOrHome();
			this.refresh();
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

    private void setupSideMenuContents(){
        mCustomActions.clear();
        // Each action is built from four parallel arrays: titles, activities, tracker names and
        // icons.
        List<CustomAction> customActions = MenuConflater.inflateFromResources(this, R.array.hospital_menu,
                R.array.hospital_menu_activity, R.array.hospital_menu_tracker, R.array.hospital_menu_icon);

        if(getResources().getBoolean(R.bool.enable_health_day)){
            CustomAction header = createUserPersonalizeHeaderAction();
            // Index 0 puts the personalize header at the top of the drawer.
            customActions.add(0, header);
        }
        mCustomActions.addAll(customActions);
        // Needs the adapter that initialize creates before calling this method.
        mHospitalMenuAdapter.notifyDataSetChanged();
    }

	private void initialize(){
		ListView drawerList = (ListView) findViewById(R.id.left_drawer);
		mHospitalMenuAdapter = new HospitalMenuAdapter(this, mCustomActions);
		drawerList.setAdapter(mHospitalMenuAdapter);
		drawerList.setOnItemClickListener(this);

        setupSideMenuContents();
		for (CustomAction bean : mCustomActions) {
			Fragment mFragment = bean.getFragment();
			if(mFragment==null)
				continue;
				mFragmentArray.append(mFragment.getId(), mFragment);
		}
	}

	/**
	 * The title is the stored first name if it is non-empty, and the personalize string otherwise.
	 * A user id longer than 4 characters opens ProfileFragment; for example, "abcde" gets the
	 * profile, while "abc" or an empty id launches FirstLaunchActivity.
	 */
	private CustomAction createUserPersonalizeHeaderAction(){
		String firstName = mPersistence.getFirstName();
		CustomAction personalizeClickAction = new CustomAction();
		personalizeClickAction.setTitle(getString(R.string.personalize));
        personalizeClickAction.setIcon(R.drawable.ic_menu_info);
		if(firstName.length()>0)
			personalizeClickAction.setTitle(firstName);

		if(mPersistence.getUserID().length()>4)
			personalizeClickAction.setFragment(new ProfileFragment());
		else
			personalizeClickAction.setIntent(new Intent(this, FirstLaunchActivity.class));

		return personalizeClickAction;
	}

	private void showFirstLaunchScreen(){
		// Started for result, so onActivityResult rebuilds the drawer and refreshes once the
		// screen closes.
		startActivityForResult(new Intent(this, FirstLaunchActivity.class),
                Constants.RESULT_CODE_REFRESH_ACTIVITY);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		this.refresh();
	}

	/**
	 * Adds HomeFragment only the first time per activity instance; later calls commit an empty
	 * transaction and leave the frame unchanged.
	 */
	protected void loadLastFragmentOrHome(){
        FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		if(mHomeMenuFragment == null){
			mHomeMenuFragment = new HomeFragment();
			fragmentTransaction.replace(R.id.content_frame, mHomeMenuFragment);
		}

		fragmentTransaction.commit();
	}

	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		RuntimeLocationStats.update(this);
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("LAST_FRAGMENT", this.mLastFragmentId);
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();

		// isFinishing is false during a configuration change, so the cache and temp directories
		// are deleted only when the activity is really closing.
		if(isFinishing()){
			FileHandler.deleteDirectory( getCacheDir());
			FileHandler.deleteDirectory(FileHandler.getTempDirectoryWithFile(this, ""));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		return mDrawerToggle.onOptionsItemSelected(item) ||
				super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try{
			mDrawerLayout.closeDrawers();
			// The tag is the CustomAction that the drawer adapter stored on the row; a row without
			// a tag throws, and the catch below absorbs the exception.
			CustomAction item = (CustomAction) view.getTag();
			if( item.getTracker() != null && !"".equalsIgnoreCase(item.getTracker())){
				StatTracker.track(this, item.getTracker());
			}

			Fragment fragment = item.getFragment();
			// An intent is launched only when the action has no fragment, so an action carrying
			// both shows the fragment.
			if(fragment==null && item.getIntent() != null){
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
				this.startActivityForResult(item.getIntent(), Constants.RESULT_CODE_REFRESH_ACTIVITY);

			}

			if(fragment != null){
				android.app.FragmentTransaction ft =  this.getFragmentManager().beginTransaction();
				ft.addToBackStack(item.getTitle());
				android.app.Fragment fragmentById = this.getFragmentManager().findFragmentById(R.id.content_frame);
				// If the frame already shows a fragment of the same class, the method returns
				// here: nothing is committed, and the menu strategy below is not run.
				if(  fragmentById != null && fragmentById.getClass().equals(fragment.getClass()))	return;

				// The current fragment is removed and the new one added, in a transaction recorded
				// on the back stack under the item's title.
				if(fragmentById != null)	ft.remove(fragmentById);

				ft.add(R.id.content_frame, fragment);
				mLastFragmentId = fragment.getId();
				ft.commit();

			}
			// Self managed menu items to launch activity etc
			if(item.getMenuStrategy() !=null)
				item.getMenuStrategy().execute(this);

		}
		catch (Exception ex){
			ex.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back with an empty back stack finishes the activity; otherwise it pops the last entry
		// and also removes whatever fragment is in the frame. For the back key the method returns
		// false in both cases.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(getFragmentManager().getBackStackEntryCount()==0){
				finish();
			}
			else{
				getFragmentManager().popBackStack();
				this.removeCurrentFragment();
			}
		}else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	public void removeCurrentFragment()
	{
		android.app.FragmentTransaction ft = this.getFragmentManager().beginTransaction();
		android.app.Fragment fragmentById = this.getFragmentManager().findFragmentById(R.id.content_frame);
		if(fragmentById!=null) ft.remove(fragmentById);
		ft.commit();

	}


	void showTerms(){

		final Dialog d = new Dialog(this, R.style.Theme_App_Light);
		d.setTitle(R.string.terms_and_agreements);
		d.setContentView(R.layout.termsofuse);
		View.OnClickListener handleOptions = new View.OnClickListener() {

			public void onClick(View clickedView) {
				switch(clickedView.getId()){
				case R.id.acceptButton:
					// Acceptance is stored, so onCreate skips the dialog from then on.
					Constants.getPersistence(HomeActivity.this).setTermsAccepted(true);
					StatTracker.track(HomeActivity.this, R.string.track_accepted_terms);
					d.dismiss();
					// The first-launch screen follows acceptance only with health day on, a user
					// id of at most 4 characters and onboarding enabled.
					if(getResources().getBoolean(R.bool.enable_health_day) && mPersistence.getUserID().length()<=4 && mPersistence.isOnboardingEnabled())
						showFirstLaunchScreen();
					break;
				// Every button other than accept, that is cancel, closes the activity.
				default:
					finish();
					break;

				}

			}
		};
		d.findViewById(R.id.cancelButton).setOnClickListener(handleOptions);
		d.findViewById(R.id.acceptButton).setOnClickListener(handleOptions);
		try {

			((TextView)d.findViewById(R.id.messageEditText)).setText(FileHandler.convertStreamAsString(getResources().openRawResource(R.raw.license)));
		} catch (Exception e) {
			Log.d("TermsOfUse","License File Not Found");
		}
		d.show();
		// Dismissing the dialog with the back key also finishes the activity, just as declining
		// does.
		d.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				finish();
			}

		});

	}

	public void refresh() {
		new TrackerAutoSync(this).syncTrackers();
		// Only a fragment in the frame that implements OnRefreshListener, such as HomeFragment, is
		// asked to refresh.
		android.app.Fragment fragmentById = this.getFragmentManager().findFragmentById(R.id.content_frame);
		if(fragmentById != null && fragmentById instanceof OnRefreshListener){
			OnRefreshListener onRefreshListener = (OnRefreshListener)fragmentById;
			onRefreshListener.refresh();
		}
		// The side menu is rebuilt on every refresh, so the header shows a sign-out or a new name.
		setupSideMenuContents();

	}

}
