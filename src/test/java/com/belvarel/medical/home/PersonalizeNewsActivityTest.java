/*
 * Drives the news-personalization wizard against a local test server and checks what it stores.
 * Each test starts the server, clears the shared persistence field, and signs in a new user whose
 * address carries a nanosecond stamp, so accounts from earlier runs don't collide. The helper pick
 * moves one step at a time: it selects a grid entry, presses Next, then waits until a different
 * fragment occupies the wizard's container. The test chains two picks before the birth-date and
 * gender step. It then reads the results back from local persistence and from the server's user
 * records.
 */
package com.belvarel.medical.home;

import static com.belvarel.medical.HospitalTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.widget.GridView;

import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.LocalServer;

/** Personalizing the news: conditions, goals, then birth date and gender, all kept on the server. */
@RunWith(RobolectricTestRunner.class)
public class PersonalizeNewsActivityTest {

    private String userId;
    private PersonalizeNewsActivity wizard;

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        // Resets the static persistence field so this test does not start from the previous test's
        // cached object.
        Constants.SHARED_PERSISTENCE = null;
        userId = Accounts.signIn(RuntimeEnvironment.getApplication(), "lee" + System.nanoTime() + "@example.org", "Lee");
    }

    private Fragment step() {
        // The wizard shows each step in the android.R.id.primary container, so the fragment found
        // there is the current step.
        return wizard.getFragmentManager().findFragmentById(android.R.id.primary);
    }

    /** Taps the named interest in the current step's grid, then Next, and waits for the next step. */
    private void pick(String name) throws InterruptedException {
        Fragment current = step();
        GridView grid = (GridView) current.getView().findViewById(android.R.id.list);
        // The grid's entries can arrive after the fragment is shown, so wait until the adapter has
        // items before searching it.
        waitFor(() -> grid.getAdapter().getCount() > 0);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (name.equals(grid.getAdapter().getItem(i).toString())) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            }
        }
        current.getView().findViewById(R.id.next).performClick();
        // The comparison is by identity: the step counts as done only once another fragment
        // instance sits in the container, so the next pick never reads the old grid.
        waitFor(() -> step() != current);
    }

    @Test
    public void interestsBirthDateAndGenderAreSaved() throws Exception {
        wizard = Robolectric.buildActivity(PersonalizeNewsActivity.class).setup().get();
        // Drains queued main-looper work so the first step's fragment is attached before pick
        // looks it up.
        shadowOf(Looper.getMainLooper()).idle();
        pick("Diabetes");
        pick("Quit Smoking");

        assertTrue(step() instanceof BirthAndGenderFragment);
        step().getView().findViewById(R.id.radio_male).performClick();
        step().getView().findViewById(R.id.button).performClick();
        // The final button finishes the activity, and the assertions below only mean something
        // after that.
        waitFor(wizard::isFinishing);

        assertTrue(Constants.getPersistence(wizard).isNewsPersonalized());
        // The server returns the interest list as JSON text, so the check looks for the quoted
        // name.
        assertTrue(Accounts.user(userId, "interests/condition").contains("\"Diabetes\""));
        assertTrue(Accounts.user(userId, "interests/goal").contains("\"Quit Smoking\""));
        JsonObject profile = JsonParser.parseString(Accounts.user(userId, "profile")).getAsJsonObject();
        assertEquals("M", profile.get("gender").getAsString());
        assertTrue(profile.has("dob"));
    }
}
