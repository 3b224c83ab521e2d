/*
 * Tests the launcher screen's first start. Before each test the local server starts and the cached
 * persistence is cleared, so terms start unaccepted. launch resolves the package's launch intent,
 * checks that it names HomeActivity, builds the activity with it and runs pending main-thread
 * work. One test accepts the terms and checks the connect screen, the drawer and the content
 * frame, then relaunches and expects no dialog; the other declines and expects the activity to
 * finish.
 */
package com.belvarel.medical.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.belvarel.medical.Constants;
import com.belvarel.medical.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Before
    public void startServer() {
        LocalServer.start();
        // Clearing the static field makes getPersistence build its persistence again instead of
        // reusing one, and its accepted terms, from an earlier test.
        Constants.SHARED_PERSISTENCE = null;
    }

    private HomeActivity launch() {
        // The launch intent comes from the package manager, so this checks the manifest's launcher
        // entry and not just the class.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull("HomeActivity is the launcher", launcher);
        assertEquals(HomeActivity.class.getName(), launcher.getComponent().getClassName());
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, launcher).setup();
        // Idling the main looper runs work the activity posted during setup, such as showing the
        // terms dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void firstStartShowsTermsAndTheDrawerMenu() {
        HomeActivity activity = launch();

        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());
        // Accepting goes through the dialog's button; the looper is idled so the dismissal and
        // what follows take effect.
        terms.findViewById(R.id.acceptButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(terms.isShowing());
        assertTrue(Constants.getPersistence(activity).isTermsAccepted());
        // No one is signed in yet: the connect screen follows the terms.
        assertEquals(FirstLaunchActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        String[] titles = activity.getResources().getStringArray(R.array.hospital_menu);
        // The drawer has one extra row only when the health-day flag is on.
        int header = activity.getResources().getBoolean(R.bool.enable_health_day) ? 1 : 0;
        assertEquals(titles.length + header, drawer.getAdapter().getCount());
        assertNotNull(activity.getFragmentManager().findFragmentById(R.id.content_frame));

        // Accepted terms are not asked again.
        ShadowDialog.reset();
        // The same persistence now holds accepted terms, so a second launch should show no dialog.
        launch();
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void declinedTermsCloseTheApp() {
        HomeActivity activity = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelButton).performClick();
        // Declining finishes the activity and leaves the terms unaccepted.
        assertTrue(activity.isFinishing());
        assertFalse(Constants.getPersistence(activity).isTermsAccepted());
    }
}
