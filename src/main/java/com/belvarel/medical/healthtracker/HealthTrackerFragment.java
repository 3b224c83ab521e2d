/*
 * Fragment form of the tracker list. It shows tracker actions from resource arrays with a warning
 * footer and opens a tracker when its row or options item is chosen. The home button pops the back
 * stack. onCreateView asks for an options menu and inflates the layout. onViewCreated then stores
 * the host activity, builds the action list and gives that list to TrackerAdapter, so onItemClick
 * can index it by position. Intents are built against the stored host activity, and the weight
 * item copies settings into the weight preferences before it picks a screen.
 */
package com.belvarel.medical.healthtracker;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvarel.app.AxialListFragment;
import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.home.RegistrationActivity;
import com.belvarel.medical.models.CustomAction;
import com.belvarel.medical.tracker.mycholesterol.home.EntryScreenActivity;
import com.belvarel.medical.tracker.myglucose.Glucose_Constants;
import com.belvarel.medical.tracker.myglucose.home.GlucoseEntryActivity;
import com.belvarel.medical.tracker.mymigraines.home.addmigraine.AddMigraineActivity;
import com.belvarel.medical.tracker.mymood.home.addmood.AddMoodActivity;
import com.belvarel.medical.tracker.mypressure.contants.Pressure_Constants;
import com.belvarel.medical.tracker.mypressure.home.PressureEntryActivity;
import com.belvarel.medical.tracker.myweight.home.MainScreenActivity;
import com.belvarel.medical.tracker.myweight.preferences.SettingsPreferences;
import com.belvarel.medical.tracker.myweight.preferences.WeightPreferences;
import com.belvarel.medical.tracker.myweight.settings.MyGoalActivity;
import com.belvarel.medical.tracker.myweight.settings.SettingActivity;
import com.belvarel.medical.tracker.sync.SyncActivity;
import com.belvarel.medical.utils.MenuConflater;

import java.util.List;

