package com.fitbit.api.common.model.activities;

/**
 * Stand-in for fitbit4j (com.fitbit.api), which is not served here: one day's activities, of which the app reads the summary.
 */
public class Activities {

    private final ActivitiesSummary summary;

    public Activities(ActivitiesSummary summary) {
        this.summary = summary;
    }

    public ActivitiesSummary getSummary() {
        return summary;
    }
}
