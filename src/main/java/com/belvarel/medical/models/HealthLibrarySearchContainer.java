package com.belvarel.medical.models;

import java.util.ArrayList;

/**
 * One page of health library search results.
 */
public class HealthLibrarySearchContainer {
    private ArrayList<HealthLibraryArticleSummary> list;

    public ArrayList<HealthLibraryArticleSummary> getList() {
        return list;
    }
}
