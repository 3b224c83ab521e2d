package com.belvarel.medical.tracker.myglucose.modal;

import com.belvarel.medical.utils.DateConversion;

import java.util.Calendar;

/**
 * One glucose reading: its row ID, the value in mg/dL, the comment and the date. A null comment
 * is kept as an empty string.
 */
public class CholesterolTrackerBean
{
    private int trackerID;

    private int glucose;

    private String comment;

    private Calendar date;

    public CholesterolTrackerBean(int trackerID, int glucose, String comment, Calendar date)
    {
        this.trackerID = trackerID;
        this.glucose = glucose;
        this.comment = comment == null ? "" : comment;
        this.date = date;
    }

    public int getTrackerID()
    {
        return trackerID;
    }

    public int getGlucose()
    {
        return glucose;
    }

    public String getComment()
    {
        return comment;
    }

    public Calendar getDate()
    {
        return date;
    }

    /**
     * The day of the reading as "yyyy-MM-dd".
     */
    public String getStrDate()
    {
        return DateConversion.convertCalendarToString( date );
    }
}
