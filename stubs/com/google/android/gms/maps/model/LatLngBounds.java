package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services maps (com.google.android.gms.maps.model), which is not served
 * here: the builder of the box around some points keeps the points included.
 */
public final class LatLngBounds {

    public static final class Builder {

        private final List<LatLng> points = new ArrayList<LatLng>();

        public Builder include(LatLng point) {
            points.add(point);
            return this;
        }
    }
}
