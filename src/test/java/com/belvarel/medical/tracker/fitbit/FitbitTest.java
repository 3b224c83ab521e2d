/*
 * Drives the Fitbit screen end to end against the local server. It opens the screen through the
 * trackers menu, follows the OAuth authorization page by hand and passes its redirect back as a
 * new intent. It then checks the step counts against what the server's API returns for the same
 * token. Background work is awaited by the private waitFor, which idles the main looper and polls
 * a callable until it gives a non-null value. The second test feeds in a sign-in link the server
 * never issued and expects the error dialog to close the screen.
 */
package com.belvarel.medical.tracker.fitbit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.belvarel.medical.R;
import com.belvarel.medical.healthtracker.HealthTrackerActivity;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.concurrent.Callable;

import server.LocalServer;

/**
 * The Fitbit screen against the local server's Fitbit part: sign in through the authorization page,
 * the steps shown, refresh and log out.
 */
@RunWith(RobolectricTestRunner.class)
public class FitbitTest {

    /**
     * Base of the server's Fitbit API, used by steps to fetch the same daily summaries the screen
     * shows, so the expected counts come from the server rather than being written into the test.
     */
    private static final String API = "http://127.0.0.1:8089/fitbit/api";

    /**
     * Runs once before the tests, because both the connect flow and the error test talk to the
     * local server.
     */
    @BeforeClass
    public static void startServer() {
        LocalServer.start();
    }

    @Test
    public void connectShowsStepsThenRefreshAndLogOut() throws Exception {
        // Built from the intent the trackers menu starts, so the screen gets the extras a real tap
        // would give it.
        ActivityController<FitbitActivity> controller = Robolectric.buildActivity(FitbitActivity.class, openFromTrackersMenu()).setup();
        final FitbitActivity activity = controller.get();
        activity.findViewById(R.id.fitbit_connect_button).performClick();
        final WebView web = (WebView) activity.findViewById(R.id.fitbit_webview);
        assertEquals(View.VISIBLE, web.getVisibility());
        // The web view loads the authorization page only after the screen's first round trip to
        // the server, so the URL is polled until one has been loaded.
        String url = waitFor(new Callable<String>() {
            public String call() {
                return shadowOf(web).getLastLoadedUrl();
            }
        });
        // The URL is also the failure message, so a wrong page shows where the screen went.
        assertTrue(url, url.startsWith("http://127.0.0.1:8089/fitbit/www/oauth/authorize?oauth_token="));

        // The authorization page sends the browser back to the app's link with the verifier.
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        // Without this the connection could follow the redirect, and the Location header read next
        // would not be the app's link.
        page.setInstanceFollowRedirects(false);
        // Delivering the link through newIntent reproduces the browser returning to the already
        // open screen rather than starting a fresh one.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location"))));

        String shown = waitForText(activity, R.id.fitbit_steps_today);
        String token = new FitbitPreferences(activity).getAccessToken();
        // week sums seven days, daysBack 0 to 6; for example, 1000 steps today and 2000 yesterday
        // start it at 3000 before the loop adds days 2 to 6.
        int today = steps(token, 0), yesterday = steps(token, 1), week = today + yesterday;
        for (int i = 2; i < 7; i++) {
            week += steps(token, i);
        }
        // Counts are shown with grouping separators in the default locale, so 12345 reads as
        // "12,345" under an English locale.
        assertEquals(String.format("%,d", today), shown);
        assertEquals(String.format("%,d", yesterday), text(activity, R.id.fitbit_steps_yesterday));
        assertEquals(String.format("%,d", week), text(activity, R.id.fitbit_steps_last_week));
        // The account line shows the display name the local server gives for the signed-in user.
        assertEquals("Connected to Sam Account", text(activity, R.id.fitbit_account));

        // Refresh blanks the counts, then shows them again.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        ((RoboMenuItem) menu.findItem(R.id.menu_item_refresh)).click();
        // Checked straight after the click and before any idling, while the reload is still
        // pending.
        assertEquals("", text(activity, R.id.fitbit_steps_today));
        assertEquals(String.format("%,d", today), waitForText(activity, R.id.fitbit_steps_today));

        // Logging out should clear the stored token and bring the connect button back once the
        // looper has run.
        activity.findViewById(R.id.fitbit_logout).performClick();
        idle();
        assertNull(new FitbitPreferences(activity).getAccessToken());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fitbit_connect_button).getVisibility());
    }

    @Test
    public void unknownSignInLinkEndsWithAnError() throws Exception {
        // The token in this link is one the server never issued, so exchanging it fails.
        FitbitActivity activity = Robolectric.buildActivity(FitbitActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("axial-patient://fitbit-login?oauth_token=unknown&oauth_verifier=1"))).setup().get();
        // getLatestAlertDialog stays null until the failing exchange reports back, which is what
        // waitFor polls for.
        AlertDialog dialog = waitFor(new Callable<AlertDialog>() {
            public AlertDialog call() {
                return ShadowAlertDialog.getLatestAlertDialog();
            }
        });
        assertEquals("Unable to contact Fitbit", shadowOf(dialog).getTitle().toString());
        // Pressing the dialog's neutral button should finish the activity once the looper runs.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    /** Taps Fitbit in the trackers menu and gives the intent it starts. */
    private static Intent openFromTrackersMenu() {
        HealthTrackerActivity menu = Robolectric.buildActivity(HealthTrackerActivity.class).setup().get();
        // The row is found by class name in the menu's activity array, so reordering the menu does
        // not break the test.
        int row = Arrays.asList(menu.getResources().getStringArray(R.array.tracker_menu_activity))
                .indexOf(FitbitActivity.class.getName());
        // A null view still reaches the list's item click listener; the row index is passed as
        // both position and id.
        menu.getListView().performItemClick(null, row, row);
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(FitbitActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The steps the server holds for the day so many days back, asked for with the user's token. */
    private static int steps(String token, int daysBack) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(API + "/1/user/-/activities/date/"
                + LocalDate.now().minusDays(daysBack) + ".json").openConnection();
        // Sends the same access token the screen stored, so the server answers for the same user
        // the screen shows.
        c.setRequestProperty("Authorization", "OAuth oauth_token=\"" + token + "\"");
        // Reads summary.steps from the JSON reply; a reply without a summary throws here instead
        // of giving zero.
        return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), "UTF-8")).getAsJsonObject()
                .getAsJsonObject("summary").get("steps").getAsInt();
    }

    private static String waitForText(final FitbitActivity activity, final int id) throws Exception {
        return waitFor(new Callable<String>() {
            public String call() {
                TextView view = (TextView) activity.findViewById(id);
                // An empty or missing text view counts as not ready, which is how the blank state
                // after a refresh is waited out.
                return view == null || view.getText().length() == 0 ? null : view.getText().toString();
            }
        });
    }

    /** Runs the main looper until the background tasks have answered. */
    private static <T> T waitFor(Callable<T> result) throws Exception {
        // 1500 tries with a 20 ms sleep between them give about thirty seconds before the test
        // fails.
        for (int i = 0; i < 1500; i++) {
            idle();
            T value = result.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no answer in time");
    }

    private static void idle() {
        // Runs every task queued on the main looper, so results posted from background work reach
        // the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(FitbitActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
