/*
 * Shows a list of health trackers built from resource arrays, with a warning footer under the
 * list, and opens a tracker when its row or its options-menu item is chosen. onCreate builds the
 * CustomAction list once and gives that same list to TrackerAdapter, so row positions match list
 * indices and onItemClick can read the list back by position. A row runs its menu strategy if it
 * has one, and otherwise starts its intent. The weight menu item copies settings into the weight
 * preferences before it picks a screen. Every resource lookup goes through the accent helper.
 */
package com.belvarel.medical.healthtracker;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import com.negusoft.holoaccent.AccentHelper;

import java.util.List;

public class HealthTrackerActivity extends ListActivity implements AdapterView.OnItemClickListener {

    /**
     * Wraps the activity's resources in getResources below; it is a field initializer, so it
     * exists before onCreate makes its first resource lookup.
     */
    private final AccentHelper mAccentHelper = new AccentHelper();

    /**
     * Set in onCreate; the adapter holds this same list object, so onItemClick can index it by the
     * clicked row position.
     */
    List<CustomAction> customActions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.healthtracker);
        setTitle(R.string.health_trackers);
        // Built before the adapter is created, so the rows and onItemClick both see these same
        // entries.
        customActions = MenuConflater.inflateFromResources(this,
                R.array.tracker_menu,
                R.array.tracker_menu_activity,
                R.array.tracker_menu_tracker,
                R.array.tracker_menu_icons);

        ListView listView = getListView();
        // When there is no list view, neither the adapter nor the click listener is attached.
        if (listView != null) {
            TextView footerView = (TextView) View.inflate(this, R.layout.contact_description, null);
            footerView.setText(R.string.healthtrack_index_footer_warning);
            // The footer is added before the adapter is set, which older Android releases require
            // for list footers. It sits after the last action, at position customActions.size().
            listView.addFooterView(footerView);

            setListAdapter(new TrackerAdapter(this, R.layout.healthtracker_list, customActions));
            listView.setOnItemClickListener(this);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.healthtracker, menu);
        // Hide the sync menu if we are in a health day config
        if (getResources().getBoolean(R.bool.enable_health_day)) {
            MenuItem syncButton = menu.findItem(R.id.menu_item_sync);
            // The item is only hidden, so it cannot be chosen while the health day flag is on.
            if (syncButton != null) syncButton.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Cases that build an intent break out to the single startActivityForResult call at the
        // end. The weight case and the default case return early.
        int id = item.getItemId();
        Intent intent = null;
        int requestCode = 0;

        switch (id) {
            case R.id.menu_item_sync:
                String syncUserId = Constants.getPersistence(this).getUserID();
                // An empty stored user ID sends the user to registration instead of sync; both
                // paths use request code 500.
                if (syncUserId.equalsIgnoreCase("")) {
                    intent = new Intent(this, RegistrationActivity.class);
                } else {
                    intent = new Intent(this, SyncActivity.class);
                }
                requestCode = 500;
                break;
            case R.id.menu_item_myweight:
                // The weight tracker chooses among three screens and starts them with
                // startActivity, so no request code is set here.
                openWeightTracker();
                return true;
            case R.id.menu_item_mypressure:
                intent = new Intent(this, PressureEntryActivity.class);
                requestCode = Pressure_Constants.REQ_PRESSURE_ENTRY_ACTIVITY;
                break;
            case R.id.menu_item_myglucose:
                intent = new Intent(this, GlucoseEntryActivity.class);
                requestCode = Glucose_Constants.REQ_GLUCOSE_ENTRY_ACTIVITY;
                break;
            case R.id.menu_item_mycholesterol:
                intent = new Intent(this, EntryScreenActivity.class);
                requestCode = 1;
                break;
            case R.id.menu_item_mymigraines:
                intent = new Intent(this, AddMigraineActivity.class);
                requestCode = Constants.REQ_MIGRAINE_ACTIVITY;
                break;
            case R.id.menu_item_mymood:
                intent = new Intent(this, AddMoodActivity.class);
                requestCode = Constants.REQ_MOOD_ACTIVITY;
                break;
            default:
                // Items not handled here go to ListActivity, which decides the return value.
                return super.onOptionsItemSelected(item);
        }

        startActivityForResult(intent, requestCode);
        return true;
    }

    /**
     * When the weight store reads a current weight of 0, every settings field is first copied from
     * SettingsPreferences, so the screen choice below uses the copied flags. Settings set opens
     * MainScreenActivity, else calorie set opens SettingActivity, else MyGoalActivity. Example:
     * the weight is 0, and after copying the settings flag is false and the calorie flag is true,
     * so SettingActivity opens.
     */
    private void openWeightTracker(){
        WeightPreferences weightPreferences = new WeightPreferences(this);
        if(weightPreferences.getCurrentWeight() == 0 || weightPreferences.getCurrentWeight() == 0.0f){
            SettingsPreferences settingsPreferences = new SettingsPreferences(this);
            weightPreferences.saveApplicationStartDate(settingsPreferences.getApplicationStartDate());
            weightPreferences.saveStartDate(settingsPreferences.getStartDate());
            weightPreferences.saveCalorie(settingsPreferences.isCalorieSet());
            weightPreferences.saveSettings(settingsPreferences.isSettingsSet());
            weightPreferences.setCurrentWeight(settingsPreferences.getCurrentWeight());
            weightPreferences.setDateOfBirth(settingsPreferences.getDateOfBirth());
            weightPreferences.setGoalWeight(settingsPreferences.getGoalWeight());
            // The weight store takes height as a string, so the value is turned into text by
            // concatenation.
            weightPreferences.setHeight("" + settingsPreferences.getHeight());
            weightPreferences.setMyActivity(settingsPreferences.getMyActivity());
            weightPreferences.setMyPlan(settingsPreferences.getMyPlan());
            weightPreferences.setMyPlanType(settingsPreferences.getMyPlanType());
            weightPreferences.setMySound(settingsPreferences.getMySound());
            weightPreferences.setSex(settingsPreferences.getSex());
            weightPreferences.setUnits(settingsPreferences.getUnits());
        }
        if(weightPreferences.isSettingsSet()){
            startActivity(new Intent(this, MainScreenActivity.class));
        }else if(weightPreferences.isCalorieSet()){
            startActivity(new Intent(this, SettingActivity.class));
        }else{
            startActivity(new Intent(this, MyGoalActivity.class));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CustomAction customAction;
        // Clicks past the last action are dropped. With six actions the footer is at position 6,
        // and 6 > 6 is false, so the method returns.
        if (customActions.size() > position) {
            customAction = customActions.get(position);
        } else {
            return;
        }

        if(customAction != null) {
            // A menu strategy takes precedence over an intent; an action with neither does
            // nothing.
            if (customAction.getMenuStrategy() != null) {
                customAction.getMenuStrategy().execute(this);
            } else if (customAction.getIntent() != null) {
                startActivity(customAction.getIntent());
            }
        }
    }

    @Override
    public Resources getResources() {
        return mAccentHelper.getResources(this, super.getResources());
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

            // A recycled row already carries its text view as its tag, so only new rows are
            // inflated and searched.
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
            // setCompoundDrawables draws using the drawable's own bounds, so those bounds are set
            // to its intrinsic size first; without them the icon would not show.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            holder.setCompoundDrawables(drawable, null, null, null);
            return view;
        }
    }

}
