package com.belvarel.medical.models;

/**
 * A search hit: the article's title, a short summary and the path that loads the article.
 */
public class HealthLibraryArticleSummary {
    private String title;
    private String summary;
    private String path;

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getPath() {
        return path;
    }
}
