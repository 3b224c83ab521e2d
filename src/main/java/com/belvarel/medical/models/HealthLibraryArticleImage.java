package com.belvarel.medical.models;

/**
 * An image of an article section, by its address.
 */
public class HealthLibraryArticleImage {
    private String uri;

    public String getUri() {
        return uri;
    }
}
