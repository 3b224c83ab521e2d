/*
 * Runs a SQL query supplied by the caller against the app database and turns the cursor into a
 * min/max weight pair or a list of TrackerBean rows, closing the cursor before returning. The min
 * and max helpers fall back to 50 and 100 for an empty list, so a result without a valid pair
 * still gives a range.
 */
package com.belvarel.medical.tracker.myweight.utils;

import android.content.Context;
import android.database.Cursor;

import com.belvarel.medical.Constants;
import com.belvarel.medical.tracker.myweight.modal.TrackerBean;
import com.belvarel.medical.utils.DateConversion;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * This class reads weight data from the database.
 */

public class WeightUtils {
    public static ArrayList<Integer> getWeightMinMax(Context context, String query) {
        ArrayList<Integer> minMaxValues = new ArrayList<Integer>();
        Cursor minMaxResultSet = Constants.getDbsqLite(context).select(query);
        // The query must return columns named exactly MIN(WEIGHT) and MAX(WEIGHT), and only its
        // first row is read.
        if (minMaxResultSet.getCount() > 0) {
            if (minMaxResultSet.moveToNext()) {
                // getInt drops any fraction, so 72.8 is read as 72.
                int minimumWeight = minMaxResultSet.getInt(minMaxResultSet.getColumnIndex("MIN(WEIGHT)"));
                int maximumWeight = minMaxResultSet.getInt(minMaxResultSet.getColumnIndex("MAX(WEIGHT)"));
                // If either value is 0 or lower, the list is returned empty instead of holding a
                // partial pair.
                if (minimumWeight > 0 && maximumWeight > 0) {
                    minMaxValues.add(minimumWeight);
                    minMaxValues.add(maximumWeight);
                }
            }
        }
        minMaxResultSet.close();
        return minMaxValues;
    }

    public static int getMinOfArrays (ArrayList<Integer> values) {
        if ( values.size() > 0 ) {
            return Collections.min(values);
        }
        // Default lower bound used when the list is empty.
        return 50;
    }

    public static int getMaxOfArrays (ArrayList<Integer> values) {
        if ( values.size() > 0 ) {
            return Collections.max(values);
        }
        // Default upper bound used when the list is empty.
        return 100;
    }

    public static ArrayList<TrackerBean> getTrackerBeanResultList(Context context, String query) {
        Cursor trackerBeanResultSet = Constants.getDbsqLite(context).select(query);
        ArrayList<TrackerBean> trackerBeanList = new ArrayList<>();
        // The query must return DATE, WEIGHT and COMMENT columns; rows are added in the query's
        // own order.
        if (trackerBeanResultSet.getCount() > 0) {
            // Loop through all Results
            while (trackerBeanResultSet.moveToNext()) {
                // DATE text is parsed with the pattern yyyy-MM-dd.
                Calendar date = DateConversion.convertStringToCalendar(trackerBeanResultSet.getString(trackerBeanResultSet.getColumnIndex("DATE")), "yyyy-MM-dd");
                float weight = trackerBeanResultSet.getFloat(trackerBeanResultSet.getColumnIndex("WEIGHT"));
                String comment = trackerBeanResultSet.getString(trackerBeanResultSet.getColumnIndex("COMMENT"));
                trackerBeanList.add(new TrackerBean(weight,
                        comment, date));
            }
        }

        trackerBeanResultSet.close();
        return trackerBeanList;
    }

    /**
     * This function is used for rounding values
     *
     * @param Rval
     *                 The value to round
     * @param Rpl
     *                 The number of decimal places
     *
     * @return float value
     */
    public static  float Round(float Rval, int Rpl) {
        // Example: Round(3.46, 1) scales to 34.6, rounds to 35 and divides back to 3.5.
        float p = (float)Math.pow(10,Rpl);
        float tmp = Math.round(Rval*p);
        return (float)tmp/p;
    }
}
