/*
 * Shows the static blood pressure information layout and, on creation, records one stats event for
 * the blood pressure tracker's info task.
 */
package com.belvarel.medical.tracker.mypressure.settings.info;

import android.os.Bundle;

import com.belvarel.app.BaseActivity;
import com.belvarel.medical.R;
import com.belvarel.medical.stats.StatTracker;

public class InfoActivity extends BaseActivity {

    /**
     * The Activity Creation Part
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatTracker.track_task(this,R.string.track_blood_pressure,R.string.track_info_task);
        setContentView(R.layout.pressure_info);
    }
}
