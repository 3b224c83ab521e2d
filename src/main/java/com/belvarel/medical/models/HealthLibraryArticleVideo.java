package com.belvarel.medical.models;

/**
 * A video of an article section: its address and the text that names it.
 */
public class HealthLibraryArticleVideo {
    private String uri;
    private String alt;

    public String getUri() {
        return uri;
    }

    public String getAlt() {
        return alt;
    }
}
