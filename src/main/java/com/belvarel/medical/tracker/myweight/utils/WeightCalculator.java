package com.belvarel.medical.tracker.myweight.utils;

import android.content.Context;
import android.database.Cursor;

import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.tracker.myweight.preferences.WeightPreferences;
import com.belvarel.medical.utils.DateConversion;

import java.util.Calendar;

/**
 * This class provides all the method related to simple calculation.
 */

public class WeightCalculator {
    private Context   context;
    private WeightPreferences weightPreferences;

    public WeightCalculator (Context context) {
        this.context          = context;
        weightPreferences = new WeightPreferences(context);
    }

    /**
     * Height is feet and inches joined by a dot, so "5.7" means 5 ft 7 in, or 170.18 cm; at 70 kg
     * that is a BMI of about 24.2. A height without a dot gives 0.0.
     */
    public double getCurrentBmi(String height, double currentweight, String conversionUnit) {
        String[] myHeight = height.split("\\.");
        if (myHeight.length < 2) {
            return  0.0;   // invalid Height value
        }

        // Only the inches part may use a comma as its decimal mark; any parts after a second dot
        // are ignored.
        float bmiHeight = convertFeetToCentimeter(Float.parseFloat(myHeight[0]), Float.parseFloat(myHeight[1].replace(',', '.')));
        // US weights arrive in pounds; weights in other units are expected to be in kilograms
        // already.
        if (conversionUnit.equalsIgnoreCase("US")) {
            currentweight = convertlbsTokgs((float)currentweight);
        }
        return currentweight / ((bmiHeight / 100) * (bmiHeight / 100));
    }

    /**
     * This Function converts the pounds to Kg.
     *
     * @param lbs
     *            The weight in pounds to be converted.
     * @return The weight in Kg.
     */
    public float convertlbsTokgs(float lbs) {
        float kgs = 0;
        // There are 2.2046225 pounds per kilogram, so 154 lbs gives about 69.85 kg.
        kgs = lbs / (float) 2.2046225;
        return kgs;
    }

    /**
     * This Function converts Kg to pounds.
     *
     * @param kgs
     *            Kg in float which is to be converted.
     * @return Returns pounds in the form of Float Value.
     */
    public float convertkgsTolbs(float kgs) {
        float lbs = 0;
        lbs = kgs * (float) 2.2046225;
        return lbs;
    }

    /**
     * This Function converts a height in feet and inches to centimeters.
     *
     * @param feet
     *            The feet part of the height.
     * @param inch
     *            The inches part of the height.
     * @return Returns the height in centimeters.
     */
    public float convertFeetToCentimeter(float feet, float inch) {
        float centimeter = 0;
        // One foot is 30.48 cm and one inch is 2.54 cm.
        centimeter = (30.48f * feet) + (inch * 2.54f);
        return centimeter;
    }

    /**
     * This function converts the height to Feet.
     *
     * @param cms
     *            The float value which is to be converted
     * @return Returns the height in feet
     */
    public float convertCentimeterToFeet(float cms) {
        float Feet = 0;
        Feet = cms / 30.48f;
        return Feet;
    }

    /**
     * This Function converts height to Inch.
     *
     * @param cms
     *            The float value which is to be converted
     *
     * @return Returns the height in inches
     */
    public float convertCentimeterToInch(float cms) {
        float Inch = 0;
        Inch = cms / 2.54f;
        return Inch;
    }

