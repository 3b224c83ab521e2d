/*
 * Builds a plain-text weight progress report from every WEIGHT_TRACKER row and offers it through
 * an ACTION_SEND chooser. setupDefaults loads the rows newest first and takes the oldest and
 * newest as start and current. setProgressValues then turns them into a gain or loss text and
 * amount, and setAverageValues spreads that amount over the days between the two dates.
 * getHtmlContent reads the fields these steps fill, so setupDefaults must run before it;
 * showMyEmail does this, but calling getHtmlContent first meets a null trackerBeanList.
 */
package com.belvarel.medical.tracker.myweight.utils;

import android.content.Context;
import android.content.Intent;

import com.belvarel.medical.R;
import com.belvarel.medical.tracker.myweight.modal.TrackerBean;
import com.belvarel.medical.tracker.myweight.preferences.WeightPreferences;
import com.belvarel.medical.utils.DateConversion;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * This class composes and shares an e-mail with the user's weight progress.
 */

public class EmailComposerView {
    /**
     * Dates kept as strings, later parsed with the pattern yyyy-MM-dd in getNumberOfDays.
     */
    private String currentDate, startDate;
    /**
     * Read as stored, then converted to kg in place by setProgressValues when the units preference
     * is SI.
     */
    private float startWeight, currentWeight;

    private String units;
    private Context context;
    private WeightPreferences weightPreferences;
    private WeightCalculator weightCalculator;
    /**
     * The four report strings below are filled by setProgressValues and setAverageValues; the
     * value strings end with a space and the units label.
     */
    private String lossGainText;
    private String lostGainValue;
    private String averagePerDay;
    private String averagePerWeek;
    /**
     * Rows in DATE DESC order, so index 0 is the newest entry and the last index is the oldest.
     */
    private ArrayList<TrackerBean> trackerBeanList;

    public EmailComposerView (Context context) {
        this.context            = context;
        weightPreferences = new WeightPreferences(context);
        weightCalculator  = new WeightCalculator(context);
    }

    private void setupDefaults() {
        // Only US gives lbs; every other preference value is labelled kg.
        if (weightPreferences.getUnits().equalsIgnoreCase("US")) {
            units =  "lbs";
        } else {
            units =  "kg";
        }

        //Get Trackerbeans based on the Query passed.
        trackerBeanList = WeightUtils.getTrackerBeanResultList(context, "SELECT * FROM WEIGHT_TRACKER ORDER BY DATE DESC");

        // Because the list is sorted newest first, the last element is the starting entry and the
        // first is the current one.
        if (trackerBeanList.size() > 0) {
            TrackerBean startTrackerbean = trackerBeanList.get(trackerBeanList.size() - 1);
            TrackerBean currentTrackerbean = trackerBeanList.get(0);
            startWeight = startTrackerbean.getWeight();
            startDate = startTrackerbean.getStrDate();
            currentWeight = currentTrackerbean.getWeight();
            currentDate = currentTrackerbean.getStrDate();
        } else {
            // With no entries both dates become today and both weights 0, so the progress amount
            // stays 0.
            startWeight = 0;
            startDate = DateConversion.convertCalendarToString(Calendar.getInstance());
            currentDate = startDate;
            currentWeight = 0;
        }

        // This order matters, since setAverageValues parses the lostGainValue string that
        // setProgressValues writes.
        setProgressValues();
        setAverageValues();
    }

