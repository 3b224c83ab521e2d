/*
 * Tests the tracker hub, both as its own activity and as a fragment opened from the home drawer.
 * Each test checks that the list has one row more than the tracker titles, taps the first row, and
 * expects the class named first in tracker_menu_activity to start. Both also use the glucose menu
 * item. The activity test additionally taps the weight row and expects the goal screen for a
 * first-time user.
 */
package com.belvarel.medical.healthtracker;

import static com.belvarel.medical.HospitalTestSupport.openFromDrawer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.belvarel.medical.R;
import com.belvarel.medical.tracker.myglucose.home.GlucoseEntryActivity;
import com.belvarel.medical.tracker.myweight.settings.MyGoalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HealthTrackerActivityTest {

    @Test
    public void listsTheTrackersAndOpensThem() {
        HealthTrackerActivity activity = Robolectric.buildActivity(HealthTrackerActivity.class).setup().get();
        ListView list = activity.getListView();
        String[] titles = activity.getResources().getStringArray(R.array.tracker_menu);
        // The adapter holds one row beyond the titles array.
        assertEquals(titles.length + 1, list.getAdapter().getCount());
        // Row 0 must show the first title with a drawable on its left.
        TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.icon_text);
        assertEquals(titles[0], row.getText().toString());
        assertTrue(row.getCompoundDrawables()[0] != null);

        // Titles and targets are parallel arrays, so tapping position 0 starts the class named at
        // index 0.
        list.performItemClick(null, 0, 0);
        assertEquals(activity.getResources().getStringArray(R.array.tracker_menu_activity)[0],
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A first-time weight user starts by setting a goal.
        int weight = java.util.Arrays.asList(activity.getResources().getStringArray(R.array.tracker_menu_activity))
                .indexOf(WeightMenuStrategy.class.getName());
        // The weight row's position is the index of WeightMenuStrategy in the targets array; with
        // no goal stored yet it starts MyGoalActivity instead of a tracker screen.
        list.performItemClick(null, weight, weight);
        assertEquals(MyGoalActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The glucose menu item starts the glucose entry screen directly.
        shadowOf(activity).clickMenuItem(R.id.menu_item_myglucose);
        Intent glucose = shadowOf(activity).getNextStartedActivity();
        assertEquals(GlucoseEntryActivity.class.getName(), glucose.getComponent().getClassName());
    }

    @Test
    public void theDrawersTrackerHubListsAndOpensTheTrackers() {
        // Intents started from the fragment are recorded on its host activity, so the checks read
        // the home activity's shadow.
        HealthTrackerFragment fragment = (HealthTrackerFragment) openFromDrawer(HealthTrackerFragment.class.getName());
        ListView list = fragment.getListView();
        Activity home = fragment.getActivity();
        assertEquals(home.getResources().getStringArray(R.array.tracker_menu).length + 1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertEquals(home.getResources().getStringArray(R.array.tracker_menu_activity)[0],
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        shadowOf(home).clickMenuItem(R.id.menu_item_myglucose);
        assertEquals(GlucoseEntryActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
