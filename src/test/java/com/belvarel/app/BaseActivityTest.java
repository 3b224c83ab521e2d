/*
 * Starts ScheduleActivity as the first screen with the shared statics cleared, then checks that it
 * set up persistence, the tracker URL and the database on its own. It also checks that it shows Up
 * and that Up finishes it.
 */
package com.belvarel.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.belvarel.medical.Constants;
import com.belvarel.medical.database.DBSQLite;
import com.belvarel.medical.tracker.mypills.home.ScheduleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /** The pills notification opens ScheduleActivity as the first screen of a run. */
    @Test
    public void aScreenStartedFirstFindsTheAppReadyAndUpGoesBack() {
        // Clearing these statics means the asserts can only pass if this activity initialises them
        // itself, not because an earlier test left them set.
        Constants.SHARED_PERSISTENCE = null;
        Constants.RESOURCE_URL_TRACKER = null;
        ScheduleActivity activity = Robolectric.buildActivity(ScheduleActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ScheduleActivity.class)).setup().get();
        // Runs the work the activity posted during setup before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(Constants.SHARED_PERSISTENCE);
        assertNotNull(Constants.RESOURCE_URL_TRACKER);
        assertNotNull(DBSQLite.getMyDatabase());
        assertTrue((activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // Up is delivered as the android.R.id.home menu item; handling it must finish the screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
