package com.belvarel.medical.tracker.mycholesterol.home;

import android.graphics.Color;

/**
 * Text colors for cholesterol values on a dark background: white when desirable, orange when
 * borderline, red when high (for HDL, when low). Values are in mg/dL.
 */
public class ColorSettings
{
    //Returns the color for a total (tag 1), LDL (tag 2), HDL (tag 3) or triglycerides (tag 4) value
    public static int setColorForDarkBg(int value, int tag)
    {
        int color = Color.WHITE;

        // Total: 240 or more is high, 200-239 borderline.
        if (tag == 1) {
            color = band(value >= 240, value >= 200);
        }
        // LDL: 160 or more is high, 130-159 borderline.
        else if (tag == 2) {
            color = band(value >= 160, value >= 130);
        }
        // HDL is better when higher: below 40 is low, 40-59 borderline, 60 or more desirable.
        else if (tag == 3) {
            color = band(value < 40, value < 60);
        }
        // Triglycerides: 200 or more is high, 150-199 borderline.
        else if (tag == 4) {
            color = band(value >= 200, value >= 150);
        }

        return color;
    }

    private static int band(boolean high, boolean borderline)
    {
        if (high) {
            return Color.parseColor("#FF3939");
        } else if (borderline) {
            return Color.parseColor("#FEB405");
        }
        return Color.WHITE;
    }
}
