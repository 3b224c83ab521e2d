package com.belvarel.medical.models;

/**
 * A kind of interest the user picks when personalizing news ("condition" or "goal"): the name the
 * server knows it by, and the layouts of its screen and of its plain and checked grid cells.
 * Implementations need a public no-arg constructor, as the screen rebuilds them by class name.
 */
public interface InterestType {
    String getType();

    int getRootLayout();

    int getGridLayout();

    int getGridLayoutChecked();
}
