package com.belvarel.medical.contactus;

import android.app.ListFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.belvarel.medical.R;
import com.belvarel.medical.adapter.HospitalDirectorySearchAsyncTask;
import com.belvarel.medical.stats.StatTracker;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Fragment containing list view of directories.
 */
public class DirectoryFragment extends ListFragment {


    /**
     * Phone directory.
     */
    private ArrayList<PhoneDirectory> phoneDirectory = new ArrayList<PhoneDirectory>();

    /**
     * Default bundle id from resources. getString needs the fragment to be attached to an
     * activity.
     */
    public String getBundleForFragment() {
        return getString(R.string.bundle_id);
    }

    /**
     * Method called when fragment is first created.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate
     *                           any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's
     *                           UI should be attached to. The fragment should not add the view itself,
     *                           but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Without this call, onCreateOptionsMenu is never called for the fragment and no search
        // field appears.
        setHasOptionsMenu(true);

        // Records that this services screen was opened.
        StatTracker.track(getActivity(), R.string.track_services);

        return super.onCreateView(inflater, container, savedInstanceState);

    }

    /**
     * Method that obtain list of phone directories.
     * The bundle selects which hospital's directory is loaded.
     * <p/>
     * Same layout is used to populate different hospital directories.
     *
     * @param view               The View returned by onCreateView(LayoutInflater, ViewGroup, Bundle)}.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Subclasses override setTitle to show their hospital name. The fragment is attached here,
        // so getActivity() returns the host.
        setTitle();

        // A new request is made each time the view is created, for example when the fragment comes
        // back from the back stack. The bundle id picks the hospital. Ion delivers the callback on
        // the main thread.
        Ion.with(getActivity(), String.format(getString(R.string.hospital_uri_format), getBundleForFragment(), "directory"))
                .as(new TypeToken<ArrayList<PhoneDirectory>>() {
                })
                .setCallback(new FutureCallback<ArrayList<PhoneDirectory>>() {

                    @Override
                    public void onCompleted(Exception e, ArrayList<PhoneDirectory> result) {
                        if (e != null) {
                            // The response can arrive after the fragment is detached.
                            // getActivity() is null then, so the toast is skipped.
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), R.string.network_connectivity_failed, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // The loaded list replaces the old one and the sections are rebuilt
                            // from it.
                            phoneDirectory = result;
                            loadListView();
                        }
                    }
                });

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Method is used to clear the title of the parent Activity.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Clears the hospital title so that the host activity does not keep it after this fragment
        // stops being active.
        getActivity().getActionBar().setTitle("");
    }

    /**
     * This method is overridden to set the search functionality in actionbar
     *
     * @param menu     menu to be inflated
     * @param inflater Inflater
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.directory_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        if (searchItem != null) {
            SearchView searchView = (SearchView) searchItem.getActionView();
            if (searchView != null) {

                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Returning false leaves submit handling to the SearchView itself.
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Surrounding spaces are ignored, so a query of only spaces restores the
                        // full list.
                        newText = newText.trim();

                        if (newText.length() <= 0) {
                            resetListView();
                        } else {
                            // Every change to the query text is tracked, not only submitted
                            // searches.
                            StatTracker.track_value(getActivity(), R.string.track_services,
                                    R.string.track_search_task,
                                    newText
                            );

                            TreeMap<String, ArrayList<PhoneDirectory>> orderList = getOrderedList(phoneDirectory);
                            if (orderList == null) {
                                return true;
                            } else {
                                // The trimmed text is not empty here, so substring(0, 1) holds.
                                // The task gets the lowercased first character and the full text.
                                HospitalDirectorySearchAsyncTask atask = new HospitalDirectorySearchAsyncTask(getActivity(), getListView(), orderList, newText.substring(0, 1).toLowerCase(), newText);
                                atask.doInBackground("");
                            }

                        }
                        Log.v("DirectoryFragment", "Character entered in actionBar searchView " + newText);
                        return false;
                    }

                });

            }
        }
    }

    /**
     * Method that add header and an adapter to list view.
     *
     * @param sortedObjects sorted list of objects
     * @return SeparatedListAdapterHospitalDirectory list adapter
     */
    private SeparatedListAdapterHospitalDirectory makeAdapter(Map<String, ArrayList<PhoneDirectory>> sortedObjects) {
        SeparatedListAdapterHospitalDirectory adapter = new SeparatedListAdapterHospitalDirectory(getActivity());
        for (Map.Entry<String, ArrayList<PhoneDirectory>> pairs : sortedObjects.entrySet()) {
            // Sections follow the TreeMap's key order, so the headers appear sorted.
            adapter.addSection(pairs.getKey(), new PhoneDirectoryAdapter(getActivity(),
                    R.layout.hospitaldirectory_list, pairs.getValue()));
        }

        return adapter;
    }

    /**
     * Method that obtain ordered list and set it to a list adapter and set it as list view adapter.
     */
    private void resetListView() {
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
        // Groups consecutive entries whose service starts with the same letter, ignoring case.
        // Example: "Admitting", "anesthesia", "Billing" give "A" with two entries and "B" with
        // one. A null service counts as empty and goes under the "" key, which sorts first.
        TreeMap<String, ArrayList<PhoneDirectory >> results = new TreeMap<String, ArrayList<PhoneDirectory>>();
        ArrayList<PhoneDirectory> contacts = new ArrayList<PhoneDirectory>();

        String currLetter = "";
        for (PhoneDirectory object : hospitalDirectoryBean) {
            String service = (object.service != null ? object.service : "");
            String firstLetter = String.valueOf(service.length() > 0 ? service.charAt(0) : "");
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
        // Header rows are disabled by the adapter, so only directory entries reach this cast.
        PhoneDirectory item = (PhoneDirectory) l.getItemAtPosition(position);
        if (item != null && item.phone != null) {

            StatTracker.track_value(getActivity(), R.string.track_services_click_to_call, R.string.track_facility_name, item);

            // Dashes are removed before the tel: URI is built. ACTION_DIAL only opens the dialer
            // and does not place the call.
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + (item.phone.replace("-", "")))));
        }
        super.onListItemClick(l, v, position, id);
    }

    protected void setTitle() {
        getActivity().getActionBar().setTitle("");
    }

    /**
     * Each nested class fixes one hospital's bundle id and action bar title.
     */
    public static class AhOverlook extends DirectoryFragment {
        @Override
        protected void setTitle() {
            getActivity().getActionBar().setTitle("OMC Services Directory");
        }

        @Override
        public String getBundleForFragment() {
            return "ah-overlook";
        }
    }

    public static class AhNewton extends DirectoryFragment {
        @Override
        protected void setTitle() {
            getActivity().getActionBar().setTitle("NMC Services Directory");
        }

        @Override
        public String getBundleForFragment() {
            return "ah-newton";
        }
    }

    public static class AhMorristown extends DirectoryFragment {
        @Override
        protected void setTitle() {
            getActivity().getActionBar().setTitle("MMC Services Directory");
        }

        @Override
        public String getBundleForFragment() {
            return "ah-morristown";
        }
    }

    public static class AhGoryeb extends DirectoryFragment {
        @Override
        protected void setTitle() {
            getActivity().getActionBar().setTitle("Goryeb Services Directory");
        }

        @Override
        public String getBundleForFragment() {
            return "ah-goryeb";
        }
    }

    public static class AhChilton extends DirectoryFragment {
        @Override
        protected void setTitle() {
            getActivity().getActionBar().setTitle("Chilton Services Directory");
        }

        @Override
        public String getBundleForFragment() {
            return "ah-chilton";
        }
    }
}
