/*
 * Builds a text summary of the stored blood pressure readings and hands it to a share chooser.
 * showMyEmail first runs setupDefaults, which loads every PRESSURE_TRACKER row newest first and
 * takes the latest reading and the oldest and newest dates. setupDefaults then calls
 * setProgressValues, which fills the minimum, maximum and average fields. getHtmlContent and
 * getNumberOfDays only read these instance fields, so they give usable results only after
 * setupDefaults has run; before that, trackerBeanList is null. Each showMyEmail call reloads all
 * of this state.
 */
package com.belvarel.medical.tracker.mypressure.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belvarel.medical.R;
import com.belvarel.medical.tracker.mypressure.modal.TrackerBean;
import com.belvarel.medical.utils.DateConversion;

import java.util.ArrayList;
import java.util.Calendar;

public class EmailComposerView
{
    private Context context;
    /**
     * Separator strings put into the message templates; loaded in setupDefaults.
     */
    private String slashText;
    private String hyphenText;
    /**
     * Values of the newest reading, or 0 when there are no readings.
     */
    private int currentSystolic, currentPulse, currentDiastolic;
    private int minimumDiastolic, minimumSystolic, minimumPulse;
    private int maximumDiastolic, maximumSystolic, maximumPulse;
    /**
     * Filled by setProgressValues from PressureUtils; all of them are 0 if any returned list is
     * too short.
     */
    private int last4MonthSystolic, last4MonthDiastolic, last4MonthPulse;
    private int last2MonthSystolic, last2MonthDiastolic, last2MonthPulse;
    /**
     * Dates of the oldest and newest readings, as text.
     */
    private String startDate;
    private String currentDate;

    /**
     * Reused for each of the three lists read in setProgressValues.
     */
    private ArrayList<Integer> pressureMinMaxList;
    /**
     * All readings, newest first; cleared when the statistics fail to load, which drops the log
     * table from the message.
     */
    private ArrayList<TrackerBean> trackerBeanList;

    /**
     * Only stores the context; nothing is loaded until showMyEmail runs.
     */
    public EmailComposerView(Context context){
        this.context = context;
    }

    private void setupDefaults()
    {
        slashText = context.getResources().getString(R.string.pressure_slash);
        hyphenText = context.getResources().getString(R.string.pressure_hyphen);

        // DATE is stored as yyyy-MM-dd HH:mm:ss, so sorting the text in descending order puts the
        // newest reading at index 0 and the oldest last.
        trackerBeanList = PressureUtils.getTrackerBeanResultList(context,"SELECT * FROM PRESSURE_TRACKER ORDER BY DATE DESC");
        if(trackerBeanList.size()>0) {
            TrackerBean currentTrackerbean = trackerBeanList.get(0);
            this.currentSystolic = currentTrackerbean.getSystolic();
            this.currentDiastolic = currentTrackerbean.getDiastolic();
            this.currentPulse = currentTrackerbean.getPulse();
            // The oldest reading is last. getNumberOfDays parses both dates as yyyy-MM-dd.
            this.startDate = DateConversion.convertCalendarToString(trackerBeanList.get(trackerBeanList.size() - 1).getDate());
            this.currentDate = DateConversion.convertCalendarToString(currentTrackerbean.getDate());
        } else {
            // With no readings, both dates are today.
            currentDate = DateConversion.convertCalendarToString((Calendar.getInstance()));
            this.startDate = currentDate;
            this.currentPulse = 0;
            this.currentDiastolic = 0;
            this.currentSystolic = 0;
        }
        // Runs last because its failure path clears trackerBeanList, which was just loaded.
        setProgressValues();
    }


