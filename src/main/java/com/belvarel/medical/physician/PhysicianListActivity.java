/*
 * Shows a sectioned, searchable list of physicians that Ion downloads as JSON from a URL built
 * from a format resource, the bundle id and getEndpoint(). When the download completes, physicians
 * holds the result and loadListView sorts it by last or first name (a resource flag picks which),
 * groups it under upper-cased initials and builds one adapter section per initial. At the same
 * time a background task gathers the specialty names that feed the filter dialog and the filter
 * menu item. Each change of the search text runs a filter task on the thread pool, and only the
 * result for the query still shown is applied. AhEmployee reuses all of this with another endpoint
 * and title.
 */
package com.belvarel.medical.physician;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.stats.StatTracker;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.negusoft.holoaccent.AccentHelper;
import com.negusoft.holoaccent.dialog.AccentAlertDialog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 *
 * A physician list with sections and filter.
 */
public class PhysicianListActivity extends ListActivity implements  AdapterView.OnItemClickListener {

    private SearchView mSearchView;
    /**
     * Index into mSpecialityString that specialitiesSelected reads; nothing here checks that it is
     * in range.
     */
    private int mSpecialitySelected = 0;
    /**
     * Stays empty until PhysicianListSpecialtyTask delivers names; while it is empty,
     * onPrepareOptionsMenu hides the filter item.
     */
    private String[] mSpecialityString = new String[]{};
    /**
     * Cleared after the specialty dialog opens automatically, so it opens by itself at most once
     * per activity instance.
     */
    private boolean firstLoad = true;
    Future<ArrayList<PhysicianSummary>> loading;
    private final AccentHelper mAccentHelper = new AccentHelper();

