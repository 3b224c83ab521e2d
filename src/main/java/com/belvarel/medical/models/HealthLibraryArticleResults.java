package com.belvarel.medical.models;

/**
 * An article: its title, an HTML summary and the body with its sections.
 */
public class HealthLibraryArticleResults {
    private String title;
    private String summary;
    private HealthLibraryArticleBody body;

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public HealthLibraryArticleBody getBody() {
        return body;
    }
}
