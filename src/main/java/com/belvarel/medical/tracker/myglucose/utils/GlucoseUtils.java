/*
 * Static query helpers over the GLUCOSE_TRACKER table that turn SQLite cursors into Java lists.
 * The min/max and average helpers each read at most one row and return an empty list when the
 * cursor has none, so callers must check the size or handle the index error.
 * getTrackerBeanResultList maps every row of a caller-supplied query to a bean. Each query helper
 * opens its cursor through Constants.getDbsqLite and closes it before returning.
 */
package com.belvarel.medical.tracker.myglucose.utils;

import android.content.Context;
import android.database.Cursor;

import com.belvarel.medical.Constants;
import com.belvarel.medical.tracker.myglucose.modal.CholesterolTrackerBean;
import com.belvarel.medical.utils.DateConversion;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class GlucoseUtils
{
    /**
     * Method to return the Minimum and Maximum glucose from the query result
     * 
     * @param context The context
     * @param sqlQuery Query selecting MIN(GLUCOSE) and MAX(GLUCOSE)
     * 
     * @return A list having minimum and maximum glucose values
     */
    public static ArrayList<Integer> getPressureMinMax(Context context, String sqlQuery)
    {
        ArrayList<Integer> minMaxValues = new ArrayList<Integer>();
        Cursor minMaxResultSet = Constants.getDbsqLite( context ).select( sqlQuery );

        // getColumnIndex relies on SQLite naming an unaliased result column after its expression
        // text. The caller's query must therefore spell MIN(GLUCOSE) and MAX(GLUCOSE) exactly this
        // way.
        if ( minMaxResultSet.getCount() > 0 && minMaxResultSet.moveToNext() )
        {
            int minimumGlucose = minMaxResultSet.getInt( minMaxResultSet
                    .getColumnIndex( "MIN(GLUCOSE)" ) );

            int maximumGlucose = minMaxResultSet.getInt( minMaxResultSet
                    .getColumnIndex( "MAX(GLUCOSE)" ) );

            // Order matters: callers read the minimum at index 0 and the maximum at index 1.
            minMaxValues.add( minimumGlucose );
            minMaxValues.add( maximumGlucose );
        }
        minMaxResultSet.close();
        return minMaxValues;
    }

    public static ArrayList<Integer> getLast2MonthsPressureValues(Context context)
    {
        ArrayList<Integer> last2MonthsValues = new ArrayList<Integer>();

        // DATE('NOW','START OF MONTH','-2 MONTH') gives the first day of the month two months
        // back. If today falls in May, it yields the first of March, so rows from March, April and
        // May so far are counted. The comparison is textual and orders correctly because stored
        // DATE strings begin with yyyy-MM-dd.
        String sqlQuery = "SELECT AVG(GLUCOSE) FROM GLUCOSE_TRACKER WHERE DATE "
                + ">= DATE('NOW','START OF MONTH','-2 MONTH')";

        Cursor last2MonthsResultSet = Constants.getDbsqLite( context ).select( sqlQuery );

        if ( last2MonthsResultSet.getCount() > 0 && last2MonthsResultSet.moveToNext() )
        {
            // AVG produces a real value, and reading it with getInt drops the fraction, so an
            // average of 112.7 becomes 112.
            int glucose = last2MonthsResultSet.getInt( last2MonthsResultSet
                    .getColumnIndex( "AVG(GLUCOSE)" ) );

            last2MonthsValues.add( glucose );
        }
        last2MonthsResultSet.close();
        return last2MonthsValues;
    }

    public static ArrayList<Integer> getLast4MonthsPressureValues(Context context)
    {
        ArrayList<Integer> last4MonthsValues = new ArrayList<Integer>();

        // Same kind of window as the two-month query, but it starts four months before the first
        // day of the current month.
        String sqlQuery = "SELECT AVG(GLUCOSE) FROM GLUCOSE_TRACKER WHERE DATE "
                + ">= DATE('NOW','START OF MONTH','-4 MONTH')";

        Cursor last4MonthsResultSet = Constants.getDbsqLite( context ).select( sqlQuery );

        if ( last4MonthsResultSet.getCount() > 0 && last4MonthsResultSet.moveToNext() )
        {
            int glucose = last4MonthsResultSet.getInt( last4MonthsResultSet
                    .getColumnIndex( "AVG(GLUCOSE)" ) );

            last4MonthsValues.add( glucose );
        }
        last4MonthsResultSet.close();
        return last4MonthsValues;
    }

    public static int getMinOfArrays(ArrayList<Integer> arrList)
    {
        int min;
        if ( arrList.size() > 0 )
        {
            min = Collections.min( arrList );
        }
        else
        {
            // Fallback for an empty list, because Collections.min throws NoSuchElementException on
            // an empty collection.
            min = 50;
        }
        return min;
    }

    public static int getMaxOfArrays(ArrayList<Integer> arrList)
    {
        int max;

        if ( arrList.size() > 0 )
        {
            max = Collections.max( arrList );
        }
        else
        {
            // Empty-list fallback, paired with the 50 returned by getMinOfArrays.
            max = 100;
        }
        return max;
    }

    /**
     * The query must select the ID, DATE, GLUCOSE and COMMENTS columns. Beans keep the query's row
     * order, and DATE is parsed with the pattern yyyy-MM-dd HH:mm:ss.
     */
    public static ArrayList<CholesterolTrackerBean> getTrackerBeanResultList(Context context,
            String sqlQuery)
    {
        Cursor pressureResultSet = Constants.getDbsqLite( context ).select( sqlQuery );

        ArrayList<CholesterolTrackerBean> trackerBeanList = new ArrayList<CholesterolTrackerBean>();

        if ( pressureResultSet.getCount() > 0 )
        {
            while ( pressureResultSet.moveToNext() )
            {

                int ID = pressureResultSet.getInt( pressureResultSet.getColumnIndex( "ID" ) );

                Calendar date = DateConversion.convertStringToCalendar(
                        pressureResultSet.getString( pressureResultSet.getColumnIndex( "DATE" ) ),
                        "yyyy-MM-dd HH:mm:ss" );

                int glucose = pressureResultSet.getInt( pressureResultSet
                        .getColumnIndex( "GLUCOSE" ) );

                String comment = pressureResultSet.getString( pressureResultSet
                        .getColumnIndex( "COMMENTS" ) );

                // Add all the items to trackerBeanList

                trackerBeanList.add( new CholesterolTrackerBean( ID, glucose, comment, date ) );
            }
        }
        pressureResultSet.close();

        return trackerBeanList;
    }
}
