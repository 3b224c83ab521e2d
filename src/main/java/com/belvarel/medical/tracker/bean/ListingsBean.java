/*
 * Holds a backup date, an entry count and an image-checked flag as a mutable value object. The
 * constructor takes the first two and always starts the flag as false.
 */
package com.belvarel.medical.tracker.bean;

import java.util.Calendar;

public class ListingsBean {

    private Calendar date;
    private int entries;
    private boolean imageChecked;

    /**
     * Either argument may be null or zero; nothing here checks them.
     */
    public ListingsBean(Calendar lastBackupDate, int totalEntries) {
        date = lastBackupDate;
        entries = totalEntries;
        imageChecked = false;
    }

    public Calendar getBackupDate() {
        return date;
    }

    public void setBackupDate(Calendar backupDate) {
        date = backupDate;
    }

    public int getEntries() {
        return entries;
    }

    public void setEntries(int entryCount) {
        entries = entryCount;
    }

    public boolean isImageChecked() {
        return imageChecked;
    }

    public void setImageChecked(boolean imageChecked) {
        this.imageChecked = imageChecked;
    }

}