    /**
     * Opens a share chooser with the pressure progress as an e-mail
     */
    public void showMyEmail() {

        setupDefaults();
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/html");
        // The recipient list holds only an empty string, so no address is filled in.
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {""});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.pressure_my_pressure_progress));
        // The body is built after setupDefaults, so getHtmlContent reads the freshly loaded
        // fields.
        emailIntent.putExtra(Intent.EXTRA_TEXT, getHtmlContent());
        context.startActivity(Intent.createChooser(emailIntent, context.getResources().getString(R.string.share)));
    }

    /**
     * This method will be called to continue the process of Html message construction.
     */
    public String getHtmlContent() {

        String messageContent;

        messageContent = context.getResources().getString(R.string.pressure_this_is_my_blood_pressure_process);
        // Each template has placeholders #1 to #5, replaced in order by systolic, the slash text,
        // diastolic, the hyphen text and pulse; for a reading of 120/80 with pulse 70, the numbers
        // go into #1, #3 and #5.
        messageContent += context.getResources().getString(R.string.pressure_my_current_pressure).replace("#1",Integer.toString(currentSystolic)).replace("#2", slashText).replace("#3", Integer.toString(currentDiastolic)).replace("#4", hyphenText).replace("#5", Integer.toString(currentPulse));
        messageContent += context.getResources().getString(R.string.pressure_average_of_last4months).replace("#1",Integer.toString(last4MonthSystolic)).replace("#2", slashText).replace("#3", Integer.toString(last4MonthDiastolic)).replace("#4", hyphenText).replace("#5", Integer.toString(last4MonthPulse));
        messageContent += context.getResources().getString(R.string.pressure_average_of_last2months).replace("#1",Integer.toString(last2MonthSystolic)).replace("#2", slashText).replace("#3", Integer.toString(last2MonthDiastolic)).replace("#4", hyphenText).replace("#5", Integer.toString(last2MonthPulse));
        messageContent += context.getResources().getString(R.string.pressure_pressure_minimum).replace("#1",Integer.toString(minimumSystolic)).replace("#2", slashText).replace("#3", Integer.toString(minimumDiastolic)).replace("#4", hyphenText).replace("#5", Integer.toString(minimumPulse));
        messageContent += context.getResources().getString(R.string.pressure_pressure_maximum).replace("#1",Integer.toString(maximumSystolic)).replace("#2", slashText).replace("#3",Integer.toString(maximumDiastolic)).replace("#4", hyphenText).replace("#5", Integer.toString(maximumPulse));

        // The per-reading log is added only when readings exist, and its rows follow the list's
        // newest-first order.
        if(trackerBeanList.size()>0)
        {
            messageContent += context.getResources().getString(R.string.pressure_my_progress_log);
            messageContent += String.format("%-13s%-9s%-7s%-6s\n", "Date", "Sys/Dia", "Pulse", "Comment");
            for (int i=0; i<trackerBeanList.size();i++){
                TrackerBean trackerBean = trackerBeanList.get(i);
                // Each row's date is printed as dd-MMM-yyyy; String.format prints a null comment
                // as the text null.
                String systolicValue = Integer.toString(trackerBean.getSystolic());
                String diastolicValue = Integer.toString(trackerBean.getDiastolic());
                String pulseValue = Integer.toString(trackerBean.getPulse());

                // The row widths match the header. Systolic is right-aligned to 3 characters so the
                // slash lines up, for example 95/60 under 120/80.
                messageContent += String.format("%-13s%3s/%-5s%-7s%-6s\n", DateConversion.convertCalendarToString(trackerBean.getDate(),"dd-MMM-yyyy"), systolicValue, diastolicValue, pulseValue, trackerBean.getComment());
            }
        }
        return messageContent;
    }


    /**
     * Method to load the minimum, maximum and average progress values
     */
    private void setProgressValues()
    {
        //Retrieves minimum systolic, diastolic, pulse & maximum systolic, diastolic, pulse values, then the 4 and 2 month averages
        try
        {
            // The query returns one row of six aggregates read by position: indices 0–2 are the
            // minimums and 3–5 the maximums of systolic, diastolic and pulse.
            pressureMinMaxList = PressureUtils.getPressureMinMax(context, "SELECT MIN(SYSTOLIC),MIN(DIASTOLIC),MIN(PULSE),MAX(SYSTOLIC),MAX(DIASTOLIC),MAX(PULSE) FROM PRESSURE_TRACKER");
            minimumSystolic = pressureMinMaxList.get(0);
            minimumDiastolic = pressureMinMaxList.get(1);
            minimumPulse = pressureMinMaxList.get(2);
            maximumSystolic = pressureMinMaxList.get(3);
            maximumDiastolic = pressureMinMaxList.get(4);
            maximumPulse = pressureMinMaxList.get(5);

            // Each averages list is read as systolic, diastolic and pulse at indices 0, 1 and 2.
            pressureMinMaxList = PressureUtils.getLast4MonthsPressureValues(context);
            last4MonthSystolic = pressureMinMaxList.get(0);
            last4MonthDiastolic = pressureMinMaxList.get(1);
            last4MonthPulse = pressureMinMaxList.get(2);

            pressureMinMaxList =PressureUtils.getLast2MonthsPressureValues(context);
            last2MonthSystolic = pressureMinMaxList.get(0);
            last2MonthDiastolic = pressureMinMaxList.get(1);
            last2MonthPulse = pressureMinMaxList.get(2);
        }

        catch(IndexOutOfBoundsException indexOut)
        {
            // If any list is shorter than the indices read, every statistic, including ones
            // already assigned, is reset to 0, and the reading list is cleared so getHtmlContent
            // leaves out the log.
            trackerBeanList.clear();
            Log.d("Entered Here", "Entered Here");
            minimumSystolic = 0;
            minimumDiastolic = 0;
            minimumPulse = 0;
            maximumSystolic = 0;
            maximumDiastolic = 0;
            maximumPulse = 0;
            last2MonthSystolic = 0;
            last2MonthDiastolic = 0;
            last2MonthPulse = 0;
            last4MonthSystolic = 0;
            last4MonthDiastolic = 0;
            last4MonthPulse = 0;
        }
    }


    /**
     * Method to get the number of days between the start date and the current date
     */
    public long getNumberOfDays(){
        // Needs setupDefaults, which showMyEmail runs, to have set both dates.
        return DateConversion.getDateDifference(DateConversion.convertStringToCalendar(startDate,"yyyy-MM-dd"), DateConversion.convertStringToCalendar(currentDate, "yyyy-MM-dd"));
    }
}
