package com.belvarel.medical.bean;

/**
 * An entry of the medical library: a title and its description.
 */
public class MedicalBean {

    private String title;

    private String description;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
