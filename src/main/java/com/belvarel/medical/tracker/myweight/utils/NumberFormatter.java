/*
 * Rounds floats to a given number of decimals by scaling with a power of ten, and formats doubles
 * through a DecimalFormat pattern.
 */
package com.belvarel.medical.tracker.myweight.utils;

import java.text.DecimalFormat;

public class NumberFormatter {
    public static float Round(float Rval, int Rpl) {
        float p = (float)Math.pow(10,Rpl);
        float tmp = Math.round(Rval*p);
        return (float)tmp/p;
    }

    static String formatNumber(double number, String format) {
        DecimalFormat decimalFormat = new DecimalFormat(format);
        return decimalFormat.format(number);
    }
}