    /**
     * This function calculates the daily calorie target from the user's
     * profile, activity level and plan.
     *
     * @return the calories
     */
    public int calculateCalories() {
        // Harris-Benedict base rate times an activity multiplier, then shifted by the plan's
        // calorie amount. The weight comes from the newest log entry and is treated as pounds.
        int myCalorie = 0;
        String gender = weightPreferences.getSex();
        String birthDate = weightPreferences.getDateOfBirth();
        String heightValue = weightPreferences.getHeight();
        float currentWeight = Float.parseFloat(getCurrentWeight());
        int activityLevel = weightPreferences.getMyActivity();
        String items[]      = context.getResources().getStringArray(R.array.sex);
        String[] myHeight   = heightValue.split("\\.");
        // If the height cannot be read, 5 ft 7 in is used; a height with no inches part keeps 7
        // inches.
        float h1 = 5, h2 = 7;
        try {
            h1 = Float.parseFloat(myHeight[0]);
            if (myHeight.length > 1) {
                h2 = Float.parseFloat(myHeight[1].replace(',', '.'));
            }
        } catch (NumberFormatException nfe) {
            // keep the default height
        }
        float height = convertFeetToCentimeter(h1, h2);
        currentWeight = convertlbsTokgs(currentWeight);

        Calendar currentDate = Calendar.getInstance();
        Calendar dob = DateConversion.convertStringToCalendar(birthDate, "MMMM dd, yyyy");
        // Age in years is the day count divided by 365, which ignores leap days.
        float age = (float) DateConversion.getDateDifference((Calendar) dob.clone(), (Calendar) currentDate.clone()) / 365;
        // Gender is matched against the first two R.array.sex entries; any other value leaves the
        // base at 0 before the plan shift is applied.
        if (gender.equalsIgnoreCase(items[0])) {
            myCalorie = (int) ((66.5 + (13.75 * currentWeight) + (5.003 * height) - (6.775 * age)) *
                    activityWeight(activityLevel));
        } else if (gender.equalsIgnoreCase(items[1])) {
            myCalorie = (int) ((655.1 + (9.563 * currentWeight) + (1.850 * height) - (4.676 * age)) *
                    activityWeight(activityLevel));
        }
        // Compares the stored current and goal weights, not the logged one. Above goal subtracts
        // the plan amount; at or below goal adds it.
        if (weightPreferences.getCurrentWeight() >
                weightPreferences.getGoalWeight()) {
            myCalorie = (myCalorie - getMyPlan(
                    weightPreferences.getMyPlan()));
        } else {
            myCalorie = myCalorie + getMyPlan(
                    weightPreferences.getMyPlan());
        }
        return myCalorie;
    }

    /**
     * This function calculates the weight Factor
     *
     * @param myPlanValue
     *             That specify the weight values
     * @return the local weight value which is of float type
     */
    public float weightFactor(int myPlanValue) {
        // Indexes line up with getMyPlan, with each 0.5 here matching 250 calories there.
        float localWeight = 0;
        switch (myPlanValue) {
            case 0:
                localWeight = 2.0f;
                break;
            case 1:
                localWeight = 1.5f;
                break;
            case 2:
                localWeight = 1.0f;
                break;
            case 3:
                localWeight = 0.5f;
                break;
            case 4:
                localWeight = 0.5f;
                break;
            default:
                break;
        }
        return localWeight;
    }

    /**
     * This Function gives the my plan value
     *
     * @param myPlanValue
     *             That specify the weight values
     *
     * @return myCalorie
     */
    private int getMyPlan(int myPlanValue) {
        // An unknown plan index falls back to the largest amount, 1000.
        int myCalorie = 1000;
        switch (myPlanValue) {
            case 0:
                myCalorie = 1000;
                break;
            case 1:
                myCalorie = 750;
                break;
            case 2:
                myCalorie = 500;
                break;
            case 3:
                myCalorie = 250;
                break;
            case 4:
                myCalorie = 250;
                break;
            default:
                myCalorie = 1000;
                break;
        }
        return myCalorie;
    }

    /**
     *
     * Check the activity and return the activity multiplier
     *
     * @param myActivity
     *             That specify the activity
     *             Index 0 to 4
     *
     * @return the multiplier
     */
    private float activityWeight(int myActivity) {
        // An unknown activity index falls back to the lowest multiplier, 1.2.
        float myCalorie = 1.2f;
        switch (myActivity) {
            case 0:
                myCalorie = 1.2f;
                break;
            case 1:
                myCalorie = 1.375f;
                break;
            case 2:
                myCalorie = 1.4625f;
                break;
            case 3:
                myCalorie = 1.6375f;
                break;
            case 4:
                myCalorie = 1.725f;
                break;
            default:
                break;
        }
        return myCalorie;
    }

    /**
     * Get the current weight from the Track
     *
     * @return activeDates
     */
    private String getCurrentWeight() {
        // Falls back to the stored current weight when the tracker table is empty; the cursor is
        // closed in either case.
        String activeDates = String.valueOf(weightPreferences.getCurrentWeight());
        String query = "SELECT WEIGHT FROM WEIGHT_TRACKER ORDER BY DATE DESC LIMIT 1";
        Cursor activeDatesResultSet = Constants.getDbsqLite(context).select(query);
        if (activeDatesResultSet.moveToFirst()) {
            activeDates = activeDatesResultSet.getString(activeDatesResultSet.getColumnIndex("WEIGHT"));
        }
        activeDatesResultSet.close();
        return activeDates;
    }
}
