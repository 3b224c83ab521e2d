/*
 * Shows the BMI information screen: after the base activity setup it records a weight info task
 * with StatTracker, then inflates the weight_bmi_info layout.
 */
package com.belvarel.medical.tracker.myweight.settings.info;

import android.os.Bundle;

import com.belvarel.app.BaseActivity;
import com.belvarel.medical.R;
import com.belvarel.medical.stats.StatTracker;

public class BMIInfoActivity extends BaseActivity
{
    @Override
    public void onCreate( Bundle bundle )
    {
        super.onCreate( bundle );
        StatTracker.track_task( this, R.string.track_weight, R.string.track_info_task );
        setContentView( R.layout.weight_bmi_info );
    }

}
