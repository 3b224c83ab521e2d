/*
 * Shows hospital branches loaded from a web service in a list and as markers on a Google map, with
 * text search and a speciality filter. onCreate reads a cached device location, checks Play
 * services and builds the MapView. mapReady then starts fetchLocations, whose callback stores the
 * branches and calls locationSearchListReady. That method adds the markers, builds the list
 * adapter and speciality list, and reapplies any address, speciality or search text chosen
 * earlier. The filter methods share mLocationsFromWebService, mMarkerLocationLookup and
 * mLocationListAdapter, and the MapView lifecycle is forwarded from the activity callbacks.
 */
package com.belvarel.medical.location;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvarel.medical.R;
import com.belvarel.medical.stats.StatTracker;
import com.belvarel.medical.utils.LoggingUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.negusoft.holoaccent.activity.AccentActivity;
import com.negusoft.holoaccent.dialog.AccentAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class LocationActivity extends AccentActivity implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener, LocationListener, GoogleMap.OnInfoWindowClickListener, AdapterView.OnItemClickListener, UpdatableLocationFragment {

    //<editor-fold desc="Declarations">
    private static final LocationRequest REQUEST = LocationRequest.create()
            .setInterval(5000)
            .setFastestInterval(16)
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    /**
     * Future of the branch download. It is assigned in fetchLocations and is not read elsewhere in
     * this class.
     */
    Future<ArrayList<BranchLocation>> loading;
    /**
     * Set to this in onCreate and used as the Intent context in onInfoWindowClick.
     */
    private Activity mAxialFragmentActivity;
    /**
     * Cached fix from the first provider that has one, or null. It is passed to
     * LocationListAdapter.
     */
    protected Location mLocation;
    private FrameLayout mMapFrame;
    private ListView mListView;
    private GoogleMap mMap;
    private MapView mMapView;
    /**
     * Last address given to onAddressChange. It is kept so locationSearchListReady can apply it
     * once the branches arrive.
     */
    Address mAddress;
    /**
     * Null until the branches load. onAddressChange and onSearchUpdate treat null as "not loaded
     * yet" and return early.
     */
    LocationListAdapter mLocationListAdapter;
    private LocationClient mLocationClient;
    /**
     * Full, unfiltered branch list, null until a fetch succeeds. Every filter and reset rebuilds
     * its result from this list rather than from the current listing.
     */
    private ArrayList<BranchLocation> mLocationsFromWebService;
    private String mSearchString;
    private TextView mActionBarTextView;
    private View mActionBarMenuView;

    Comparator<BranchLocation> mDistanceComparator = new Comparator<BranchLocation>() {
        @Override
        public int compare(BranchLocation lhs, BranchLocation rhs) {

            double dist = (lhs.getDistance() - rhs.getDistance());
            // Ties fall back to a case-sensitive name order. A missing name on either side, or
            // the same name, puts lhs first, so orderLocationBeans keeps both branches.
            if (dist < .01 && dist > -.01) {
                if (lhs.name != null && rhs.name != null && !lhs.name.equals(rhs.name)) {
                    return lhs.name.compareTo(rhs.name);
                }
                return -1;
            } else {
                // Distance gap scaled by 100 and truncated. For 1500.0 against 1499.5 the gap is
                // 0.5, giving 50, so lhs sorts after rhs. Because the gap here is at least 0.01 in
                // size, the result is at least 1 in size and never 0.
                return (int) (dist * 100.0d);
            }
        }
    };
    /**
     * This comparator never returns 0, so the TreeSet in orderLocationBeans keeps branches whose
     * names match ignoring case. A missing name on either side puts lhs first.
     */
    Comparator<BranchLocation> mNameComparator = new Comparator<BranchLocation>() {
        @Override
        public int compare(BranchLocation lhs, BranchLocation rhs) {
            int v;
            if (lhs.name != null && rhs.name != null) {
                // Two different names that match ignoring case, such as "Clinic" and "clinic",
                // give 0 here, which is turned into -1 below.
                v = lhs.name.compareToIgnoreCase(rhs.name);
            } else {
                v = -1;
            }
            if (v == 0) {
                v = -1;
            }

            return v;
        }
    };
    /**
     * Filled by addMarkers. It maps each map marker back to its branch for info-window clicks, and
     * search and speciality filtering walk it to toggle marker visibility.
     */
    private HashMap<Marker, BranchLocation> mMarkerLocationLookup = new HashMap<Marker, BranchLocation>();
    /**
     * Empty until updateListViewFromWebService fills it with the sorted, distinct specialities.
     * mSpecialitySelected indexes into it.
     */
    private String[] mSpecialityString = {};

    /**
     * -1 means no speciality is chosen. Cancelling the filter dialog resets it to this value.
     */
    private int mSpecialitySelected = -1;
    private boolean mIsMapVisible = true;
    //</editor-fold>

    //<editor-fold desc="Activity Lifecycle">
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_search_fragment);
        StatTracker.track(this, R.string.track_places);

        // Read before any view work because it decides whether the map frame is collapsed and
        // which detail activity onItemClick opens.
        setMapVisible(getResources().getBoolean(R.bool.show_map_on_locations_view));
        mMapView = new MapView(this);

        mAxialFragmentActivity = this;

        // The MapView is built in code, so it needs this call here and the lifecycle calls
        // forwarded in the methods below.
        mMapView.onCreate(savedInstanceState);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        mListView = (ListView) findViewById(android.R.id.list);
        mListView.setEmptyView(findViewById(android.R.id.empty));
        mMapFrame = (FrameLayout) findViewById(R.id.map_frame);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Each time scrolling starts or stops, the camera follows the first visible row.
                moveMapToNearestVisibleBranch();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        //create the search box and speciality filter
        mActionBarMenuView = getLayoutInflater().inflate(R.layout.search_dialog_ro, null, false);
        mActionBarTextView = (TextView) mActionBarMenuView.findViewById(R.id.editSearch);
        // Both focus and click open the search dialog, so the field acts as a button rather than
        // being typed into.
        mActionBarTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showSearchDialog();
                }
            }
        });
        mActionBarTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchDialog();
            }
        });
        // The filter button is made visible in updateListViewFromWebService once at least one
        // speciality exists.
        mActionBarMenuView.findViewById(R.id.filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //build a popup with list of specialities
                new AccentAlertDialog.Builder(LocationActivity.this)
                        .setTitle(R.string.speciality_list_header)
                        .setSingleChoiceItems(getSpecialityString(), getSpecialitySelected(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A tapped choice is stored at once, even if the dialog is then
                                // dismissed without OK. The list and markers change only when OK
                                // calls specialitiesSelected.
                                setSpecialitySelected(which);
                            }
                        })
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        specialitiesSelected();
                                        dialog.dismiss();
                                    }
                                })

                        .setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {

                                        // Cancel clears the choice and shows every branch and
                                        // marker again.
                                        setSpecialitySelected(-1);
                                        resetFilter();
                                        dialog.dismiss();
                                    }
                                })
                        .show();
            }
        });

        //Get the users location
        LocationManager mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // getProviders(false) includes disabled providers. The loop keeps the first cached fix and
        // does not ask for a fresh one.
        for (String provider : mLocationManager.getProviders(false)) {
            mLocation = mLocationManager.getLastKnownLocation(provider);
            if (mLocation != null) break;
        }
        if (mLocation != null) {
            // Tracked as a "latitude,longitude" string, and only when a cached fix was found.
            StatTracker.track_value(this, R.string.track_places, R.string.track_user_location, mLocation.getLatitude() + "," + mLocation.getLongitude());

        }
        //setup the map position
        if (!isMapVisible()) {
            // Zero-size layout params hide the map frame. moveMapToNearestVisibleBranch checks the
            // frame size, so the camera is left alone in this mode.
            mMapFrame.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
        }

        //make sure this device support the mapview and then setup the mapview
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // Without Play services only the error dialog appears. mapReady is never reached, so no
        // branches are fetched and the list stays empty.
        if (status != ConnectionResult.SUCCESS) {
            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(status, this, -1);
            if (errorDialog != null) {
                errorDialog.show();
            }
        } else {
            try {
                MapsInitializer.initialize(this);
                // If getMap returns null, or initialization throws, mapReady is skipped as well
                // and nothing is fetched.
                mMap = mMapView.getMap();

                if (mMap != null) {
                    mapReady(mMap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Detaches the MapView from any existing parent before it is added to the frame.
            ViewGroup p = (ViewGroup) mMapView.getParent();

            if (p != null) {
                p.removeView(mMapView);
            }
            mMapFrame.addView(mMapView);
        }
    }

    @Override
    public void onResume() {
        if (mMapView != null) {
            mMapView.onResume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMapView != null) {
            mMapView.onDestroy();
        }
    }
    //</editor-fold>
    //<editor-fold desc="Menu">

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mapsearch_menu, menu);

        // Get the menu item.
        MenuItem menuItem = menu.findItem(R.id.menu_search);

        if (menuItem != null) {
            menuItem.setActionView(mActionBarMenuView);
        }
        // Keeps the keyboard hidden and the layout unchanged, because text is entered in the
        // search dialog rather than in the action bar.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMapView != null) {
            mMapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null) {
            mMapView.onLowMemory();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;
        FragmentTransaction trans;
        FragmentManager fm = getFragmentManager();
        int id = item.getItemId();

        switch (id) {
            case R.id.menu_item_map:
                if (fm != null) {
                    trans = fm.beginTransaction();
                    // Replaces whatever is in content_frame with a new LocationFragment.
                    trans.replace(R.id.content_frame, new LocationFragment());
                    trans.commit();
                }
                break;

            case R.id.menu_search:
                showSearchDialog();
                break;

            case android.R.id.home:
                // The home arrow behaves the same as the back button.
                onBackPressed();
                break;

            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }
    //</editor-fold>

    //<editor-fold desc="Listeners">
    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

        BranchLocation hosptialBranch = (BranchLocation) adapter.getItemAtPosition(position);
        // The null check skips rows that carry no branch, such as the spacer footer added in
        // updateListViewFromWebService.
        if (hosptialBranch != null) {
            // The address extra joins street, city, state and postal code, for example "1 High St
            // Town, ST 12345". The detail screen without a map is used when the map is hidden.
            startActivity(new Intent(this, isMapVisible() ? LocationInfoActivity.class : LocationInfoNoMapActivity.class).
                    putExtra("LATITUDE", hosptialBranch.latitude).
                    putExtra("LONGITUDE", hosptialBranch.longitude).
                    putExtra("HOSPITAL_NAME", hosptialBranch.name).
                    putExtra("HOSPITAL_TYPE", hosptialBranch.specialty).
                    putExtra("HOSPITAL_PHONE", hosptialBranch.phone).
                    putExtra("HOSPITAL_WEB", hosptialBranch.website).
                    putExtra("HOSPITAL_ADDRESS", hosptialBranch.address + " " + hosptialBranch.city + ", " + hosptialBranch.state + " " + hosptialBranch.postal_code));
        }
    }
    //</editor-fold>

    /**
     * attempt a callback to get the users latitude
     */
    @Override
    public void onConnected(Bundle bundle) {
        mLocationClient.requestLocationUpdates(REQUEST, this);
    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * When the marker info is clicked we create a bundle and pass it to the next activity
     */
    @Override
    public void onInfoWindowClick(Marker marker) {

        Bundle extras = new Bundle();

        // Every marker is registered in addMarkers, so the lookup finds its branch. Unlike the
        // list click, this path always opens the map detail screen and sends only the street
        // address.
        BranchLocation curLocationSearchBean = mMarkerLocationLookup.get(marker);
        extras.putDouble("LATITUDE", curLocationSearchBean.latitude);
        extras.putDouble("LONGITUDE", curLocationSearchBean.longitude);
        extras.putString("HOSPITAL_NAME", curLocationSearchBean.name);
        extras.putString("HOSPITAL_TYPE", curLocationSearchBean.specialty);
        extras.putString("HOSPITAL_PHONE", curLocationSearchBean.phone);
        extras.putString("HOSPITAL_WEB", curLocationSearchBean.website);
        extras.putString("HOSPITAL_ADDRESS", curLocationSearchBean.address);

        Intent intent = new Intent(mAxialFragmentActivity, LocationInfoActivity.class);
        intent.putExtras(extras);
        startActivity(intent);
    }

    //<editor-fold desc="Getters, Setters">
    public boolean isMapVisible() {
        return mIsMapVisible;
    }

    public void setMapVisible(boolean show) {
        this.mIsMapVisible = show;
    }

    @Override
    public int getSpecialitySelected() {
        return mSpecialitySelected;
    }

    @Override
    public void setSpecialitySelected(int specialitySelected) {
        this.mSpecialitySelected = specialitySelected;

    }

    @Override
    public String[] getSpecialityString() {
        return mSpecialityString;
    }
    //</editor-fold>

    private void fetchLocations() {

        // The URL comes from a format string filled with the bundle id and "locations", and Gson
        // parses the reply into a list via the TypeToken. On error only the stack trace is
        // printed, so the branch list stays null and no adapter is built.
        loading = Ion.with(this, String.format(getString(R.string.hospital_uri_format),
                getString(R.string.bundle_id), "locations"))
                .as(new TypeToken<ArrayList<BranchLocation>>() {
                })
                .setCallback(new FutureCallback<ArrayList<BranchLocation>>() {
                    @Override
                    public void onCompleted(Exception e, ArrayList<BranchLocation> result) {
                        if (e != null) {
                            e.printStackTrace();
                        } else {
                            mLocationsFromWebService = result;
                            locationSearchListReady();
                        }
                    }
                });
    }

    /**
     * This is the only caller of fetchLocations, so branches load only after a map exists. A
     * non-null adapter therefore also implies mMap is set.
     */
    protected void mapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setZoomControlsEnabled(false);

        fetchLocations();
        mMap.setOnInfoWindowClickListener(this);
    }

    @Override
    public void onAddressChange(Address address) {
        if (address != null) {
            // An address picked before the branches have loaded is kept and applied once they
            // arrive.
            this.mAddress = address;
            if (mLocationListAdapter == null) {
                return;
            }

            // distanceBetween puts the distance in meters into result[0]; the other slots hold
            // bearings.
            float[] result = new float[3];
            // Overwrites each branch's distance with meters to the new address, which is what
            // mDistanceComparator then sorts on.
            for (BranchLocation bean : mLocationsFromWebService) {
                Location.distanceBetween(bean.latitude, bean.longitude, address.getLatitude(), address.getLongitude(), result);
                bean.setDistance(result[0]);
            }
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(
                            new LatLng(address.getLatitude(), address
                                    .getLongitude())) // Sets the
                    // center of the
                    // map to
                    // the address
                    .zoom(12.5f) // Sets the zoom
                    .bearing(0) // Sets the orientation of the camera to north
                    .tilt(45) // Sets the tilt of the camera to 45 degrees
                    .build(); // Creates a CameraPosition from the builder
            mMap.animateCamera(CameraUpdateFactory
                    .newCameraPosition(cameraPosition));
            // Lists every branch by distance and drops any active search from the list, but marker
            // visibility is left as it was.
            mLocationListAdapter.resetListings(orderLocationBeans(mLocationsFromWebService, mDistanceComparator));
        }
    }

    /**
     * Both comparators passed here never return 0, so the TreeSet never treats two branches as
     * equal. Five input branches give five output branches in comparator order, and the input list
     * is not modified.
     */
    private ArrayList<BranchLocation> orderLocationBeans(ArrayList<BranchLocation> locationSearchBeanArrayList, Comparator<BranchLocation> comparator) {

        TreeSet<BranchLocation> locationSearchBeanTreeSet = new TreeSet<BranchLocation>(comparator);

        for (BranchLocation bean : locationSearchBeanArrayList) {
            locationSearchBeanTreeSet.add(bean);
        }
        ArrayList<BranchLocation> locationSearchBeanArrayList1 = new ArrayList<BranchLocation>(locationSearchBeanTreeSet.size());
        locationSearchBeanArrayList1.addAll(locationSearchBeanTreeSet);
        return locationSearchBeanArrayList1;

    }

    private boolean showSearchDialog() {
        // A new dialog fragment is created on each call and shown under the tag "search_dialog".
        // The method reports false only when there is no FragmentManager.
        SearchDialogFragment f = new SearchDialogFragment(this);
        f.setStyle(R.style.TransparentDialogTheme, R.style.TransparentDialogTheme);
        FragmentManager fm = getFragmentManager();
        boolean didShowDialog = false;
        if (fm != null) {
            f.show(fm, "search_dialog");
            didShowDialog = true;
        }
        return didShowDialog;
    }

    @Override
    public void onSearchUpdate(CharSequence s) {
        StatTracker.track_value(this, R.string.track_places, R.string.track_search_term, s);
        if (mLocationListAdapter != null) {
            LatLngBounds.Builder b = new LatLngBounds.Builder();

            ArrayList<BranchLocation> locationSearchBeanArrayList = getMatchingString(String.valueOf(s));
            locationSearchBeanArrayList = orderLocationBeans(locationSearchBeanArrayList, mDistanceComparator);
            mLocationListAdapter.resetListings(locationSearchBeanArrayList);
            mActionBarTextView.setText(s);
        }
    }

    @Override
    public ArrayList<BranchLocation> getMatchingString(String hospitalName) {
        hospitalName = hospitalName.trim().toLowerCase();
        ArrayList<BranchLocation> locationSearchBeanArrayList = new ArrayList<BranchLocation>();

        boolean visibleMarker = false;
        for (Map.Entry<Marker, BranchLocation> entry : mMarkerLocationLookup.entrySet()) {
            Marker curMarker = entry.getKey();
            BranchLocation curLocationSearchBean = entry.getValue();  // Get the actual object back
            visibleMarker = curLocationSearchBean.name.toLowerCase().contains(hospitalName) || curLocationSearchBean.specialty.toLowerCase().contains(hospitalName);
            curMarker.setVisible(visibleMarker);
            if (visibleMarker) {
                locationSearchBeanArrayList.add(curLocationSearchBean);
            }
        }

        return locationSearchBeanArrayList;
    }

    @Override
    public void specialitiesSelected() {
        ArrayList<BranchLocation> locationSearchBeanTreeSet = new ArrayList<BranchLocation>(mLocationsFromWebService.size());
        LatLngBounds.Builder b = new LatLngBounds.Builder();

        int specialityIndex = mSpecialitySelected;
        if (specialityIndex >= 0) {
            for (BranchLocation bean : mLocationsFromWebService) {
                // This is a whole-string, case-insensitive comparison, so a branch listed as
                // "Cardiology, Surgery" does not equal the single entry "Cardiology".
                if (bean.specialty.equalsIgnoreCase(mSpecialityString[specialityIndex])) {
                    locationSearchBeanTreeSet.add(bean);

                    b.include(new LatLng(bean.latitude, bean.longitude));
                }
            }


            locationSearchBeanTreeSet = orderLocationBeans(locationSearchBeanTreeSet, mDistanceComparator);
            mLocationListAdapter.resetListings(locationSearchBeanTreeSet);
            for (Map.Entry<Marker, BranchLocation> entry : mMarkerLocationLookup.entrySet()) {
                Marker curMarker = entry.getKey();
                BranchLocation curLocationSearchBean = entry.getValue();  // Get the actual object back
                if (curLocationSearchBean.specialty.equalsIgnoreCase(mSpecialityString[specialityIndex])) {
                    curMarker.setVisible(true);
                } else {
                    curMarker.setVisible(false);
                }
            }
            // The substring search run here replaces both the list and the marker visibility set
            // just above. As a result, "Cardiology, Surgery" branches, and names containing the
            // term, end up shown as well.
            onSearchUpdate(mSpecialityString[specialityIndex]);
        }
    }

    private void updateListViewFromWebService() {
        // The first listing is in name order. locationSearchListReady may reorder it straight away
        // by applying an address or filter.
        ArrayList<BranchLocation> beans = orderLocationBeans(mLocationsFromWebService, mNameComparator);
        Log.e(LoggingUtils.tagForSelf(this), "Ordered List size: " + beans.size());

        mLocationListAdapter = new LocationListAdapter(this, R.layout.medical_location_list, beans, mLocation);

        mListView.setVerticalFadingEdgeEnabled(false);

        /*
         * Adds some space at the end of the list so the last
		 * items can be scrolled up
		 */
        View view = new View(this);
        // The spacer is a third of the screen height, so the last rows can scroll up to the top
        // and drive the camera.
        view.setLayoutParams(new ListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDisplayMetrics().heightPixels / 3));

        mListView.addFooterView(view);
        mListView.setAdapter(mLocationListAdapter);

        mListView.setOnItemClickListener(this);
        moveMapToNearestVisibleBranch();
        // Case-insensitive, so "cardiology" and "Cardiology" collapse into whichever is added
        // first. A null lhs returns -1.
        TreeSet<String> specialities = new TreeSet<String>(new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                int dist = -1;
                if (lhs != null) {
                    dist = lhs.compareToIgnoreCase(rhs);
                }
                return dist;
            }
        });
        for (BranchLocation hos : mLocationsFromWebService) {
            String specialty = hos.specialty;
            // Empty specialities add nothing. Other values are split on commas with any
            // surrounding spaces, so "Cardiology , Pediatrics" yields two entries.
            if (!"".equalsIgnoreCase(specialty)) {
                List<String> specialitiesList = Arrays.asList(specialty.split("\\s*,\\s*"));
                for (String ls : specialitiesList) {
                    specialities.add(ls);
                }
            }
        }
        // Passing the empty array makes toArray allocate a new array of exactly the set's size, in
        // sorted order.
        mSpecialityString = specialities.toArray(mSpecialityString);

        if (mSpecialityString.length > 0) {
            mActionBarMenuView.findViewById(R.id.filter).setVisibility(View.VISIBLE);
        }
        // With fewer than four branches the whole search and filter bar is made invisible.
        if (beans.size() < 4) {
            mActionBarMenuView.setVisibility(View.INVISIBLE);
        }
    }

    private void addMarkers() {
        if (mLocationsFromWebService.size() >= 0) {
            ArrayList<BranchLocation> locationSearchBeanArrayList = orderLocationBeans(mLocationsFromWebService, mDistanceComparator);

            Log.e(LoggingUtils.tagForSelf(this), "Ordered map beans size: " + locationSearchBeanArrayList.size());

            for (BranchLocation hospitalDistance : locationSearchBeanArrayList) {
                // One marker is added per branch, titled with the name and using the speciality as
                // the snippet. Each is recorded in the lookup that the filters and info-window
                // clicks rely on.
                Marker curMarker = mMap.addMarker(new MarkerOptions().position(new LatLng(hospitalDistance.latitude, hospitalDistance.longitude)).
                        title(hospitalDistance.name).snippet(hospitalDistance.specialty));
                mMarkerLocationLookup.put(curMarker, hospitalDistance);
            }
        }

    }

    private void moveMapToNearestVisibleBranch() {

        // The size check covers both a hidden map and a frame that has not been laid out yet. The
        // item is null when the first visible row is the footer, and then the camera stays put.
        if (isMapVisible() && mMapFrame.getWidth() > 0 && mMapFrame.getHeight() > 0) {
            BranchLocation location = (BranchLocation) mListView.getItemAtPosition(mListView.getFirstVisiblePosition());
            if (location != null) {
                CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(location.latitude, location.longitude), 9.5f);
                mMap.animateCamera(cu);
            }
        }
    }

    /**
     * Markers come first because the filters walk mMarkerLocationLookup, and the list comes next
     * because onAddressChange and onSearchUpdate need the adapter. Only then are the pending
     * address, speciality and search text applied.
     */
    private void locationSearchListReady() {
      // Add markers for all the locations returned from the web service, this fills out the marker array list lookup
      addMarkers();
      updateListViewFromWebService();
      if (mAddress != null) {
        onAddressChange(mAddress);
      }

      // Apply a preselected speciality or search string to the loaded results.
      int specSelected = getSpecialitySelected();
      String searchText = getSearchString();
      // A pending speciality wins over search text. The bound check covers an index chosen before
      // the list existed that is beyond the loaded specialities.
      if ((specSelected != -1) && (specSelected < getSpecialityString().length)) {
        specialitiesSelected();
        // After the speciality is applied, the stored search string is replaced by the
        // speciality's name.
        setSearchString(getSpecialityString()[specSelected]);
      } else if (searchText != null && !"".equals(searchText)) {
        Log.e(LoggingUtils.tagForSelf(this), "Search string set to: " + searchText);
        onSearchUpdate(searchText);
      }
  }

    @Override
    public void resetFilter() {
        ArrayList<BranchLocation> locationSearchBeans = orderLocationBeans(mLocationsFromWebService, mDistanceComparator);
        mLocationListAdapter.resetListings(locationSearchBeans);

        Log.e(LoggingUtils.tagForSelf(this), "Filter reset, size: " + locationSearchBeans.size());

        for (Marker curMarker : mMarkerLocationLookup.keySet()) {
            curMarker.setVisible(true);
        }
    }

    @Override
    public String getSearchString() {
        return mSearchString;
    }

    public void setSearchString(String searchText) {
        mSearchString = searchText;
    }
}