    public void showMyEmail() {
        setupDefaults();
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/html");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{""});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.weight_my_weight_progress));
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getHtmlContent());
        context.startActivity(Intent.createChooser(emailIntent, context.getResources().getString(R.string.weight_share)));
    }

    public String getHtmlContent() {
        String messageContent = context.getResources().getString(R.string.weight_this_is_weight_process);
        // currentWeight has already been converted to kg for SI by setProgressValues, so it
        // matches the units label.
        messageContent += context.getResources().getString(R.string.weight_my_current_weight).replace("#1", NumberFormatter.formatNumber((double) currentWeight, "#0.0 " + units));
        messageContent += context.getResources().getString(R.string.weight_total_weight).replace("#1", lossGainText).replace("#2", lostGainValue);
        messageContent += context.getResources().getString(R.string.weight_average_daily_weight).replace("#1", lossGainText).replace("#2", averagePerDay);
        messageContent += context.getResources().getString(R.string.weight_average_weekly_weight).replace("#1", lossGainText).replace("#2", averagePerWeek);

        if (trackerBeanList.size() > 0) {
            messageContent += context.getResources().getString(R.string.weight_my_progress_log);
            // Fixed-width columns of 14, 8 and 9 characters line up the log rows written below
            // with the same format.
            messageContent += String.format("%-14s%-8s%-9s%-6s\n\n", "Date", "Weight", "BMI", "Comment");
            for (TrackerBean trackerBean : trackerBeanList) {
                float weight = trackerBean.getWeight();
                String weightValue = NumberFormatter.formatNumber((double) weight, "#0.0");
                if (weightPreferences.getUnits().equalsIgnoreCase("SI")) {
                    // The BMI call gets the converted kg weight with the SI unit string, while for
                    // US it gets pounds, which getCurrentBmi converts itself.
                    weight = weightCalculator.convertlbsTokgs(weight);
                    weightValue = NumberFormatter.formatNumber((double) weight, "#0.0");
                }
                messageContent += String.format("%-14s%-8s%-9s%-6s\n", DateConversion.convertCalendarToString(trackerBean.getDate(), "dd-MMM-yyyy"), weightValue, NumberFormatter.formatNumber(weightCalculator.getCurrentBmi(weightPreferences.getHeight(), weight, weightPreferences.getUnits()), "#0.0"), trackerBean.getComment());
            }
        }
        return messageContent;
    }

    private void setProgressValues() {
        float weightStatus = 0;
        // Default text when there are no entries to compare
        lossGainText = context.getResources().getString(R.string.weight_lost);
        float goalWeight = weightPreferences.getGoalWeight();
        if (weightPreferences.getUnits().equalsIgnoreCase("SI")) {
            goalWeight = weightCalculator.convertlbsTokgs(goalWeight);
            currentWeight = weightCalculator.convertlbsTokgs(currentWeight);
            startWeight = weightCalculator.convertlbsTokgs(startWeight);
        }
        // Both weights must be positive; otherwise weightStatus stays 0. Equal weights take the
        // lost branch with a difference of 0.
        if (startWeight > 0 && currentWeight > 0) {
            if (currentWeight > startWeight) {
                lossGainText = context.getResources().getString(R.string.weight_gain);
                weightStatus = (currentWeight - startWeight);
            } else {
                lossGainText = context.getResources().getString(R.string.weight_lost);
                weightStatus = (startWeight - currentWeight);
            }
        }
        // Rounded to one decimal, for example start 80.0 and current 76.46 give 3.54, shown as 3.5
        // followed by the units label.
        lostGainValue = String.valueOf(NumberFormatter.Round(weightStatus, 1)) + " " + units;
    }

    private void setAverageValues() {
        long numberOfDays = getNumberOfDays();

        if (numberOfDays > 0) {
            // Strips the units label from a value such as "3.5 kg"; Float.parseFloat ignores the
            // leftover trailing space.
            float weightStatus = Float.parseFloat(lostGainValue.replace(units, ""));
            // Example: 3.5 kg lost over 7 days gives 0.5 per day and 3.5 per week.
            float perDayAverage = weightStatus / numberOfDays;

            averagePerDay = String.valueOf(NumberFormatter.Round(perDayAverage, 1)) + " " + units;
            averagePerWeek = String.valueOf(NumberFormatter.Round((perDayAverage * 7), 1)) + " " + units;
        } else {
            // With no day span, the total is reset as well, so the report shows zeros in all three
            // values.
            lostGainValue = "0.0" + " " + units;
            averagePerDay = "0.0" + " " + units;
            averagePerWeek = "0.0" + " " + units;
        }
    }

    /**
     * The count that DateConversion returns between the oldest and newest entry dates.
     */
    public long getNumberOfDays() {
        // Both strings are parsed with yyyy-MM-dd, with the oldest entry's date passed first and
        // the newest entry's date second.
        return DateConversion.getDateDifference(DateConversion.convertStringToCalendar(startDate, "yyyy-MM-dd"), DateConversion.convertStringToCalendar(currentDate, "yyyy-MM-dd"));
    }
}