    /**
     * Null until the download succeeds, and it stays null if the download fails.
     */
    private ArrayList<PhysicianSummary> physicians;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list);
        StatTracker.track(this, R.string.track_people);

        ListView listView = getListView();
        if (listView != null) {
            listView.setFastScrollAlwaysVisible(true);
            listView.setFastScrollEnabled(true);
            listView.setOnItemClickListener(this);
        }

        setTitle();

        // The callback gets either an exception or the parsed list; on failure only a toast is
        // shown, so physicians keeps its earlier value and no list is built.
        loading = Ion.with(this, String.format(getString(R.string.hospital_uri_format), getString(R.string.bundle_id), getEndpoint()))
                .as(new TypeToken<ArrayList<PhysicianSummary>>() {})
                .setCallback(new FutureCallback<ArrayList<PhysicianSummary>>() {
                    @Override
                    public void onCompleted (Exception e, ArrayList<PhysicianSummary> result){
                        if (e != null) {
                            Toast.makeText(PhysicianListActivity.this, R.string.network_connectivity_failed, Toast.LENGTH_LONG).show();
                        } else {
                            physicians = result;
                            loadListView();
                        }
                    }
                });
    }


    // Gets endpoint of PhysicianBean
    public String getEndpoint(){
        // Last path part of the request URL; AhEmployee returns a different one to list another
        // set of physicians.
        return "physicians";
    }

    protected void setTitle(){
        getActionBar().setTitle("Physician Directory");
    }

    /**
     *
     * Physician list variant loading hospital affiliated providers.
     */
    public static class AhEmployee extends PhysicianListActivity{

        @Override
        protected void setTitle(){
            getActionBar().setTitle("Hospital Affiliated Providers");
        }
        @Override
        public String getEndpoint(){
            // Only the endpoint and title differ; loading, search and filtering are inherited
            // unchanged.
            return "internal_physicians";
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final Menu newMenu = menu;

        // Getting the SearchView from the ActionBar
        getMenuInflater().inflate(R.menu.physician_list_menu, menu);
        MenuItem searchMenuItem = menu.findItem(R.id.menu_search);
        MenuItem filterMenuItem = menu.findItem(R.id.menu_item_filter);
        assert searchMenuItem != null;
        assert filterMenuItem != null;

        mSearchView = (SearchView) searchMenuItem.getActionView();
        assert mSearchView != null;
        mSearchView.setQueryHint(getString(R.string.physicians_search_hint));


        // The filter item is hidden while the search field is open and shown again when it closes,
        // so the two are not offered together.
        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                newMenu.findItem(R.id.menu_item_filter).setVisible(true);
                return false;
            }
        });

        mSearchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newMenu.findItem(R.id.menu_item_filter).setVisible(false);
            }
        });

        // Listen to search queries
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Lower-casing here matters because the check in onPostExecute compares this
                // string with the lower-cased current query.
                s = s.toLowerCase();
                StatTracker.track_value(PhysicianListActivity.this, R.string.track_people, R.string.track_search_term, s);
                final String finalString = s;
                final Activity activity1 = PhysicianListActivity.this;
                PhysicianListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Filtering runs on the thread pool so typing does not block, and
                        // successive keystrokes can leave several tasks running at once.
                        new PhysicianFilterTask(physicians) {
                            @Override
                            protected void onPostExecute(ArrayList<PhysicianSummary> filteredBeans){
                                // move adapter initialization to main thread
                                activity1.runOnUiThread(new Runnable(){
                                    @Override
                                    public void run(){
                                        // Results from an older keystroke are dropped. For
                                        // example, typing "sm" then "smi" starts two tasks; if the
                                        // "sm" task finishes last, its result no longer matches
                                        // the query "smi" and is ignored.
                                        if (!finalString.equals(mSearchView.getQuery().toString().toLowerCase())) {
                                            return;
                                        }
                                        TreeMap<String, ArrayList<PhysicianSummary>> sortedObjects = getOrderedList(filteredBeans);
                                        SeparatedListAdapterPhysician adapter = makeAdapter(sortedObjects);
                                        setListAdapter(adapter);
                                    }
                                });
                            }
                        // execute the filter using spawned thread
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, finalString);
                    }
                });
                return true;
            }
        });
        mSearchView.invalidate();
        // Keeps the keyboard hidden when the window opens and stops it from resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.menu_item_filter:
                showSpecialtyDialog(this);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs again after invalidateOptionsMenu in PhysicianListSpecialtyTask, so the filter item
        // appears once specialty names exist.
        MenuItem menuItem = menu.findItem(R.id.menu_item_filter);
        if (menuItem != null) {
            menuItem.setVisible(mSpecialityString.length > 0);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    private void showSpecialtyDialog(Context context) {
        if (context != null) {
            new AccentAlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.select_specialty))
                    .setItems(getSpecialityString(), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int item) {
                            // setQuery with submit set to true also fires onQueryTextChange, so
                            // picking a specialty filters through the same search path;
                            // setIconified(false) expands the field so the chosen term is visible.
                            setQuery(mSpecialityString[item]);
                            mSearchView.setIconified(false);
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Clearing the query also starts a filter task for the empty string,
                            // while resetFilter rebuilds the full list directly.
                            setQuery("");
                            resetFilter();
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    private void setQuery(String query){
        if(mSearchView!=null){
            mSearchView.setQuery(query,true);
        }
    }

    private void resetFilter(){
         loadListView();
    }

    @Override
    public void onItemClick(AdapterView<?> av, View view, int position, long id) {
        // Rows whose item is not a PhysicianSummary are ignored; for a physician, only its id is
        // passed to PhysicianInfoActivity.
        Object o = av.getItemAtPosition(position);
        if(o instanceof PhysicianSummary){
            PhysicianSummary results = (PhysicianSummary)o;
            if(results!=null){
                startActivity(new Intent(this, PhysicianInfoActivity.class).putExtra(Constants.BUNDLE_SELECTION_ID, results.id));
            }
        }
    }

    /**
     * Receives the specialty names that PhysicianSpecialtyTask computes from the physician list
     * and applies them on the main thread.
     */
    class PhysicianListSpecialtyTask extends PhysicianSpecialtyTask{

        Activity activity;

        PhysicianListSpecialtyTask(Activity activity){
            this.activity = activity;
        }

        @Override
        protected void onPostExecute(String[] strings) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mSpecialityString = strings;

                    // Rebuilding the menu re-runs onPrepareOptionsMenu, which shows the filter
                    // item only if the new array is non-empty.
                    activity.invalidateOptionsMenu();
                    if (activity != null) {
                        boolean showFirst = activity.getResources().getBoolean(R.bool.show_specialty_first);
                        // The dialog opens automatically only when the show_specialty_first
                        // resource is true and only on the first delivery.
                        if (showFirst && firstLoad) {
                            showSpecialtyDialog(activity);
                            firstLoad = false;
                        }
                    }
                }
            });
        }
    }



    /**
     * Populates a sectionIndexer adapter with the physician list returned by the web service.
     *
     */
    protected void loadListView() {

        if (this != null) {
            final Activity activity = this;
            // load specialties using separate thread
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Called from the main thread, this runs at once, otherwise it is posted
                    // there, because AsyncTask must be executed from the main thread. The
                    // specialty task then works in parallel with the adapter built below.
                    new PhysicianListSpecialtyTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, physicians);
                }
            });

            // load physician reports
            TreeMap<String, ArrayList<PhysicianSummary>> sortedObjects = getOrderedList( physicians);
            SeparatedListAdapterPhysician adapter = makeAdapter(sortedObjects);
            setListAdapter(adapter);
        }
    }



    /**
     * Returns initials mapped to the physicians under each initial, with the map ordered by key
     * and each list in the chosen name order.
     */
    private TreeMap<String, ArrayList<PhysicianSummary>> getOrderedList( List<PhysicianSummary> physicianBeans) {

        // TreeSet drops any element whose comparison with an existing one returns 0, so mapping 0
        // to -1 keeps physicians who share a name; for example, "Smith" and "SMITH" compare to 0
        // ignoring case, become -1, and both stay.
        Comparator<PhysicianSummary> lastNameComparator = new Comparator<PhysicianSummary>() {
            @Override
            public int compare(PhysicianSummary physicianBean, PhysicianSummary physicianBean2) {
                // If either name is null, the first argument is treated as smaller.
                int i = -1;
                if (physicianBean.last_name != null && physicianBean2.last_name != null) {
                    i = physicianBean.last_name.compareToIgnoreCase(physicianBean2.last_name);
                }
                // Values compare equal, but we want to allow multiple names inserted
                if (i == 0) i = -1;
                return i;
            }
        };

        Comparator<PhysicianSummary> firstNameComparator = new Comparator<PhysicianSummary>() {
            @Override
            public int compare(PhysicianSummary physicianBean, PhysicianSummary physicianBean2) {
                int i = -1;
                if (physicianBean.first_name != null && physicianBean2.first_name != null) {
                    i = physicianBean.first_name.compareToIgnoreCase(physicianBean2.first_name);
                }
                // Values compare equal, but we want to allow multiple names inserted
                if (i == 0) i = -1;
                return i;
            }
        };

        Comparator<PhysicianSummary> comparator = lastNameComparator;
        boolean b=true;

        if (this != null) {
            // The same flag b also chooses below which name supplies the section initial, so sort
            // order and section headers follow one name.
            b = getResources().getBoolean(R.bool.use_last_name_comparator);
            if (!b) {
                comparator = firstNameComparator;
            }
        }

        TreeSet<PhysicianSummary> beans = new TreeSet<PhysicianSummary>(comparator);
        beans.addAll(physicianBeans);

        TreeMap<String, ArrayList<PhysicianSummary>> orderResults = new TreeMap<String, ArrayList<PhysicianSummary>>();

        for (PhysicianSummary physicianBean : beans) {

            // For example, "de Vries" gives "d", filed under "D"; a null or empty name gives " ",
            // which sorts before letters, so that section comes first.
            String c = (physicianBean.last_name != null && physicianBean.last_name.length() >= 1 ? Character.toString(physicianBean.last_name.charAt(0)) : " ");
            if (!b) c = (physicianBean.first_name != null && physicianBean.first_name.length() >= 1 ? Character.toString(physicianBean.first_name.charAt(0)) : " ");

            // Upper-casing the key merges "d" and "D" into one section; each list keeps the
            // TreeSet's iteration order.
            ArrayList<PhysicianSummary> o = orderResults.get(c.toUpperCase());
            if (o == null) {
                o = new ArrayList<PhysicianSummary>();
                orderResults.put(c.toUpperCase(), o);
            }
            o.add(physicianBean);
        }

        return orderResults;
    }

    /**
     * Sections are added in the map's iteration order, which for a TreeMap is ascending by
     * initial; each initial gets its own PhysicianListAdapter over that initial's list.
     */
    private SeparatedListAdapterPhysician makeAdapter(Map<String, ArrayList<PhysicianSummary>> physicianBeans){
        SeparatedListAdapterPhysician adapter = new SeparatedListAdapterPhysician(this);
        for(Map.Entry<String, ArrayList<PhysicianSummary>> item : physicianBeans.entrySet()){
            PhysicianListAdapter myAdapter = new PhysicianListAdapter(this, R.layout.physician_item, item.getValue());
            adapter.addSection(item.getKey(), myAdapter);
        }
        return adapter;
    }



    public String[] getSpecialityString(){
        // Returns the array itself, which the specialty dialog indexes with the tapped position.
        return mSpecialityString;
    }

    public int getSpecialitySelected(){
        return mSpecialitySelected;
    }

    public void setSpecialitySelected(int i){
        mSpecialitySelected = i;
    }

    /**
     * Filters physician summaries for a selected speciality.
     */
    protected void specialitiesSelected(){

        // Requires physicians to be non-null and mSpecialitySelected to be a valid index into
        // mSpecialityString.
        ArrayList<PhysicianSummary> filteredSearchBeans = new ArrayList<PhysicianSummary>(physicians.size());

        for(PhysicianSummary bean : physicians){
           // A physician matches only when its whole specialties string equals the selected name
           // ignoring case. For example, "Cardiology" matches "cardiology" but not "Cardiology,
           // Internal Medicine".
           if(mSpecialityString[mSpecialitySelected].equalsIgnoreCase(bean.specialties)){
            filteredSearchBeans.add(bean);
           }
        }

        TreeMap<String, ArrayList<PhysicianSummary>> sortedObjects = getOrderedList(filteredSearchBeans);
        SeparatedListAdapterPhysician adapter = makeAdapter(sortedObjects);
        setListAdapter(adapter);

        if(mSearchView!=null){
            // Submitting the name as a query also fires the search listener, which runs a text
            // filter on top of this list.
            mSearchView.setQuery(mSpecialityString[mSpecialitySelected],true);
        }
    }

    @Override
    public Resources getResources() {
        // Every resource lookup in this activity, including the boolean flags read above, goes
        // through AccentHelper.
        return mAccentHelper.getResources(this, super.getResources());
    }
}
