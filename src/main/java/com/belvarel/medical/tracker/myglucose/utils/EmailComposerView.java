/*
 * Builds a plain-text glucose progress report from the GLUCOSE_TRACKER table and passes it to an
 * ACTION_SEND chooser. showMyEmail first calls setupDefaults, which loads every record newest
 * first and takes the oldest date, the newest date and the latest reading. setupDefaults then
 * fills the minimum, the maximum and two recent-period averages. getHtmlContent reads these fields
 * to fill string templates and adds a fixed-width log table. The fields are reloaded on every
 * showMyEmail call, so the report matches the database at the moment of sharing.
 */
package com.belvarel.medical.tracker.myglucose.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belvarel.medical.R;
import com.belvarel.medical.tracker.myglucose.modal.CholesterolTrackerBean;
import com.belvarel.medical.utils.DateConversion;

import java.util.ArrayList;
import java.util.Calendar;

public class EmailComposerView
{
    private Context context;

    /**
     * Report dates as formatted by the bean's getStrDate, or built from the current time when
     * there are no records.
     */
    private String startDate, currentDate, mgDlText;

    private int currentGlucose, last4MonthAverage, last2MonthAverage, minimumGlucose, maximumGlucose;

    /**
     * Scratch list reused for each statistics query. The value sits at index 0, with the maximum
     * at index 1 for the min/max query.
     */
    private ArrayList<Integer> pressureMinMaxList;

    private ArrayList<CholesterolTrackerBean> trackerBeanList;

    public EmailComposerView(Context context)
    {
        this.context = context;
    }

    private void setupDefaults()
    {
        mgDlText = context.getResources().getString( R.string.glucose_mg_dl );
        
        trackerBeanList = GlucoseUtils.getTrackerBeanResultList( context,
                "SELECT * FROM GLUCOSE_TRACKER ORDER BY DATE DESC" );

        if ( trackerBeanList.size() > 0 )
        {
            // The query sorts by DATE descending, so the last element is the oldest record and
            // index 0 is the newest.
            CholesterolTrackerBean startTrackerbean = trackerBeanList.get( trackerBeanList.size() - 1 );

            CholesterolTrackerBean currentTrackerbean = trackerBeanList.get( 0 );

            startDate = startTrackerbean.getStrDate();

            currentGlucose = currentTrackerbean.getGlucose();

            currentDate = currentTrackerbean.getStrDate();
        }
        else
        {
            // With no records, both dates are today and the current reading is 0.
            startDate = currentDate = DateConversion.convertCalendarToString( Calendar.getInstance() );

            currentGlucose = 0;
        }

        // Max, Min and Average glucose
        setProgressValues();
    }

    public void showMyEmail()
    {
        // This has to run before getHtmlContent, which reads mgDlText, trackerBeanList and the
        // statistics that setupDefaults fills.
        setupDefaults();

        Intent emailIntent = new Intent( android.content.Intent.ACTION_SEND );
        emailIntent.setType( "text/html" );
        emailIntent.putExtra( android.content.Intent.EXTRA_EMAIL, new String[]
        { "" } );
        emailIntent.putExtra( android.content.Intent.EXTRA_SUBJECT,
                context.getResources().getString( R.string.glucose_my_glucose_progress ) );
        emailIntent.putExtra( android.content.Intent.EXTRA_TEXT, getHtmlContent() );
        context.startActivity( Intent.createChooser( emailIntent,
                context.getResources().getString( R.string.share ) ) );
    }

