/*
 * Builds a MapView 200 density-independent pixels high in code and obtains its GoogleMap only when
 * Google Play services report success. It places one marker at the latitude and longitude kept in
 * the arguments. Every lifecycle callback is forwarded to the MapView, which the Maps API requires
 * for the view to draw and to release its resources. When Play services or map setup fail, the map
 * stays null and setLocation does nothing, leaving an empty view.
 */
package com.belvarel.medical.location;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * A small map on the location detail screen with one marker on the branch, centred on it.
 */
public class LocationInfoMapFragment extends Fragment {

    /**
     * Argument keys; they let the framework recreate the fragment with the same position.
     */
    private static final String ARG_LATITUDE = "LATITUDE";
    private static final String ARG_LONGITUDE = "LONGITUDE";

    private MapView mMapView;
    private GoogleMap mMap;
    private Marker mMarker;

    /**
     * Used when the framework recreates the fragment; the position comes back from the arguments.
     */
    public LocationInfoMapFragment() {
    }

    /**
     * Keeping the position in arguments rather than fields means it survives recreation through
     * the no-argument constructor.
     */
    public LocationInfoMapFragment(double lat, double lon) {
        Bundle args = new Bundle();
        args.putDouble(ARG_LATITUDE, lat);
        args.putDouble(ARG_LONGITUDE, lon);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMapView = new MapView(getActivity());
        mMapView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (200 * getResources().getDisplayMetrics().density)));
        // Must come before getMap; the saved state restores the map view's own state.
        mMapView.onCreate(savedInstanceState);
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity()) == ConnectionResult.SUCCESS) {
            try {
                MapsInitializer.initialize(getActivity());
                // Left null if initialization throws; every later use checks for that.
                mMap = mMapView.getMap();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mMap != null) {
            // Zoom buttons are hidden on this small map.
            mMap.getUiSettings().setZoomControlsEnabled(false);
            Bundle args = getArguments();
            if (args != null) {
                setLocation(args.getDouble(ARG_LATITUDE), args.getDouble(ARG_LONGITUDE));
            }
        }
        return mMapView;
    }

    /**
     * Moves the marker and the camera to the position.
     */
    public void setLocation(double lat, double lon) {
        if (mMap == null) {
            return;
        }
        if (mMarker != null) {
            // The earlier marker is hidden rather than removed, and the field then points to the
            // new one, so only the latest marker is visible.
            mMarker.setVisible(false);
        }
        LatLng position = new LatLng(lat, lon);
        mMarker = mMap.addMarker(new MarkerOptions().position(position));
        // Each call animates the camera from where it was to zoom 14, centred on the marker.
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 14f));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMapView != null) {
            // Forwarded after super.onResume, the reverse of the order used in onPause.
            mMapView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mMapView != null) {
            // Paused before the fragment's own pause, mirroring onResume.
            mMapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (mMapView != null) {
            mMapView.onDestroy();
            // Nulled so onDestroy and the other callbacks find no view to forward to.
            mMapView = null;
        }
        // The map and marker belong to the destroyed view; clearing them makes setLocation return
        // early until a new view is built.
        mMap = null;
        mMarker = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (mMapView != null) {
            // Reached with a view only when onDestroyView has not already destroyed and cleared
            // it.
            mMapView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMapView != null) {
            // Writes the map view's state into the same bundle that onCreateView later passes to
            // MapView.onCreate.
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
}
