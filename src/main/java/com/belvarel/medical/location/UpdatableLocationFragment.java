package com.belvarel.medical.location;

import android.location.Address;

import java.util.ArrayList;

/**
 * A locations screen that the search dialog updates: by search text, by a searched address, or by
 * the specialty filter.
 */
public interface UpdatableLocationFragment {

    int getSpecialitySelected();

    void setSpecialitySelected(int specialitySelected);

    String[] getSpecialityString();

    /**
     * Measures every branch from the address, centres the map on it and orders the list by
     * distance.
     */
    void onAddressChange(Address address);

    /**
     * Shows only the branches whose name or specialty holds the text.
     */
    void onSearchUpdate(CharSequence s);

    /**
     * The branches whose name or specialty holds the text, ignoring case.
     */
    ArrayList<BranchLocation> getMatchingString(String s);

    void specialitiesSelected();

    void resetFilter();

    String getSearchString();
}
