/*
 * Lists provider entries built from four string-array resources and acts on taps. onCreate builds
 * the CustomAction list and adapter first, then attaches the adapter. A tap reads the CustomAction
 * from the row's tag, logs its tracker, and then launches its intent or swaps its fragment into
 * content_frame. Last, it runs its menu strategy.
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

public class ProvidersActivity extends AccentActivity implements AdapterView.OnItemClickListener {

	private AbsListView mListView;
	private ProvidersAdapter mProvidersAdapter;
    /**
     * Replaced by makeList; onCreate calls makeList before setAdapter, since the adapter is
     * created there.
     */
    protected List<CustomAction> mCustomActions = new ArrayList<CustomAction>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_providers);
        makeList();
		mListView = (AbsListView) findViewById(R.id.providers);
		mListView.setAdapter(mProvidersAdapter);
		mListView.setOnItemClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so this activity adds no menu items of its own.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// The adapter tags only actionable rows; on spacer rows the tag is null and the
			// exception this raises is caught below.
			CustomAction item = (CustomAction)view.getTag();
			if (item.getTracker() != null && ! "".equalsIgnoreCase(item.getTracker())) {
				StatTracker.track(this, item.getTracker());
			}
			Fragment fragment = item.getFragment();
			// The intent is used only when the entry has no fragment.
			if (fragment == null && item.getIntent() != null) {
				startActivityForResult(item.getIntent(), Constants.RESULT_CODE_REFRESH_ACTIVITY);
			}
			if (fragment != null) {
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				// The back-stack entry is queued before the duplicate check; if a fragment of the
				// same class is already shown, the method returns without committing, and the menu
				// strategy is skipped too.
				ft.addToBackStack(item.getTitle());
				Fragment fragmentById = getFragmentManager().findFragmentById(R.id.content_frame);
				if (fragmentById != null && fragmentById.getClass().equals(fragment.getClass())) {
					return;
				}
				if (fragmentById != null) {
					ft.remove(fragmentById);
				}
				ft.add(R.id.content_frame, fragment);        
	    		ft.commit();
			}
			// Runs after any intent or fragment handling above.
			if (item.getMenuStrategy() != null) {
				item.getMenuStrategy().execute(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void makeList() {
		mCustomActions = MenuConflater.inflateFromResourcesWithNoIcon(this, 
				R.array.providers_menu, R.array.providers_menu_subtext,
				R.array.providers_menu_activity, R.array.providers_menu_tracker);
		mProvidersAdapter = new ProvidersAdapter(this, mCustomActions);
	}
}
