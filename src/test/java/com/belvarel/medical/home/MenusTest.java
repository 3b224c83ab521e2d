/*
 * Tests the menus that lead to other screens. The tap helper finds a list row by the title of its
 * CustomAction tag, clicks it and returns the intent that was started. The tests open a hospital
 * directory from the services list and the physician search from the providers list, and dial from
 * the drawer's Call Us row. The last test checks that every menu target array matches its titles
 * and names a class that its list can start.
 */
package com.belvarel.medical.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.contactus.DirectoryActivity;
import com.belvarel.medical.models.CustomAction;
import com.belvarel.medical.physician.PhysicianListActivity;
import com.belvarel.medical.utils.MenuStrategy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The menus that reach every screen: the services and providers lists, the dial entry, and the arrays. */
@RunWith(RobolectricTestRunner.class)
public class MenusTest {

    @Before
    public void setUp() {
        // The persistence is rebuilt with terms accepted so the home activity opens without the
        // terms dialog.
        Constants.SHARED_PERSISTENCE = null;
        Constants.getPersistence(RuntimeEnvironment.getApplication()).setTermsAccepted(true);
    }

    /** Taps the row titled so, and returns the screen it started. */
    private static Intent tap(Activity activity, AbsListView list, String title) {
        // Each row view is built to read its tag; the first row whose title matches is used.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object tag = list.getAdapter().getView(i, null, list).getTag();
            if (tag instanceof CustomAction && title.equals(((CustomAction) tag).getTitle())) {
                // The click gets a freshly built row view; the started intent is read right after.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return shadowOf(activity).getNextStartedActivity();
            }
        }
        // Fails with the title when no row matches.
        throw new AssertionError("no row " + title);
    }

    @Test
    public void servicesListOpensAHospitalDirectory() {
        ServicesActivity services = Robolectric.buildActivity(ServicesActivity.class).setup().get();
        Intent started = tap(services, (AbsListView) services.findViewById(android.R.id.list), "Overlook Services");
        assertEquals(DirectoryActivity.AhOverlook.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void providersListOpensThePhysicianSearch() {
        ProvidersActivity providers = Robolectric.buildActivity(ProvidersActivity.class).setup().get();
        AbsListView list = (AbsListView) providers.findViewById(R.id.providers);
        // The adapter heads rows 0 and 3: the provider search rows, then the benefits.
        TextView search = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.header);
        // Positions 0 and 3 are the rows that carry section headers.
        TextView benefits = (TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.header);
        assertEquals("Provider Search", search.getText().toString());
        assertEquals("Benefits at a Glance", benefits.getText().toString());
        assertEquals(View.VISIBLE, benefits.getVisibility());
        Intent started = tap(providers, list, "Find a Physician");
        assertEquals(PhysicianListActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void callUsDials() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent started = tap(home, (ListView) home.findViewById(R.id.left_drawer), "Call Us");
        assertEquals(Intent.ACTION_DIAL, started.getAction());
        // Uri equality compares the whole tel: address.
        assertEquals(Uri.parse("tel:1-800-555-0100"), started.getData());
    }

    /**
     * Every entry of the menu arrays names a class that exists and that its list can start: the
     * services and providers lists have no frame for fragments.
     */
    @Test
    public void menuArraysNameStartableClasses() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // Each triple holds the titles array, the targets array, and 1 when that list's host has a
        // content frame for fragments or 0 when it has none.
        int[][] menus = {
                {R.array.hospital_menu, R.array.hospital_menu_activity, 1},
                {R.array.home_menu, R.array.home_menu_activity, 1},
                {R.array.tracker_menu, R.array.tracker_menu_activity, 0},
                {R.array.hospital_services_titles, R.array.hospital_services_activities, 0},
                {R.array.providers_menu, R.array.providers_menu_activity, 0}};
        for (int[] menu : menus) {
            String[] titles = res.getStringArray(menu[0]);
            String[] targets = res.getStringArray(menu[1]);
            // Titles and targets are parallel arrays, so their lengths must match.
            assertEquals(titles.length, targets.length);
            for (String target : targets) {
                // An empty entry, or one with a colon such as a tel: address, is not a class name
                // and is skipped before Class.forName would throw on it.
                if (target.isEmpty() || target.contains(":")) {
                    continue;
                }
                // A missing class throws ClassNotFoundException, which fails the test.
                Class<?> type = Class.forName(target);
                boolean fragment = Fragment.class.isAssignableFrom(type);
                // A target must be an Activity, a MenuStrategy or a Fragment.
                assertTrue(target, Activity.class.isAssignableFrom(type) || MenuStrategy.class.isAssignableFrom(type) || fragment);
                // A fragment is allowed only in a menu whose flag is 1.
                assertFalse(target + " needs a content frame", fragment && menu[2] == 0);
            }
        }
    }
}
