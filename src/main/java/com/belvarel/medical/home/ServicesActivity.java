/*
 * Shows the hospital services menu, built from three string arrays with no icons or subtext, in a
 * list backed by HomeMenuAdapter. A tap reads the CustomAction from the row's tag, logs its
 * tracker, and either launches its intent for a result or swaps its fragment into content_frame.
 * It then runs its menu strategy. Any exception during the tap is caught and printed.
 */
package com.belvarel.medical.home;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.models.CustomAction;
import com.belvarel.medical.stats.StatTracker;
import com.belvarel.medical.utils.MenuConflater;
import com.negusoft.holoaccent.activity.AccentActivity;

import java.util.ArrayList;
import java.util.List;

public class ServicesActivity extends AccentActivity implements AdapterView.OnItemClickListener {

	private AbsListView mListView;

    protected HomeMenuAdapter mHomeMenuAdapter;
    protected List<CustomAction> mCustomActions = new ArrayList<CustomAction>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list);
        makeList();
		// The layout's list must use the platform id android.R.id.list.
		mListView = (AbsListView) findViewById(android.R.id.list);
		// mHomeMenuAdapter exists only because makeList ran above.
		mListView.setAdapter(mHomeMenuAdapter);
		mListView.setOnItemClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.services, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // action_settings is reported as handled but triggers nothing else; other items go to the
        // superclass.
        return id == R.id.action_settings || super.onOptionsItemSelected(item);

    }
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// Untagged rows give a null item here; the exception that follows ends up in the
			// catch.
			CustomAction item = (CustomAction)view.getTag();
			if (item.getTracker() != null && ! "".equalsIgnoreCase(item.getTracker())) {
				StatTracker.track(this, item.getTracker());
			}
			Fragment fragment = item.getFragment();
			if (fragment == null && item.getIntent() != null) {
				// Started for a result with RESULT_CODE_REFRESH_ACTIVITY, but only when the entry
				// has no fragment.
				startActivityForResult(item.getIntent(), Constants.RESULT_CODE_REFRESH_ACTIVITY);
			}
			if (fragment != null) {
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				// Queued before the same-class check; an early return drops the transaction
				// uncommitted and skips the menu strategy.
				ft.addToBackStack(item.getTitle());
				Fragment fragmentById = getFragmentManager().findFragmentById(R.id.content_frame);
				if (fragmentById != null && fragmentById.getClass().equals(fragment.getClass())) {
					return;
				}
				if (fragmentById != null) {
					// The current fragment is removed before the new one is added to the same
					// frame.
					ft.remove(fragmentById);
				}
				ft.add(R.id.content_frame, fragment);        
	    		ft.commit();
			}
			if (item.getMenuStrategy() != null) {
				item.getMenuStrategy().execute(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Called from onCreate before the adapter is attached; it replaces mCustomActions and creates
	 * the adapter over it.
	 */
	protected void makeList() {
		mCustomActions = MenuConflater.inflateFromResourcesWithNoIconAndNoSubtext(this, R.array.hospital_services_titles, R.array.hospital_services_activities, R.array.hospital_services_trackers);
		mHomeMenuAdapter = new HomeMenuAdapter(this, mCustomActions);
	}
}
