package com.belvarel.medical.models;

import com.google.gson.annotations.SerializedName;

/**
 * A health-day article summary. posted_at is local time of the news desk, "y-M-d'T'H:m:s".
 */
public class HealthDayArticle {
    private String headline;
    private String blurb;
    @SerializedName("feature_image")
    private String featureImage;
    @SerializedName("posted_at")
    private String postedAt;

    public String getHeadline() {
        return headline;
    }

    public String getBlurb() {
        return blurb;
    }

    public String getFeatureImage() {
        return featureImage;
    }

    public String getPostedAt() {
        return postedAt;
    }
}
