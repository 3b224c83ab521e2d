package com.belvarel.medical.models;

/**
 * The article endpoint's reply, which holds the article itself under "source".
 */
public class HealthLibraryArticleContainer {
    private HealthLibraryArticleResults source;

    public HealthLibraryArticleResults getSource() {
        return source;
    }
}
