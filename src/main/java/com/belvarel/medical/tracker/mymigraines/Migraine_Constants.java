/*
 * Holds the table and column names used to store migraine entries, the pain-location codes and the
 * 0 to 2 level values that stored entries are compared against, and some mutable static state
 * shared across screens. It also provides two helpers that scale a size by the display density.
 */
package com.belvarel.medical.tracker.mymigraines;

import android.content.Context;

import com.belvarel.medical.tracker.mymigraines.home.MainScreenActivity;

public class Migraine_Constants {
    /**
     * Column names of the ADD_MIGRAINE table. SYMPTOMS and TRIGGERS have the same text as the
     * column names of the separate symptom and trigger tables below.
     */
    public static final String ADD_MIGRAINE_TABLE = "ADD_MIGRAINE";
    public static final String ADD_MIGRAINE_DURATION = "DURATION";
    public static final String ADD_MIGRAINE_SYMPTOMS = "SYMPTOMS";
    public static final String ADD_MIGRAINE_TRIGGERS = "TRIGGERS";
    public static final String ADD_MIGRAINE_STRESS_LEVEL = "STRESS_LEVEL";
    public static final String ADD_MIGRAINE_PAIN_LEVEL = "PAIN_LEVEL";
    public static final String ADD_MIGRAINE_PAIN_LOCATION = "PAIN_LOCATION";
    public static final String ADD_MIGRAINE_DATE = "DATE";
    public static final String ADD_MIGRAINE_MAP_LAT = "MAP_LAT";
    public static final String ADD_MIGRAINE_MAP_LONG = "MAP_LONG";

    // Pain location codes: 1 neck, 2 back of head, 3 forehead, 4 face
    public static final String NECK = "1";
    public static final String BACKHEAD = "2";
    public static final String FOREHEAD = "3";
    public static final String FACE = "4";

    public static final String MIGRAINE_SYMPTOMS_TABLE = "MIGRAINE_SYMPTOMS";
    public static final String MIGRAINE_SYMPTOMS = "SYMPTOMS";

    /**
     * The stored pain and stress levels; the adapters and screens compare against these.
     */
    public static final int MILD = 0;
    public static final int MODERATE = 1;
    public static final int SEVERE = 2;

    public static final String MIGRAINE_TRIGGERS_TABLE = "MIGRAINE_TRIGGERS";
    public static final String MIGRAINE_TRIGGERS = "TRIGGERS";

    public static final String STATUS = "STATUS";
    /**
     * These static fields are mutable and shared by every caller in the process.
     * mainScreenActivity stays null until some code assigns it.
     */
    public static boolean IS_SETTINGS_REDIRECT_FAILED = false;
    public static String selectedDate;
    public static MainScreenActivity mainScreenActivity = null;

    /**
     * Multiplies by the display density and adds 0.5 before the int cast, which rounds to the
     * nearest whole number for non-negative input. For example, 7 at density 1.5 gives 10.5 + 0.5
     * = 11. If the context, resources or metrics are null, it uses a density of 1.4 instead.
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
     * Unlike the int overload, this one has no null checks and does not truncate, so the +0.5
     * stays in the result. For example, 10 at density 2 returns 20.5.
     */
    public static float convertPXToDIP(float integer,
                                       Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        float pixels = integer * density + 0.5f;
        return pixels;
    }

    public static String APP_ID = "mymigraine";
}
