package com.belvarel.medical.tracker.mymood.constants;

import android.content.Context;

import com.belvarel.medical.tracker.mymood.home.MainScreenActivity;

import java.util.ArrayList;
import java.util.List;

public class Mood_Constants {

    public static MainScreenActivity mainScreenActivity = null;
    public static List<String> generateReportSelectList = new ArrayList<String>();

    /**
     * Scales the value by the screen density and rounds to the nearest whole number by adding 0.5
     * before truncating. If the context, its resources or its display metrics are null, a density
     * of 1.4 is used.
     */
    public static int convertPXToDIP(int integer,
                                     Context context) {
        float i = 1.4f;

        if (context != null) {
            if (context.getResources() != null) {
                if (context.getResources().getDisplayMetrics() != null) {
                    i = context.getResources().getDisplayMetrics().density;
                }
            }
        }
        return (int) (integer * i + 0.5f);
    }

    /**
     * Unlike the int overload, this version has no null checks, so the context must be non-null.
     */
    public static float convertPXToDIP(float integer,
                                       Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return (float) (integer * density + 0.5f);
    }
}
