package com.belvarel.medical.models;

import java.util.ArrayList;

/**
 * The sections of an article, in reading order.
 */
public class HealthLibraryArticleBody {
    private ArrayList<HealthLibraryArticleSection> sections;

    public ArrayList<HealthLibraryArticleSection> getSections() {
        return sections;
    }
}
