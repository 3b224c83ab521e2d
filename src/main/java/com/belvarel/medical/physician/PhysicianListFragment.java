/*
 * Shows a searchable list of physicians that is downloaded from a remote endpoint, grouped under
 * letter headers, and opens a detail screen when a row is tapped. onActivityCreated starts the
 * download. Its callback stores the result in physicians and calls loadListView, which builds the
 * sectioned adapter and starts a background specialty scan whose result fills mSpecialityString
 * and reveals the filter menu item. Search text changes run a background filter over physicians,
 * and the specialty dialog writes its choice into the search view, so both paths end in
 * getOrderedList and makeAdapter. physicians is null until the first download succeeds.
 */
package com.belvarel.medical.physician;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.belvarel.app.AxialFragmentActivity;
import com.belvarel.app.AxialListFragment;
import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.stats.StatTracker;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.negusoft.holoaccent.dialog.AccentAlertDialog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Acts as the item click listener of its own ListView, and subclasses change only the endpoint and
 * the title.
 */
public class PhysicianListFragment extends AxialListFragment implements AdapterView.OnItemClickListener {
    /**
     * Set in onViewCreated and null before that; it is the Context for adapters, the detail Intent
     * and the specialty task.
     */
    AxialFragmentActivity mContext;
    private SearchView mSearchView;
    /**
     * Holds the last successfully downloaded list, which the search filter, the specialty scan and
     * specialitiesSelected all read from.
     */
    private ArrayList<PhysicianSummary> physicians;
    /**
     * Index into mSpecialityString that specialitiesSelected filters by; nothing here checks that
     * it is in range.
     */
    private int mSpecialitySelected = 0;
    /**
     * Stays empty until the specialty task completes, and its length decides whether
     * onPrepareOptionsMenu shows the filter item.
     */
    private String[] mSpecialityString = new String[]{};
    /**
     * Cleared after the automatic specialty dialog has been shown, so that dialog opens at most
     * once for each fragment instance.
     */
    private boolean firstLoad = true;
    /**
     * Future of the download started in onActivityCreated.
     */
    Future<ArrayList<PhysicianSummary>> loading;

    /**
     * Variant that loads the "internal_physicians" endpoint under its own title and inherits all
     * other behaviour.
     */
    public static class AhEmployee extends PhysicianListFragment{
        @Override
        protected void setTitle() {
            getActivity().getActionBar().setTitle("Hospital Affiliated Providers");
        }

        @Override
        public String getEndpoint() {
            return "internal_physicians";
        }
    }

    int getSearchHint(){
        return R.string.physicians_search_hint;
    }
    /**
     * The returned name is placed into the hospital_uri_format string after the bundle id to build
     * the download URL.
     */
    public String getEndpoint(){
        return "physicians";
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Assigned here so that adapters and tasks created later in the lifecycle have a Context.
        mContext = getAxialActivity();
        StatTracker.track(mContext, R.string.track_people);

        ListView listView = getListView();
        if (listView != null) {
            // Fast scrolling takes its letters from the adapter's SectionIndexer, which is
            // getSections on SeparatedListAdapterPhysician.
            listView.setFastScrollAlwaysVisible(true);
            listView.setFastScrollEnabled(true);
            listView.setOnItemClickListener(this);

        }
        // adds options menu
        setHasOptionsMenu(true);

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Lists the current mSpecialityString entries. Choosing one submits it as the search text, and
     * the normal text-change filter then narrows the list. A null context shows nothing.
     */
    private void showSpecialtyDialog(Context context){
        if(context == null){
            return;
        }
        new AccentAlertDialog.Builder(context)
                .setTitle(context.getString(R.string.select_specialty))
                .setItems(getSpecialityString(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Submitting the text fires onQueryTextChange, which does the filtering,
                        // and setIconified(false) expands the search view so the chosen term is
                        // visible.
                        setQuery(mSpecialityString[which]);
                        mSearchView.setIconified(false);

                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing the text triggers the filter with an empty query, and
                        // resetFilter also rebuilds the full list and restarts the specialty scan.
                        setQuery("");
                        resetFilter();
                        dialog.dismiss();

                    }
                })
                .show();

    }