    /**
     * In each template line, #1 is replaced by the number and #2 by the unit text. For example, a
     * current reading of 110 turns #1 into "110".
     */
    public String getHtmlContent()
    {
        String messageContent = context.getResources().getString(
                R.string.glucose_this_is_glucose_process );

        String glucoseFormat = mgDlText;

        messageContent += context.getResources().getString( R.string.glucose_my_current_glucose )
                .replace( "#1", Integer.toString( currentGlucose ) ).replace( "#2", glucoseFormat );
        messageContent += context.getResources().getString(
                R.string.glucose_average_of_last4months )
                .replace( "#1", Integer.toString( last4MonthAverage ) ).replace( "#2", glucoseFormat );
        messageContent += context.getResources().getString(
                R.string.glucose_average_of_last2months )
                .replace( "#1", Integer.toString( last2MonthAverage ) ).replace( "#2", glucoseFormat );
        messageContent += context.getResources().getString( R.string.glucose_minimum )
                .replace( "#1", Integer.toString( minimumGlucose ) ).replace( "#2", glucoseFormat );
        messageContent += context.getResources().getString( R.string.glucose_maximum )
                .replace( "#1", Integer.toString( maximumGlucose ) ).replace( "#2", glucoseFormat );

        // The table is added only when there are records. setProgressValues empties
        // trackerBeanList when a statistics query returns no row, and that also leaves the table
        // out.
        if ( trackerBeanList.size() > 0 )
        {
            //Adding table header
            messageContent += context.getResources().getString( R.string.glucose_my_progress_log );
            
            // Adding legend rows
            messageContent += String.format( "%-17s%-14s%-11s\n", "Date", "Glucose", "Comment" );
            
            // Adding units.
            messageContent += String.format(
                    "%32s\n",
                    context.getResources().getString( R.string.glucose_log_table_header_1 )
                            .replace( "#1", glucoseFormat ) );

            // Rows follow the list order, newest first. The columns are left-aligned and padded to
            // 17, 14 and 11 characters to line up with the legend row, so an 11-character date
            // gets 6 trailing spaces.
            for ( int i = 0; i < trackerBeanList.size(); i++ )
            {
                CholesterolTrackerBean trackerBean = trackerBeanList.get( i );

                String glucoseValue = Integer.toString( trackerBean.getGlucose() );

                // Adding entries in the table
                messageContent += String.format( "%-17s%-14s%-11s\n",
                        DateConversion.convertCalendarToString( trackerBean.getDate(), "dd-MMM-yyyy" ),
                        glucoseValue, trackerBean.getComment() );
            }
        }

        return messageContent;
    }

    private void setProgressValues()
    {
        try
        {
            // Each helper returns an empty list when its query yields no row. The get(0) or get(1)
            // that follows then throws IndexOutOfBoundsException, which the catch below handles.
            pressureMinMaxList = GlucoseUtils
                    .getPressureMinMax( context, "SELECT MIN(GLUCOSE),MAX(GLUCOSE)"
                            + "FROM GLUCOSE_TRACKER" );

            minimumGlucose = pressureMinMaxList.get( 0 );
            maximumGlucose = pressureMinMaxList.get( 1 );

            pressureMinMaxList = GlucoseUtils.getLast4MonthsPressureValues( context );

            last4MonthAverage = pressureMinMaxList.get( 0 );

            pressureMinMaxList = GlucoseUtils.getLast2MonthsPressureValues( context );

            last2MonthAverage = pressureMinMaxList.get( 0 );
        }
        catch ( IndexOutOfBoundsException iobe )
        {
            // One missing statistic zeroes all four values, even ones already read, and clears the
            // loaded records. The report then shows zeros and no log table.
            trackerBeanList.clear();
            Log.d( "Entered Here", "Entered Here" );
            minimumGlucose = 0;
            maximumGlucose = 0;
            last4MonthAverage = 0;
            last2MonthAverage = 0;
        }
    }

    /**
     * Parses both report dates with the pattern yyyy-MM-dd and returns DateConversion's difference
     * between them. It depends on setupDefaults having set startDate and currentDate first.
     */
    public long getNumberOfDays()
    {
        return DateConversion.getDateDifference(
                DateConversion.convertStringToCalendar( startDate, "yyyy-MM-dd" ),
                DateConversion.convertStringToCalendar( currentDate, "yyyy-MM-dd" ) );
    }
}
