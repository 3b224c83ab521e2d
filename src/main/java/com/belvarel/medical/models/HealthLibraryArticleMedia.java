/*
 * Carries one section's images, previews and videos as three lists; nothing in this class sets
 * them, so each getter returns its list as filled elsewhere.
 */
package com.belvarel.medical.models;

import java.util.List;

/**
 * Images, preview images and videos attached to a section.
 */
public class HealthLibraryArticleMedia {
    private List<HealthLibraryArticleImage> images;
    /**
     * Previews use the image type too, so each is only an address.
     */
    private List<HealthLibraryArticleImage> previews;
    private List<HealthLibraryArticleVideo> videos;

    public List<HealthLibraryArticleImage> getImages() {
        return images;
    }

    public List<HealthLibraryArticleImage> getPreviews() {
        return previews;
    }

    public List<HealthLibraryArticleVideo> getVideos() {
        return videos;
    }
}
