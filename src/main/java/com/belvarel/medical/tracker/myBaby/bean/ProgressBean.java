/*
 * Carries one progress entry's values as a unit: the constructor sets all nine fields, and no
 * method changes them afterwards; only date, weight, comment, original image and short description
 * are read back.
 */
package com.belvarel.medical.tracker.myBaby.bean;

import android.graphics.Bitmap;

/**
 * One pregnancy progress entry (a Pregnancy_Progress row). The images are Base64 text; the
 * decoded bitmap is only kept when a caller already has it.
 */
public class ProgressBean {

    private int progressId;
    private int courseId;
    private String date;
    private String weight;
    private String comment;
    private String thumbImage;
    private String originalImage;
    private String shortDesc;
    private Bitmap image;

    public ProgressBean(int progressId, int courseId, String date, String weight, String comment,
            String thumbImage, String originalImage, String shortDesc, Bitmap image) {
        this.progressId = progressId;
        this.courseId = courseId;
        this.date = date;
        this.weight = weight;
        this.comment = comment;
        this.thumbImage = thumbImage;
        this.originalImage = originalImage;
        this.shortDesc = shortDesc;
        this.image = image;
    }

    /**
     * The date is the caller's text as given; nothing here parses or checks it.
     */
    public String getDate() {
        return date;
    }

    /**
     * Weight is kept as text, so no unit conversion or number check happens here.
     */
    public String getWeight() {
        return weight;
    }

    public String getComment() {
        return comment;
    }

    public String getOriginalImage() {
        return originalImage;
    }

    public String getShortDesc() {
        return shortDesc;
    }
}
