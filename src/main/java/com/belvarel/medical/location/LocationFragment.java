/*
 * Shows a list of branch locations loaded from a web service, with an optional map of them, and
 * lets the user search, filter by specialty or re-sort by distance from a chosen address. onCreate
 * builds the MapView, and onCreateView inflates the layout, reads a last-known device fix and
 * checks Google Play Services before starting the map. The map becomes ready through mapReady,
 * which starts fetchLocations; its callback leads to locationSearchListReady, which builds
 * markers, fills the list and reapplies any pending address, specialty or search text. Search,
 * filter and address changes all rebuild the adapter listings from mLocationsFromWebService and
 * the marker lookup, so none of them have any effect until the download has finished.
 */
package com.belvarel.medical.location;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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
import android.widget.Toast;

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
import com.negusoft.holoaccent.dialog.AccentAlertDialog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

/**
 * Location Fragment displays a scrollable/filtered list of locations.
 * If Google Play Services is available it will also display a Map.
 */
public class LocationFragment
		extends Fragment
		implements
		GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener,
		LocationListener,
		GoogleMap.OnInfoWindowClickListener,
		AdapterView.OnItemClickListener,
		UpdatableLocationFragment {

	/**
	 * The last address passed to onAddressChange, kept so locationSearchListReady can apply it
	 * again once the locations arrive.
	 */
	Address mAddress;

	/**
	 * Orders beans by distance, nearest first, for the TreeSet in orderLocationBeans.
	 */
	Comparator<BranchLocation> mDistanceComparator = new Comparator<BranchLocation>() {
		@Override
		public int compare(BranchLocation lhs, BranchLocation rhs) {
			// Distances come from setDistance, which onAddressChange fills with metres from
			// Location.distanceBetween.
			double above = lhs.getDistance() - rhs.getDistance();
			// Distances within 0.01 of each other count as a tie and fall back to name order; a
			// null name on either side puts the left bean first.
			if (above < 0.01 && above > -0.01) {
				int i = lhs.name != null && rhs.name != null ? lhs.name.compareTo(rhs.name) : -1;
				//never return visual equals so that duplicates don't accidentally disappear
				return i != 0 ? i : -1;
			}
			// The gap is scaled by 100 before truncation, e.g. 10.0 against 12.345 gives -234.5,
			// cast to -234, so the left bean sorts first.
			return (int)(100 * above);
		}
	};

	/**
	 * Orders beans by name, ignoring case, and is used for the initial list build.
	 */
	Comparator<BranchLocation> mNameComparator = new Comparator<BranchLocation>() {
		@Override
		public int compare(BranchLocation lhs, BranchLocation rhs) {
			int i = lhs.name != null && rhs.name != null ? lhs.name.compareToIgnoreCase(rhs.name) : -1;
			//never return visual equals so that duplicates don't accidentally disappear
			if (i == 0) {
				// For example "Clinic" and "clinic" compare as 0, which becomes -1, so both stay
				// in the TreeSet.
				i = -1;
			}
			return i;
		}
	};

	/**
	 * Created in updateListViewFromWebService; while it is null, search and address updates return
	 * without doing anything.
	 */
	LocationListAdapter mLocationListAdapter;
	/**
	 * Holds the pending Ion request started by fetchLocations.
	 */
	Future<ArrayList<BranchLocation>> loading;
	/**
	 * Update parameters used by onConnected: a 5000 ms interval, a 16 ms fastest interval and
	 * high-accuracy priority.
	 */
	private static final LocationRequest REQUEST = LocationRequest
			.create()
			.setInterval(5000)         // 5 seconds
			.setFastestInterval(16)    // 16ms = 60fps
			.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	private View mActionBarMenuView;
	private TextView mActionBarTextView;
	private Activity mAxialFragmentActivity;
	/**
	 * Maps each marker on the map to its bean; it is rebuilt by addMarkers and walked by search,
	 * filter and info-window clicks.
	 */
	private HashMap<Marker, BranchLocation> mMarkerLocationLookup = new HashMap<Marker, BranchLocation>();
	/**
	 * Null until the web service responds; it holds every downloaded bean in server order.
	 */
	private ArrayList<BranchLocation> mLocationsFromWebService;
	private LocationClient mLocationClient;
	private GoogleMap mMap;
	private MapView mMapView;
	private FrameLayout mMapFrame;
	protected Location mLocation;
	private String mSearchString;
	/**
	 * Distinct specialty names, filled in updateListViewFromWebService; the empty starting array
	 * lets toArray allocate one of the right size.
	 */
	private String[] mSpecialityString = new String[]{};
	/**
	 * Index into mSpecialityString, where -1 means no specialty is chosen; the filter dialog also
	 * uses it as the checked row.
	 */
	private int mSpecialitySelected = -1;
	private ListView mListView;
	/**
	 * Replaced in onCreateView by the show_map_on_locations_view boolean resource.
	 */
	private boolean mIsMapVisible = true;

	public boolean isMapVisible() {
		return mIsMapVisible;
	}

	public void setMapVisible(boolean mapVisible) {
		mIsMapVisible = mapVisible;
	}

	@Override
	public int getSpecialitySelected() {
		return mSpecialitySelected;
	}

	@Override
	public void setSpecialitySelected(int mSpecialitySelected) {
		this.mSpecialitySelected = mSpecialitySelected;
	}

	@Override
	public String[] getSpecialityString() {
		return mSpecialityString;
	}

	/**
	 * Builds the view, finds a starting device location and starts the map, which in turn triggers
	 * the location download. It returns null when the layout does not inflate or Play Services is
	 * unavailable.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);

		mAxialFragmentActivity = getActivity();
		mAxialFragmentActivity.setTitle(R.string.empty);
		StatTracker.track(mAxialFragmentActivity, R.string.track_places);
		setMapVisible(getResources().getBoolean(R.bool.show_map_on_locations_view));
		View view = inflater.inflate(R.layout.map_search_fragment, container, false);

		if (view != null) {
			mListView = (ListView)view.findViewById(android.R.id.list);
			mListView.setEmptyView(view.findViewById(android.R.id.empty));
			mMapFrame = (FrameLayout)view.findViewById(R.id.map_frame);
			// When a scroll settles or starts, the map is centred on whichever branch is now the
			// top row.
			mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView absListView, int scrollState) {
					moveMapToNearestVisibleBranch();
				}

				@Override
				public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
			});

			// This inflated view becomes the action view of the search menu item in
			// onCreateOptionsMenu, so it is created here before the menu exists.
			mActionBarMenuView = inflater.inflate(R.layout.search_dialog_ro, null, false);
			if (mActionBarMenuView != null) {
				mActionBarTextView = (TextView)mActionBarMenuView.findViewById(R.id.editSearch);
			}
			mActionBarTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showSearchDialog();
				}
			});
			// The filter dialog offers one row per specialty; only OK applies the choice and
			// Cancel clears it.
			mActionBarMenuView.findViewById(R.id.filter).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Activity activity = LocationFragment.this.getActivity();
					if (activity != null) {
						new AccentAlertDialog.Builder(activity)
								.setTitle(R.string.speciality_list_header)
								.setSingleChoiceItems(getSpecialityString(), getSpecialitySelected(), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface, int which) {
										// The choice is stored at once, but the list and markers
										// change only when OK calls specialitiesSelected.
										setSpecialitySelected(which);
									}
								})
								.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										LocationFragment.this.specialitiesSelected();
										dialog.dismiss();
									}
								})
								.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										// Setting the index back to -1 also stops
										// locationSearchListReady from reapplying the old
										// specialty.
										setSpecialitySelected(-1);
										LocationFragment.this.resetFilter();
										dialog.dismiss();
									}
								})
								.show();
					}
				}
			});

			// getProviders(false) includes disabled providers, and the loop stops at the first one
			// that has a cached fix.
			LocationManager locationManager = (LocationManager)mAxialFragmentActivity.getSystemService(Context.LOCATION_SERVICE);
			for (String provider : locationManager.getProviders(false)) {
				mLocation = locationManager.getLastKnownLocation(provider);
				if (mLocation != null) {
					break;
				}
				//TODO currently trusting that the provider that exists is in the preferred order of GPS then network
			}
			if (mLocation != null) {
				// The fix is sent to StatTracker as a "latitude,longitude" string.
				StatTracker.track_value(getActivity(), R.string.track_places, R.string.track_user_location, mLocation.getLatitude() + "," + mLocation.getLongitude());
			}

			// Zero-size layout params keep the frame in the layout but take up no space, and
			// moveMapToNearestVisibleBranch then returns early because the map is hidden.
			if (!isMapVisible()) {
				mMapFrame.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
			}
			// The map needs Google Play Services
			int googlePlayServicesAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
			if (googlePlayServicesAvailable != ConnectionResult.SUCCESS) {
				Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(googlePlayServicesAvailable, getActivity(), -1);
				if (errorDialog != null) {
					errorDialog.show();
				}
				// Because this returns before mapReady, fetchLocations is not reached on this
				// path.
				return null;
			}
			// mMapView already exists because onCreate runs before onCreateView. If getMap returns
			// null, mapReady and the download are skipped.
			try {
				MapsInitializer.initialize(getActivity());
				mMap = mMapView.getMap();
				if (mMap != null) {
					mapReady(mMap);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The same MapView is reused each time the view is created, and a View can have only
			// one parent, so it is detached from the old frame before it is added to the new one.
			ViewGroup parent = (ViewGroup)mMapView.getParent();
			if (parent != null) {
				parent.removeView(mMapView);
			}
			mMapFrame.addView(mMapView);
			setHasOptionsMenu(true);
			return view;
		}

		return null;
	}

	/**
	 * Downloads the location list from a URL built from the hospital_uri_format resource, the
	 * bundle id and "locations", and Gson parses it through the TypeToken. On failure a toast is
	 * shown if the fragment is still attached; on success the beans are stored and the list and
	 * markers are built.
	 */
	private void fetchLocations() {
		loading = Ion.with(getActivity(), String.format(getString(R.string.hospital_uri_format), getString(R.string.bundle_id), "locations"))
				.as(new TypeToken<ArrayList<BranchLocation>>() {})
				.setCallback(new FutureCallback<ArrayList<BranchLocation>>() {
					@Override
					public void onCompleted(Exception e, ArrayList<BranchLocation> locationSearchBeans) {
						Activity activity = getActivity();
						if (e != null) {
							if (activity != null) {
								Toast.makeText(activity, R.string.network_connectivity_failed, Toast.LENGTH_LONG).show();
							}
							e.printStackTrace();
						} else {
							mLocationsFromWebService = locationSearchBeans;
							locationSearchListReady();
						}
					}
				});
	}

	/**
	 * Turns off zoom buttons, starts the download and routes info-window taps to
	 * onInfoWindowClick.
	 */
	protected void mapReady(GoogleMap map) {
		mMap = map;
		mMap.getUiSettings().setZoomControlsEnabled(false);
		fetchLocations();
		mMap.setOnInfoWindowClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setHasOptionsMenu(true);
	}

	/**
	 * The MapView is created here and given the saved state, because it must exist before
	 * onCreateView attaches it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMapView = new MapView(getActivity());
		mMapView.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	/**
	 * The client is created once, using the activity cached in onCreateView, and reconnects on
	 * every start; onConnected then requests updates.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(mAxialFragmentActivity, this, this);
		}
		mLocationClient.connect();
	}

	/**
	 * Updates are removed only while the client is connected, and then it disconnects.
	 */
	@Override
	public void onStop() {
		if (mLocationClient != null) {
			if (mLocationClient.isConnected()) {
				mLocationClient.removeLocationUpdates(this);
			}
			mLocationClient.disconnect();
		}
		super.onStop();
	}

	/**
	 * A null address is ignored. Otherwise each bean's distance is recomputed from the address,
	 * the camera flies there and the list is re-sorted nearest first.
	 */
	@Override
	public void onAddressChange(Address address) {
		if (address == null) {
		} else {
			// The address is kept until locations have loaded, since every bean's distance is
			// recomputed from it.
			mAddress = address;
			if (mLocationsFromWebService == null || mLocationListAdapter == null) {
				return;
			}
			// distanceBetween writes the distance into results[0], and the bearings fill the rest
			// of the array, which needs at least that many slots.
			final float[] results = new float[3];
			for (BranchLocation location : mLocationsFromWebService) {
				Location.distanceBetween(location.latitude, location.longitude, address.getLatitude(), address.getLongitude(), results);
				location.setDistance(results[0]);
			}
			// The camera moves to zoom 12.5 with a 45-degree tilt and north up.
			CameraPosition cameraPosition = new CameraPosition.Builder()
					.target(new LatLng(address.getLatitude(), address.getLongitude())).zoom(12.5F)
					.bearing(0)
					.tilt(45)
					.build();
			mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
			mLocationListAdapter.resetListings(orderLocationBeans(mLocationsFromWebService, mDistanceComparator));
		}
	}

	/**
	 * Sorts a copy of the beans by putting them into a TreeSet with the given comparator and
	 * reading it back. The input must not be null. Neither comparator returns 0, so no bean is
	 * dropped as a duplicate.
	 */
	private ArrayList<BranchLocation> orderLocationBeans(ArrayList<BranchLocation> unsortedBeans, Comparator<BranchLocation> comparator) {
		TreeSet<BranchLocation> tree = new TreeSet<BranchLocation>(comparator);
		for (BranchLocation lsb : unsortedBeans) {
			tree.add(lsb);
		}
		ArrayList<BranchLocation> locationSearchBeanArrayList = new ArrayList<BranchLocation>(tree.size());
		locationSearchBeanArrayList.addAll(tree);
		return locationSearchBeanArrayList;
	}

	/**
	 * Puts the search and filter bar in place as the action view of the search item, and keeps the
	 * soft keyboard hidden without resizing the window.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.mapsearch_menu, menu);
		MenuItem menuitem = menu.findItem(R.id.menu_search);
		if (menuitem != null) {
			menuitem.setActionView(mActionBarMenuView);
		}

		if (mAxialFragmentActivity != null) {
			mAxialFragmentActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Returns false without showing anything when the fragment has no FragmentManager, and true
	 * after the dialog is shown.
	 */
	private boolean showSearchDialog() {
		SearchDialogFragment dialogFragment = new SearchDialogFragment(this);
		dialogFragment.setStyle(R.style.TransparentDialogTheme, R.style.TransparentDialogTheme);
		FragmentManager manager = this.getFragmentManager();
		if (manager == null) {
			return false;
		} else {
			dialogFragment.show(manager, "search_dialog");
		}
		return true;
	}

	/**
	 * The title is cleared again on every resume. The map lifecycle calls here and below are
	 * forwarded because MapView needs them from its host.
	 */
	@Override
	public void onResume() {
		getActivity().setTitle(R.string.empty);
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

	/**
	 * Records the term and then, once the adapter exists, lists the matching beans nearest first
	 * and shows the term in the action bar.
	 */
	@Override
	public void onSearchUpdate(CharSequence sequence) {
		StatTracker.track_value(getActivity(), R.string.track_places, R.string.track_search_term, sequence);
		if (mLocationListAdapter != null) {
			new LatLngBounds.Builder();
			// getMatchingString also hides the markers that do not match, so the list and the map
			// stay in step.
			ArrayList<BranchLocation> searchBeans = orderLocationBeans(getMatchingString(String.valueOf(sequence)), mDistanceComparator);
			mLocationListAdapter.resetListings(searchBeans);
			mActionBarTextView.setText(sequence);
		}
	}

	/**
	 * The map item replaces content_frame with a new instance of this fragment, Home pops the back
	 * stack, and other items go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean success = true;
		FragmentManager manager = this.getFragmentManager();
		switch (menuItem.getItemId()) {
			case R.id.menu_item_map:
				if (manager != null) {
					FragmentTransaction transaction = manager.beginTransaction();
					transaction.replace(R.id.content_frame, new LocationFragment());
					transaction.commit();
				}
				break;
			case android.R.id.home:
				if (manager != null) {
					manager.popBackStack();
				}
				break;
			case R.id.menu_search:
				showSearchDialog();
				break;
			default:
				success = super.onOptionsItemSelected(menuItem);
		}
		return success;
	}

	/**
	 * Walks the marker lookup rather than the downloaded list, so it finds only beans that have
	 * markers. It shows or hides each marker as a side effect. Each bean's name and specialty must
	 * be non-null.
	 */
	@Override
	public ArrayList<BranchLocation> getMatchingString(String searchString) {
		// The key is trimmed and lowercased, so "  Card " becomes "card" and matches a specialty
		// such as "Cardiology". An empty key matches every bean.
		final String key = searchString.trim().toLowerCase();
		ArrayList<BranchLocation> branchLocations = new ArrayList<BranchLocation>();
		for (Map.Entry<Marker, BranchLocation> entry : mMarkerLocationLookup.entrySet()) {
			Marker marker = entry.getKey();
			BranchLocation loc = entry.getValue();
			boolean matchesSearchCriteria = loc.name.toLowerCase().contains(key) || loc.specialty.toLowerCase().contains(key);
			marker.setVisible(matchesSearchCriteria);
			if (matchesSearchCriteria) {
				branchLocations.add(loc);
			}
		}
		return branchLocations;
	}

	/**
	 * Opens the detail screen for the tapped row. The spacer footer has no data item, so tapping
	 * it gives null and shows a toast.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		BranchLocation branchLocation = (BranchLocation)adapterView.getItemAtPosition(position);
		Activity activity = this.getActivity();
		if (branchLocation == null) {
			if (activity != null) {
				Toast.makeText(activity, R.string.unable_to_save_axial, Toast.LENGTH_SHORT).show();
			}
		} else {
			// The no-map detail screen is used when the map is hidden. The address extra joins
			// street, city, state and postal code in the form "address city, state code".
			startActivity(new Intent(activity, isMapVisible() ? LocationInfoActivity.class : LocationInfoNoMapActivity.class)
					.putExtra("LATITUDE", branchLocation.latitude)
					.putExtra("LONGITUDE", branchLocation.longitude)
					.putExtra("HOSPITAL_NAME", branchLocation.name)
					.putExtra("HOSPITAL_TYPE", branchLocation.specialty)
					.putExtra("HOSPITAL_PHONE", branchLocation.phone)
					.putExtra("HOSPITAL_WEB", branchLocation.website)
					.putExtra("HOSPITAL_ADDRESS", branchLocation.address + " " + branchLocation.city + ", " + branchLocation.state + " " + branchLocation.postal_code)
			);
		}
	}

	/**
	 * Does nothing while the index is -1. Otherwise the list keeps only the beans whose specialty
	 * equals the chosen name, ignoring case, sorted nearest first, and the markers are shown or
	 * hidden by the same test. The download and the adapter must both be ready.
	 */
	@Override
	public void specialitiesSelected() {
		ArrayList<BranchLocation> bounds = new ArrayList<BranchLocation>(mLocationsFromWebService.size());
		LatLngBounds.Builder latLngBoundsBuilder = new LatLngBounds.Builder();
		boolean goodFlippingIdea = mSpecialitySelected >= 0;
		if (goodFlippingIdea) {
			for (BranchLocation locationSearchBean : mLocationsFromWebService) {
				if (locationSearchBean.specialty.equalsIgnoreCase(mSpecialityString[mSpecialitySelected])) {
					bounds.add(locationSearchBean);
					latLngBoundsBuilder.include(new LatLng(locationSearchBean.latitude, locationSearchBean.longitude));
				}
			}
			ArrayList<BranchLocation> searchBeans = orderLocationBeans(bounds, mDistanceComparator);
			mLocationListAdapter.resetListings(searchBeans);
			for (Map.Entry<Marker, BranchLocation> markerToListElement : mMarkerLocationLookup.entrySet()) {
				markerToListElement.getKey().setVisible(markerToListElement.getValue().specialty.equalsIgnoreCase(mSpecialityString[mSpecialitySelected]));
			}
			mActionBarTextView.setText(mSpecialityString[mSpecialitySelected]);
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Builds the adapter from the downloaded beans in name order, adds a spacer footer, centres
	 * the map and collects the specialties for the filter dialog.
	 */
	private void updateListViewFromWebService() {
		ArrayList<BranchLocation> searchBeans = orderLocationBeans(mLocationsFromWebService, mNameComparator);
		Log.e(LoggingUtils.tagForSelf(this), "Ordered List size: " + searchBeans.size());
		Activity activity = this.getActivity();
		if (activity != null) {
			mLocationListAdapter = new LocationListAdapter(activity, R.layout.medical_location_list, searchBeans, mLocation);

			this.mListView.setVerticalFadingEdgeEnabled(false);
			View bigSpaceViewToAllowForScrollToBottom = new View(activity);
			// The footer is one third of the screen height, e.g. 640 px on a 1920 px screen, so
			// the last rows can scroll to the top and move the map.
			bigSpaceViewToAllowForScrollToBottom.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getResources().getDisplayMetrics().heightPixels / 3));
			this.mListView.addFooterView(bigSpaceViewToAllowForScrollToBottom);
			this.mListView.setAdapter(mLocationListAdapter);
			this.mListView.setOnItemClickListener(this);
			moveMapToNearestVisibleBranch();

			// The case-insensitive comparator merges names that differ only in case; for example
			// "Cardiology" and "cardiology" keep only the first one added.
			TreeSet<String> specialties = new TreeSet<String>(new Comparator<String>() {
				@Override
				public int compare(String lhs, String rhs) {
					return lhs != null ? lhs.compareToIgnoreCase(rhs) : -1;
				}
			});

			for (BranchLocation locationSearchBean : mLocationsFromWebService) {
				String specialty = locationSearchBean.specialty;
				if (!"".equalsIgnoreCase(specialty)) {
					specialties.add(specialty);
				}
			}
			// The filter button is shown only when at least one specialty was found.
			mSpecialityString = specialties.toArray(mSpecialityString);
			if (mSpecialityString.length > 0) {
				mActionBarMenuView.findViewById(R.id.filter).setVisibility(View.VISIBLE);
			}
			// With fewer than four listings, e.g. three, the whole search and filter bar is
			// hidden.
			if (searchBeans.size() < 4) {
				mActionBarMenuView.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Rebuilds every marker from the downloaded beans. It invalidates the options menu first so
	 * that onCreateOptionsMenu runs again and attaches the search bar.
	 */
	private void addMarkers() {
		if (getActivity() != null) {
			getActivity().invalidateOptionsMenu();
		}
		if (mLocationsFromWebService.size() >= 0) {
			// Clearing the map and the lookup together keeps each marker key paired with exactly
			// one live marker.
			mMap.clear();
			mMarkerLocationLookup.clear();
			ArrayList<BranchLocation> searchBeans = orderLocationBeans(mLocationsFromWebService, mDistanceComparator);
			Log.e(LoggingUtils.tagForSelf(this), "Ordered map beans size: " + searchBeans.size());
			for (BranchLocation locationSearchBean : searchBeans) {
				Marker m = mMap.addMarker(
						new MarkerOptions()
								.position(new LatLng(locationSearchBean.latitude, locationSearchBean.longitude))
								.title(locationSearchBean.name)
								.snippet(locationSearchBean.specialty));
				mMarkerLocationLookup.put(m, locationSearchBean);
			}
		}
	}

	/**
	 * Returns early while the map is hidden or its frame has not been laid out yet. Otherwise it
	 * animates to the top visible row at zoom 9.5.
	 */
	private void moveMapToNearestVisibleBranch() {
		if (!isMapVisible() || mMapFrame.getWidth() <= 0 || mMapFrame.getHeight() <= 0) {
			return;
		}
		// This can be null when the list is empty or the top row is the spacer footer.
		BranchLocation itemAtPosition = (BranchLocation)mListView.getItemAtPosition(mListView.getFirstVisiblePosition());
		if (itemAtPosition != null) {
			CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(itemAtPosition.latitude, itemAtPosition.longitude), 9.5f);
			mMap.animateCamera(cu);
		}
	}

	/**
	 * Markers must exist before getMatchingString walks the lookup, and the adapter must exist
	 * before onAddressChange, which returns early without it. A pending specialty wins over
	 * pending search text and writes its name into the search string.
	 */
	private void locationSearchListReady() {
		addMarkers();
		updateListViewFromWebService();
		if (mAddress != null) {
			onAddressChange(mAddress);
		}
		int specialitySelected = getSpecialitySelected();
		String searchString = getSearchString();
		if (specialitySelected != -1 && specialitySelected < getSpecialityString().length) {
			specialitiesSelected();
			setSearchString(getSpecialityString()[specialitySelected]);
		} else if (searchString != null && !"".equals(searchString)) {
			Log.e(LoggingUtils.tagForSelf(this), "Search string set to: " + searchString);
			onSearchUpdate(searchString);
		}
	}

	/**
	 * Starts location updates with REQUEST once the client is connected.
	 */
	@Override
	public void onConnected(Bundle bundle) {
		mLocationClient.requestLocationUpdates(REQUEST, this); // LocationListener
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
	 * Sends the tapped marker's bean to the map detail screen; the address extra here carries only
	 * the street field.
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
		Bundle extrasBundle = new Bundle();
		BranchLocation loc = mMarkerLocationLookup.get(marker);
		extrasBundle.putDouble("LATITUDE", loc.latitude);
		extrasBundle.putDouble("LONGITUDE", loc.longitude);
		extrasBundle.putString("HOSPITAL_NAME", loc.name);
		extrasBundle.putString("HOSPITAL_TYPE", loc.specialty);
		extrasBundle.putString("HOSPITAL_PHONE", loc.phone);
		extrasBundle.putString("HOSPITAL_WEB", loc.website);
		extrasBundle.putString("HOSPITAL_ADDRESS", loc.address);
		Intent intent = new Intent(mAxialFragmentActivity, LocationInfoActivity.class);
		intent.putExtras(extrasBundle);
		startActivity(intent);
	}

	/**
	 * Lists every downloaded bean nearest first again and makes all markers visible.
	 */
	@Override
	public void resetFilter() {
		ArrayList<BranchLocation> searchBeans = orderLocationBeans(mLocationsFromWebService, mDistanceComparator);
		mLocationListAdapter.resetListings(searchBeans);
		Log.e(LoggingUtils.tagForSelf(this), "Filter reset, size: " + searchBeans.size());
		for (Marker m : mMarkerLocationLookup.keySet()) {
			m.setVisible(true);
		}
	}

	/**
	 * Holds search text to be applied in locationSearchListReady after the download finishes.
	 */
	@Override
	public String getSearchString() {
		return mSearchString;
	}

	public void setSearchString(String mSearchString) {
		this.mSearchString = mSearchString;
	}

}
