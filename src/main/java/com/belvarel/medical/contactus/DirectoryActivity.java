/*
 * Fetches a hospital phone directory as JSON from a URL built from a bundle id and shows it as a
 * list split into one section per first letter of each service name. When the download finishes,
 * the callback stores the result in phoneDirectory and rebuilds the list. getOrderedList groups
 * the entries, and makeAdapter turns each group into a section of
 * SeparatedListAdapterHospitalDirectory. Search text either restores the full list or passes the
 * grouped map to HospitalDirectorySearchAsyncTask. Tapping an entry opens the dialer. Nested
 * subclasses reuse all of this and change only the title and the bundle id.
 */
package com.belvarel.medical.contactus;

import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.belvarel.medical.R;
import com.belvarel.medical.adapter.HospitalDirectorySearchAsyncTask;
import com.belvarel.medical.stats.StatTracker;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.negusoft.holoaccent.AccentHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Activity containing list view of directories.
 */
public class DirectoryActivity extends ListActivity {


    /**
     * Phone directory.
     */
    private ArrayList<PhoneDirectory> phoneDirectory = new ArrayList<PhoneDirectory>();
    /**
     * Wraps the resources returned by getResources so that every resource lookup in this activity
     * goes through the accent helper.
     */
    private final AccentHelper mAccentHelper = new AccentHelper();
    /**
     * Method that is used to load a default layout for DirectoryActivity.
     *
     * @param savedInstanceState saved instance state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ListActivity needs this layout to contain a ListView with the id android.R.id.list,
        // because setListAdapter and getListView look it up.
        setContentView(R.layout.list);

        StatTracker.track(this, R.string.track_services);

        // Overridable hook: subclasses set their own action bar title here before the download
        // starts.
        setTitle();

        // getBundle() is resolved at runtime, so a subclass's id fills the first format slot. The
        // anonymous TypeToken subclass keeps the generic type, which lets Gson build
        // ArrayList<PhoneDirectory> from the response.
        Ion.with(this, String.format(getString(R.string.hospital_uri_format), getBundle(), "directory"))
                .as(new TypeToken<ArrayList<PhoneDirectory>>() {
                })
                .setCallback(new FutureCallback<ArrayList<PhoneDirectory>>() {

                    @Override
                    public void onCompleted(Exception e, ArrayList<PhoneDirectory> result) {
                        // On failure only a toast is shown and phoneDirectory keeps its previous
                        // value, which is an empty list on first load.
                        if (e != null) {
                            Toast.makeText(DirectoryActivity.this, R.string.network_connectivity_failed, Toast.LENGTH_LONG).show();
                        } else {
                            // The field is replaced on the UI callback; searches typed before this
                            // point group an empty list.
                            phoneDirectory = result;
                            loadListView();
                        }
                    }
                });
    }

    /**
     * Default bundle id comes from a string resource; each subclass returns a fixed id instead.
     */
    public String getBundle() {
        return getString(R.string.bundle_id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed without any further action.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.directory_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        if (searchItem != null) {
            SearchView searchView = (SearchView) searchItem.getActionView();
            if (searchView != null) {

                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Returning false leaves submit handling to the SearchView itself;
                        // filtering happens on each text change instead.
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Trimming makes whitespace-only input count as empty, so "  " restores
                        // the full grouped list.
                        newText = newText.trim();

                        if (newText.length() <= 0) {
                            resetListView();
                        } else {
                            StatTracker.track_value(DirectoryActivity.this, R.string.track_services,
                                    R.string.track_search_task,
                                    newText
                            );

                            TreeMap<String, ArrayList<PhoneDirectory>> orderList = getOrderedList(phoneDirectory);
                            if (orderList == null) {
                                return true;
                            } else {
                                // substring(0, 1) is reached only when the trimmed text is
                                // non-empty, and its lowercase form is passed alongside the full
                                // text, e.g. "Cardio" gives "c". doInBackground is called
                                // directly, so it runs on this thread before the method returns.
                                HospitalDirectorySearchAsyncTask atask = new HospitalDirectorySearchAsyncTask(DirectoryActivity.this, getListView(), orderList, newText.substring(0, 1).toLowerCase(), newText);
                                atask.doInBackground("");
                            }

                        }
                        Log.v("DirectoryFragment", "Character entered in actionBar searchView " + newText);
                        return false;
                    }
                });
                // Only when the search view was found does the menu get the superclass result; the
                // final false otherwise means the menu is not shown.
                return super.onCreateOptionsMenu(menu);
            }
        }
        return false;
    }

    /**
     * Method that add header and an adapter to list view.
     *
     * @param sortedObjects sorted list of objects
     * @return SeparatedListAdapterHospitalDirectory list adapter
     */
    private SeparatedListAdapterHospitalDirectory makeAdapter(Map<String, ArrayList<PhoneDirectory>> sortedObjects) {
        // Sections are added in the map's iteration order, which for the TreeMap from
        // getOrderedList is ascending key order, with uppercase keys before lowercase.
        SeparatedListAdapterHospitalDirectory adapter = new SeparatedListAdapterHospitalDirectory(DirectoryActivity.this);
        for (Map.Entry<String, ArrayList<PhoneDirectory>> pairs : sortedObjects.entrySet()) {
            adapter.addSection(pairs.getKey(), new PhoneDirectoryAdapter(DirectoryActivity.this,
                    R.layout.hospitaldirectory_list, pairs.getValue()));
        }

        return adapter;
    }

    /**
     * Method that obtain ordered list and set it to a list adapter and set it as list view adapter.
     */
    private void resetListView() {
        // Regroups the whole downloaded list each time, so the new adapter replaces any search
        // result currently on screen.
        TreeMap<String, ArrayList<PhoneDirectory>> orderList = getOrderedList(phoneDirectory);

        SeparatedListAdapterHospitalDirectory adapter = makeAdapter(orderList);

        setListAdapter(adapter);
    }

    /**
     * Method that fills the list view with the loaded directory.
     */
    private void loadListView() {

        resetListView();
    }

    /**
     * Groups directory entries by the first letter of their service name.
     *
     * @param hospitalDirectoryBean list of hospital directory
     * @return treeMap sorted list
     */
    private TreeMap<String, ArrayList<PhoneDirectory>> getOrderedList(List<PhoneDirectory> hospitalDirectoryBean) {
        // Keys are compared case-sensitively by the TreeMap, but grouping compares
        // case-insensitively, so "apple" then "Art" share one list keyed "a".
        TreeMap<String, ArrayList<PhoneDirectory >> results = new TreeMap<String, ArrayList<PhoneDirectory>>();
        ArrayList<PhoneDirectory> contacts = new ArrayList<PhoneDirectory>();

        String currLetter = "";
        for (PhoneDirectory object : hospitalDirectoryBean) {
            String service = (object.service != null ? object.service : "");
            String firstLetter = String.valueOf(service.length() > 0 ? service.charAt(0) : "");
            // A new group starts only when the letter differs from the previous entry's letter, so
            // the input must already be ordered by service. If a letter comes back after a
            // different one, put replaces the earlier list stored under that key.
            if (!firstLetter.equalsIgnoreCase(currLetter)) {
                contacts = new ArrayList<PhoneDirectory>();
                currLetter = firstLetter;
                results.put(currLetter, contacts);
            }
            contacts.add(object);
        }

        return results;
    }

    /**
     * Method that dials the number from on ListView item click.
     * @param l List view
     * @param v view value (View)
     * @param position position
     * @param id id
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Section headers are disabled by the sectioned adapter, so clicks that arrive here are on
        // PhoneDirectory rows.
        PhoneDirectory item = (PhoneDirectory) l.getItemAtPosition(position);
        if (item != null && item.phone != null) {

            StatTracker.track_value(this, R.string.track_services_click_to_call, R.string.track_facility_name, item);

            // Dashes are stripped, so "555-0100" becomes "tel:5550100". ACTION_DIAL only fills in
            // the dialer and does not place the call.
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + (item.phone.replace("-", "")))));
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public Resources getResources() {
        return mAccentHelper.getResources(this, super.getResources());
    }

    protected void setTitle() {
        // Default title is blank; subclasses supply a hospital-specific title.
        getActionBar().setTitle("");
    }

    /**
     * Each nested subclass overrides only setTitle and getBundle, so fetching, grouping, search
     * and dialing all come from DirectoryActivity.
     */
    public static class HRImportantNumbers extends DirectoryActivity {
        @Override
        protected void setTitle() {
            getActionBar().setTitle("Important Numbers");
        }

        @Override
        public String getBundle() {
            // Substituted into hospital_uri_format in onCreate in place of the bundle_id resource.
            return "ah-employee";
        }
    }

    public static class AhOverlook extends DirectoryActivity {
        @Override
        protected void setTitle() {
            getActionBar().setTitle("OMC Services Directory");
        }

        @Override
        public String getBundle() {
            return "ah-overlook";
        }
    }

    public static class AhNewton extends DirectoryActivity {
        @Override
        protected void setTitle() {
            getActionBar().setTitle("NMC Services Directory");
        }

        @Override
        public String getBundle() {
            return "ah-newton";
        }
    }

    public static class AhMorristown extends DirectoryActivity {
        @Override
        protected void setTitle() {
            getActionBar().setTitle("MMC Services Directory");
        }

        @Override
        public String getBundle() {
            return "ah-morristown";
        }
    }

    public static class AhGoryeb extends DirectoryActivity {
        @Override
        protected void setTitle() {
            getActionBar().setTitle("Goryeb Services Directory");
        }

        @Override
        public String getBundle() {
            return "ah-goryeb";
        }
    }

    /**
     * Same pattern as the other subclasses, with its own title and bundle id.
     */
    public static class AhChilton extends DirectoryActivity {
        @Override
        protected void setTitle() {
            getActionBar().setTitle("Chilton Services Directory");
        }

        @Override
        public String getBundle() {
            return "ah-chilton";
        }
    }
}