public class HealthTrackerFragment extends AxialListFragment
        implements AdapterView.OnItemClickListener {

    /**
     * Set in onViewCreated; stays null if the fragment has no host activity at that point.
     */
    List<CustomAction> customActions;

    /**
     * Host activity stored in onViewCreated. The rest of the fragment uses it as the context for
     * preferences, persistence and intents.
     */
    private Activity mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call the framework would not call this fragment's onCreateOptionsMenu or
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.healthtracker, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mContext = getActivity();
        // With no host activity, the title, the action list and the list view are all left unset.
        if (mContext == null) {
            return;
        }
        mContext.setTitle(R.string.health_trackers);
        customActions = MenuConflater.inflateFromResources(mContext,
                R.array.tracker_menu,
                R.array.tracker_menu_activity,
                R.array.tracker_menu_tracker,
                R.array.tracker_menu_icons);

        ListView listView = getListView();
        if (listView != null) {
            TextView footerView = (TextView) View.inflate(getActivity(), R.layout.contact_description, null);
            footerView.setText(R.string.healthtrack_index_footer_warning);
            // The footer is added before the adapter is set and sits after the last action, at
            // position customActions.size().
            listView.addFooterView(footerView);

            setListAdapter(new TrackerAdapter(mContext, R.layout.healthtracker_list, customActions));
            listView.setOnItemClickListener(this);
            // The superclass gets the view only after the adapter and the click listener are in
            // place, and only when a list view exists.
            super.onViewCreated(view, savedInstanceState);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.healthtracker, menu);
        // Hide the sync menu if we are in a health day config
        if (getResources().getBoolean(R.bool.enable_health_day)) {
            MenuItem syncButton = menu.findItem(R.id.menu_item_sync);
            // The sync item is hidden under the health day flag, so it cannot be chosen in that
            // setup.
            if (syncButton != null) syncButton.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Intent intent = null;
        int requestCode = 0;

        switch (id) {
            // The action bar's home button pops the fragment back stack; it reports the item as
            // not handled when there is no fragment manager.
            case android.R.id.home:
                FragmentManager fm = getFragmentManager();
                if (fm == null) {
                    return false;
                }
                fm.popBackStack();
                return true;
            case R.id.menu_item_sync:
                String syncUserId = Constants.getPersistence(mContext).getUserID();
                // An empty stored user ID sends the user to registration instead of sync; both
                // paths use request code 500.
                if (syncUserId.equalsIgnoreCase("")) {
                    intent = new Intent(mContext, RegistrationActivity.class);
                } else {
                    intent = new Intent(mContext, SyncActivity.class);
                }
                requestCode = 500;
                break;
            case R.id.menu_item_myweight:
                // The weight tracker starts its screen with startActivity, so no request code is
                // set.
                openWeightTracker();
                return true;
            case R.id.menu_item_mypressure:
                intent = new Intent(mContext, PressureEntryActivity.class);
                requestCode = Pressure_Constants.REQ_PRESSURE_ENTRY_ACTIVITY;
                break;
            case R.id.menu_item_myglucose:
                intent = new Intent(mContext, GlucoseEntryActivity.class);
                requestCode = Glucose_Constants.REQ_GLUCOSE_ENTRY_ACTIVITY;
                break;
            case R.id.menu_item_mycholesterol:
                intent = new Intent(mContext, EntryScreenActivity.class);
                requestCode = 1;
                break;
            case R.id.menu_item_mymigraines:
                intent = new Intent(mContext, AddMigraineActivity.class);
                requestCode = Constants.REQ_MIGRAINE_ACTIVITY;
                break;
            case R.id.menu_item_mymood:
                intent = new Intent(mContext, AddMoodActivity.class);
                requestCode = Constants.REQ_MOOD_ACTIVITY;
                break;
            default:
                // Items not handled here go to the superclass, which decides the return value.
                return super.onOptionsItemSelected(item);
        }

        // Started from the fragment, so a result for these request codes is delivered to the
        // fragment's onActivityResult.
        startActivityForResult(intent, requestCode);
        return true;
    }

    /**
     * Uses the stored host activity as the preferences context. If the current weight reads 0,
     * every settings field is first copied from SettingsPreferences, so the flags checked below
     * are the copied ones. Then settings set opens MainScreenActivity, else calorie set opens
     * SettingActivity, else MyGoalActivity. Example: weight 0, and after copying both flags are
     * false, so MyGoalActivity opens.
     */
    private void openWeightTracker(){
        WeightPreferences weightPreferences = new WeightPreferences(mContext);
        if(weightPreferences.getCurrentWeight() == 0 || weightPreferences.getCurrentWeight() == 0.0f){
            SettingsPreferences settingsPreferences = new SettingsPreferences(mContext);
            weightPreferences.saveApplicationStartDate(settingsPreferences.getApplicationStartDate());
            weightPreferences.saveStartDate(settingsPreferences.getStartDate());
            weightPreferences.saveCalorie(settingsPreferences.isCalorieSet());
            weightPreferences.saveSettings(settingsPreferences.isSettingsSet());
            weightPreferences.setCurrentWeight(settingsPreferences.getCurrentWeight());
            weightPreferences.setDateOfBirth(settingsPreferences.getDateOfBirth());
            weightPreferences.setGoalWeight(settingsPreferences.getGoalWeight());
            // Height is stored as a string, so the value is turned into text by concatenation.
            weightPreferences.setHeight("" + settingsPreferences.getHeight());
            weightPreferences.setMyActivity(settingsPreferences.getMyActivity());
            weightPreferences.setMyPlan(settingsPreferences.getMyPlan());
            weightPreferences.setMyPlanType(settingsPreferences.getMyPlanType());
            weightPreferences.setMySound(settingsPreferences.getMySound());
            weightPreferences.setSex(settingsPreferences.getSex());
            weightPreferences.setUnits(settingsPreferences.getUnits());
        }
        if(weightPreferences.isSettingsSet()){
            startActivity(new Intent(mContext, MainScreenActivity.class));
        }else if(weightPreferences.isCalorieSet()){
            startActivity(new Intent(mContext, SettingActivity.class));
        }else{
            startActivity(new Intent(mContext, MyGoalActivity.class));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CustomAction customAction;
        // Clicks past the last action are dropped. With four actions the footer is at position 4,
        // and 4 > 4 is false, so the method returns.
        if (customActions.size() > position) {
            customAction = customActions.get(position);
        } else {
            return;
        }

        if(customAction != null) {
            // A strategy takes precedence over an intent; it gets the current host activity from
            // getActivity() instead of the stored one.
            if (customAction.getMenuStrategy() != null) {
                customAction.getMenuStrategy().execute(getActivity());
            } else if (customAction.getIntent() != null) {
                startActivity(customAction.getIntent());
            }
        }
    }

    /**
     * Shows each action as one text view with its title and a left-hand icon. The item ID is the
     * row position.
     */
    static class TrackerAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        private List<CustomAction> mCustomActions;

        private Context mContext;

        private int rowResId;

        TrackerAdapter(Context context, int resource, List<CustomAction> objects) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
            rowResId = resource;
            mCustomActions = objects;
        }

        public int getCount() {
            return mCustomActions.size();
        }

        public Object getItem(int position) {
            return mCustomActions.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            View view;
            TextView holder;

            CustomAction customAction = mCustomActions.get(position);

            // Only new rows are inflated; their text view is stored as the tag so a recycled row
            // skips the lookup.
            if (convertView == null) {
                view = mInflater.inflate(rowResId, null);
                if (view == null) {
                    return view;
                }
                // The row's text view is kept as the tag for reuse
                view.setTag(view.findViewById(R.id.icon_text));
            } else {
                view = convertView;
            }
            holder = (TextView) view.getTag();


            holder.setText(customAction.getTitle());
            Drawable drawable = customAction.getDrawable(mContext);
            // setCompoundDrawables relies on the drawable's bounds, so they are set to its
            // intrinsic size before the icon is attached.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            holder.setCompoundDrawables(drawable, null, null, null);
            return view;
        }
    }

}