    /**
     * Does nothing before onCreateOptionsMenu has created the search view.
     */
    private void setQuery(String query){
        if(mSearchView != null){
            mSearchView.setQuery(query, true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setTitle();
        // The URL comes from hospital_uri_format filled with bundle_id and getEndpoint, and Ion
        // parses the JSON response into a list of PhysicianSummary through the Gson TypeToken.
        loading = Ion.with(getActivity(), String.format(getString(R.string.hospital_uri_format), getString(R.string.bundle_id), getEndpoint()))
                .as(new TypeToken<ArrayList<PhysicianSummary>>() {
                })
                .setCallback(new FutureCallback<ArrayList<PhysicianSummary>>() {
                    @Override
                    public void onCompleted(Exception e, ArrayList<PhysicianSummary> physicianSummaries) {
                        Activity activity = getActivity();
                        // On failure physicians keeps its previous value, which is null on a first
                        // load, and the toast appears only while an activity is attached.
                        if(e != null){
                            if(activity != null){
                                Toast.makeText(activity, R.string.network_connectivity_failed, Toast.LENGTH_LONG).show();
                            }
                        }else{
                            // Replaces the whole list, then loadListView rebuilds the adapter and
                            // reruns the specialty scan over the new data.
                            physicians = physicianSummaries;
                            loadListView();
                        }


                    }
                });
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Final copy so that the anonymous listeners below can reach the menu.
        final Menu newMenu = menu;
        inflater.inflate(R.menu.physician_list_menu, menu);

        MenuItem item = menu.findItem(R.id.menu_search);
        MenuItem filterItem = menu.findItem(R.id.menu_item_filter);
        assert item != null;
        assert filterItem!= null;
        // The search widget is the action view of the search menu item, and the filter callbacks
        // read its current text later on.
        mSearchView = (SearchView) item.getActionView();
        assert mSearchView != null;
        mSearchView.setQueryHint(getString(R.string.physicians_search_hint));

        // Shows the filter item again when search closes; returning false keeps SearchView's
        // default close handling.
        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                newMenu.findItem(R.id.menu_item_filter).setVisible(true);
                return false;
            }
        });
        // Hides the filter item while the search view is expanded.
        mSearchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newMenu.findItem(R.id.menu_item_filter).setVisible(false);
            }
        });

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submit is left to the default handling because filtering already happens on
                // every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // The lower-cased query is tracked, passed to the filter, and compared again when
                // the result arrives.
                final String query = s.toLowerCase();
                StatTracker.track_value(getActivity(), R.string.track_people, R.string.track_search_term, query);
                final Activity activity = getActivity();
                if (activity == null) {
                    return false;
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                        // Each keystroke starts its own filter task on the thread pool, so several
                        // tasks can run at once and finish in any order.
                        new PhysicianFilterTask(physicians) {
                            @Override
                            protected void onPostExecute(final ArrayList<PhysicianSummary> filteredBeans) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Drops stale results. Typing "sm" and then "smi" starts
                                        // two tasks, and if the "sm" result arrives after "smi" is
                                        // in the box, it no longer matches the current text and is
                                        // ignored.
                                        if (!query.equals(mSearchView.getQuery().toString().toLowerCase())) return;

                                        TreeMap<String, ArrayList<PhysicianSummary>> orderList = getOrderedList(filteredBeans);
                                        SeparatedListAdapterPhysician adapter = makeAdapter(orderList);
                                        setListAdapter(adapter);

                                    }
                                });
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, query);
                    }
                });
                // Returning true marks the text change as handled.
                return true;
            }
        });

        mSearchView.invalidate();

        if (mContext != null) {
            // Keeps the soft keyboard hidden and stops it from resizing the layout.
            mContext.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
                            | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }


        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The title is cleared on leaving and set again through setTitle in onResume.
        getActivity().getActionBar().setTitle("");
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_item_filter);
        if(item != null) {
            // invalidateOptionsMenu in the specialty task brings the code back here, so the filter
            // item appears only after a non-empty specialty list has arrived.
            item.setVisible(mSpecialityString.length > 0);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A detached fragment has no fragment manager, and the item is then reported as not
        // handled.
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null) {
            return false;
        }

        switch (item.getItemId()) {
            case android.R.id.home:
                // The up button pops this fragment off the back stack instead of finishing the
                // activity.
                fragmentManager.popBackStack();
                break;
            case R.id.menu_item_filter:
                showSpecialtyDialog(getActivity());
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Clearing the filter means rebuilding from the full physicians list.
     */
    private void resetFilter(){
        loadListView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows return their section title string here, so the instanceof check lets only
        // physician rows open the detail screen.
        Object object = parent.getItemAtPosition(position);
        if (object instanceof PhysicianSummary) {
            PhysicianSummary results = (PhysicianSummary) object;
            if (results == null) {
                return;
            }

            // The detail activity receives only the physician id under BUNDLE_SELECTION_ID.
            startActivity(new Intent(mContext, PhysicianInfoActivity.class).putExtra(Constants.BUNDLE_SELECTION_ID, results.id));
        }
    }

    /**
     * Rebuilds the list from the full physicians list and starts the specialty scan. The task is
     * launched through runOnUiThread because AsyncTask expects execute to be called on the UI
     * thread, while the adapter is set on the calling thread.
     */
    protected void loadListView() {
        final Activity activity = getActivity();
        // A detached fragment is left untouched.
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new PhysicianListSpecialtyTask(mContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, physicians);
            }
        });

        // Shows the unfiltered list grouped by first letter.
        TreeMap<String, ArrayList<PhysicianSummary>> orderList = getOrderedList(physicians);
        SeparatedListAdapterPhysician adapter = makeAdapter(orderList);
        setListAdapter(adapter);

    }

    // case insensitive alphabetical order, grouped by first letter
    private TreeMap<String, ArrayList<PhysicianSummary>> getOrderedList(List<PhysicianSummary> physicianList) {
        // sort by name
        Comparator<PhysicianSummary> lastnameComparator = new Comparator<PhysicianSummary>() {
            @Override
            public int compare(PhysicianSummary physicianFirst, PhysicianSummary physicianSecond) {

                // check for nulls
                int comparisonResult = -1;
                // When either name is null the result stays -1, so entries with missing names are
                // kept, in an order that depends on the order of comparison.
                if (physicianFirst.last_name != null && physicianSecond.last_name != null) {
                    comparisonResult = physicianFirst.last_name.compareToIgnoreCase(physicianSecond.last_name);
                }

                // don't want to return duplicates to avoid them overwritting themselves in the treeset (value of 0)
                if (comparisonResult == 0) {
                    comparisonResult = -1;
                }

                return comparisonResult;
            }
        };
        Comparator<PhysicianSummary> firstnameComparator = new Comparator<PhysicianSummary>() {
            @Override
            public int compare(PhysicianSummary physicianFirst, PhysicianSummary physicianSecond) {

                // check for nulls
                int comparisonResult = -1;
                if (physicianFirst.first_name != null && physicianSecond.first_name != null) {
                    comparisonResult = physicianFirst.first_name.compareToIgnoreCase(physicianSecond.first_name);
                }

                // don't want to return duplicates to avoid them overwritting themselves in the treeset (value of 0)
                if (comparisonResult == 0) {
                    comparisonResult = -1;
                }

                return comparisonResult;
            }
        };

        // Sorts by last name when no activity is attached, since the resource flag can't be read
        // then.
        Comparator<PhysicianSummary> comparator = lastnameComparator;
        boolean sortItemsBy = true;
        if(getActivity() != null){
            // true = last name, false = first name
            sortItemsBy = getResources().getBoolean(R.bool.use_last_name_comparator);
            comparator = sortItemsBy ? lastnameComparator : firstnameComparator;
        }

        // Because neither comparator ever returns 0, every summary is kept, including two entries
        // that are both named "Smith".
        TreeSet<PhysicianSummary> physicianSummaryTreeSet = new TreeSet<PhysicianSummary>(comparator);
        physicianSummaryTreeSet.addAll(physicianList);

        TreeMap<String, ArrayList<PhysicianSummary>> results = new TreeMap<String, ArrayList<PhysicianSummary>>();

        for (PhysicianSummary summary : physicianSummaryTreeSet) {
            // A missing or empty name puts the entry under a " " key, which sorts before every
            // letter in the TreeMap.
            String sortItem = " ";
            if(sortItemsBy){
                if (summary.last_name != null && summary.last_name.length() >= 1) {
                    sortItem = Character.toString(summary.last_name.charAt(0));
                }
            }else{
                if (summary.first_name != null && summary.first_name.length() >= 1) {
                    sortItem = Character.toString(summary.first_name.charAt(0));
                }
            }

            // The key is upper-cased, so "smith" and "Smith" both land in section "S". Keys follow
            // String order, and each section keeps the order of the tree set.
            ArrayList<PhysicianSummary> summaries = results.get(sortItem.toUpperCase());
            if (summaries == null) {
                summaries = new ArrayList<PhysicianSummary>();
                results.put(sortItem.toUpperCase(), summaries);
            }
            summaries.add(summary);
        }

        return results;

    }

    // Actually Constructs adapters for each section using Adapters (with other attributes like row view and current context) and current section title
    private SeparatedListAdapterPhysician makeAdapter(Map<String, ArrayList<PhysicianSummary>> sortedObjects) {

        // Adds one section per map entry in iteration order, which for the TreeMap from
        // getOrderedList is key order.
        SeparatedListAdapterPhysician adapter = new SeparatedListAdapterPhysician(mContext);

        // loop through our collection of physicians
        for (Map.Entry<String, ArrayList<PhysicianSummary>> item : sortedObjects.entrySet()) {
            // create a listadapter for the physicians from that section
            PhysicianListAdapter myAdapter = new PhysicianListAdapter(mContext, R.layout.physician_item, item.getValue());

            // The key is both the header text and the fast-scroll label.
            adapter.addSection(item.getKey(), myAdapter);

        }

        return adapter;
    }

    /**
     * Returns the field array itself, and the dialog and the filter read the same array.
     */
    public String[] getSpecialityString() {
        return mSpecialityString;
    }

    public int getSpecialitySelected() {
        return mSpecialitySelected;
    }

    public void setSpecialitySelected(int specialitySelected) {
        this.mSpecialitySelected = specialitySelected;
    }

    /**
     * Keeps only physicians whose whole specialties string equals the selected entry, ignoring
     * case. "Cardiology" matches "cardiology", but "Cardiology; Surgery" is not matched by
     * "Cardiology". physicians must already be loaded.
     */
    protected void specialitiesSelected() {

        ArrayList<PhysicianSummary> filteredSearchBeans = new ArrayList<PhysicianSummary>(physicians.size());
        for (PhysicianSummary item : physicians) {

            if(mSpecialityString[mSpecialitySelected].equalsIgnoreCase(item.specialties)) {
                filteredSearchBeans.add(item);
            }
        }
        TreeMap<String, ArrayList<PhysicianSummary>> orderList = getOrderedList(filteredSearchBeans);
        SeparatedListAdapterPhysician adapter = makeAdapter(orderList);
        setListAdapter(adapter);

        if (mSearchView != null) {
            // Submitting the text also fires the text-change filter, whose result replaces this
            // adapter when it completes.
            mSearchView.setQuery(mSpecialityString[mSpecialitySelected], true);
        }

        getActivity();
    }

    /**
     * Needs an attached activity with an action bar.
     */
    protected void setTitle(){
        getActivity().getActionBar().setTitle(getString(R.string.physicians));
    }

    /**
     * Applies the scanned specialties on the UI thread, because the held activity is used to reach
     * UI state.
     */
    class PhysicianListSpecialtyTask extends PhysicianSpecialtyTask {
        Activity activity;

        PhysicianListSpecialtyTask(Activity activity){
            this.activity = activity;
        }


        @Override
        protected void onPostExecute(final String[] strings) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Stores the list first so that the onPrepareOptionsMenu pass triggered by
                    // invalidateOptionsMenu sees the new length.
                    mSpecialityString = strings;
                    activity.invalidateOptionsMenu();
                    if (activity != null) {
                        // The dialog opens on its own only when the show_specialty_first flag is
                        // set, and only on the first successful load.
                        boolean showSpecialtyFirst = activity.getResources().getBoolean(R.bool.show_specialty_first);
                        if (showSpecialtyFirst && firstLoad) {
                            showSpecialtyDialog(activity);
                            firstLoad = false;
                        }
                    }

                }
            });

        }
    }
}
