package com.belvarel.medical.utils;

public class MathUtils {

    /** Rounds to six decimal places (about 0.1 m for a coordinate). */
    public static double roundDecimals(double value) {
        return Math.round(value * 1e6) / 1e6;
    }
}
