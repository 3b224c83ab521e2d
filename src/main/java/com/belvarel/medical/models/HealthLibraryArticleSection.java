package com.belvarel.medical.models;

import java.util.ArrayList;

/**
 * One article section: a title, its HTML text and the media shown under it.
 */
public class HealthLibraryArticleSection {
    private String title;
    private String html;
    private ArrayList<HealthLibraryArticleMedia> media;

    public String getTitle() {
        return title;
    }

    public String getHtml() {
        return html;
    }

    public ArrayList<HealthLibraryArticleMedia> getMedia() {
        return media;
    }
}
