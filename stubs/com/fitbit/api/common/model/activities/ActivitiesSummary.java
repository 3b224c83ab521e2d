package com.fitbit.api.common.model.activities;

/**
 * Stand-in for fitbit4j (com.fitbit.api), which is not served here: the totals of one day's activities.
 */
public class ActivitiesSummary {

    private final int steps;

    public ActivitiesSummary(int steps) {
        this.steps = steps;
    }

    public int getSteps() {
        return steps;
    }
}
