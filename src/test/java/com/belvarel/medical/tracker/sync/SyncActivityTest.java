/*
 * Exercises SyncActivity under Robolectric against LocalServer, whose legacy form endpoint the
 * tests also call directly to sign up an account and read its backup listing. Before each test a
 * fresh account is signed up and its id and email are stored in the app's persistence. Several
 * tests seed one row per tracker into the app's database, open the screen, and wait for each
 * sync's progress dialog to close before checking the server listing or the restored tables.
 * ShadowDialog is reset before every opening, so the wait watches the dialog of the latest sync.
 */
package com.belvarel.medical.tracker.sync;

import static com.belvarel.medical.HospitalTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.database.DBSQLite;
import com.belvarel.medical.home.HomeActivity;
import com.belvarel.medical.sharedpreferences.SharedPersistence;
import com.belvarel.medical.tracker.mypills.PillsData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.LocalServer;

/** The backup account screen: restore on opening, Sync Now, the auto-sync switch and sign out. */
@RunWith(RobolectricTestRunner.class)
public class SyncActivityTest {

    /**
     * The twelve tables the restore test empties and then expects to find refilled by the opening
     * sync, including the pills and pregnancy tables whose rows point at each other.
     */
    private static final String[] TABLES = {"GLUCOSE_TRACKER", "PRESSURE_TRACKER", "CHOLESTEROL_TRACKER", "WEIGHT_TRACKER",
            "ADD_MIGRAINE", "ADD_MOOD", "MYPILLS_MEDICATION", "MYPILLS_PATIENT", "MYPILLS_REMINDER", "MYPILLS_TRACKER",
            "Pregnancy_Course", "Pregnancy_Progress"};

    /**
     * Server-side id of the account signed up in signIn, used in every listing request.
     */
    private String userId;
    private SharedPersistence persistence;

    @Before
    public void signIn() throws Exception {
        LocalServer.start();
        Constants.SHARED_PERSISTENCE = null;
        // nanoTime gives each test a new account, so the listing starts empty and the exact backup
        // counts asserted below hold.
        String email = "pat" + System.nanoTime() + "@example.org";
        // The signup answer is XML; value pulls the text of its Userid element and fails the test
        // if there is none.
        userId = value(legacy("action", "signup", "email", email, "password", "0a1b", "appid", "test"), "Userid");
        persistence = Constants.getPersistence(RuntimeEnvironment.getApplication());
        persistence.setUserID(userId);
        persistence.setEmailID(email);
        persistence.setTermsAccepted(true);
    }

    @Test
    public void syncNowBacksUpEveryTracker() throws Exception {
        // Seeding before the first opening lets the opening sync back up these rows, which gives
        // each tracker its first of two backups.
        seed();
        SyncActivity activity = open();
        activity.findViewById(R.id.syncNowButton).performClick();
        waitForSync();

        String listing = legacy("action", "listing", "userid", userId, "appid", "test");
        // Eight tracker names, each expected twice in the listing of this account.
        for (String tracker : new String[] {"pregnancy", "pills", "glucose", "pressure", "cholesterol", "weight", "migraine", "mood"}) {
            // Opening the screen backed up once, Sync Now once more.
            assertEquals(tracker, 2, count(listing, "<tracker>" + tracker + "</tracker>"));
        }
        // The pills backup entry must be followed directly by its backup_date element.
        assertTrue(listing.contains("<tracker>pills</tracker><backup_date>"));
        // Pressing Sync Now leaves SYNC_SETTINGS as the stored sync option.
        assertEquals(SharedPersistence.SYNC_SETTINGS, persistence.getSettingSyncOption());
        // The server counts the entries of each tracker's latest backup: one each here.
        assertEquals("8 " + activity.getString(R.string.pressure_recorded_dates),
                ((TextView) activity.findViewById(R.id.entriesText)).getText().toString());
    }

    @Test
    public void openingRestoresEveryTrackerOnAnEmptyDatabase() throws Exception {
        seed();
        open().findViewById(R.id.syncNowButton).performClick();
        waitForSync();
        // Dose rows are captured as text, ordered by TRACKER_ID, so ids, times and taken flags are
        // compared exactly after the restore.
        String doses = rows("SELECT REMINDER_ID, REMINDER_TIME, REMINDER_DATE, IS_TAKEN FROM MYPILLS_TRACKER ORDER BY TRACKER_ID");

        // A fresh install of the same account.
        for (String table : TABLES) {
            // Wiping every tracker table leaves the local data empty while the server still holds
            // the backup.
            db().execSQL("DELETE FROM " + table);
        }
        // This second opening runs the restore into the empty tables.
        open();

        for (String table : TABLES) {
            assertTrue(table, PillsData.count("SELECT COUNT(*) FROM " + table) > 0);
        }
        // The reminder must still join to the restored medication and patient rows, so the
        // restored ids have to line up across the three pills tables.
        assertEquals(1, PillsData.count("SELECT COUNT(*) FROM MYPILLS_REMINDER R, MYPILLS_MEDICATION M, MYPILLS_PATIENT P"
                + " WHERE R.MEDICATION_ID=M.MEDICATION_ID AND R.PATIENT_ID=P.PATIENT_ID AND M.NAME='Aspirin'"));
        assertEquals(doses, rows("SELECT REMINDER_ID, REMINDER_TIME, REMINDER_DATE, IS_TAKEN FROM MYPILLS_TRACKER ORDER BY TRACKER_ID"));
        // MYPILLS_TRACKER_TEMP must be left with no rows once the restore ends.
        assertEquals(0, PillsData.count("SELECT COUNT(*) FROM MYPILLS_TRACKER_TEMP"));
        // The progress row must point at the restored course by COURSE_ID.
        assertEquals(1, PillsData.count("SELECT COUNT(*) FROM Pregnancy_Progress G, Pregnancy_Course C"
                + " WHERE G.COURSE_ID=C.COURSE_ID AND C.BABY_NAME='Robin' AND G.COMMENT='Kicking'"));
        assertEquals(1, PillsData.count("SELECT COUNT(*) FROM ADD_MOOD WHERE JOURNAL='Calm day'"));
        assertEquals(1, PillsData.count("SELECT COUNT(*) FROM GLUCOSE_TRACKER WHERE GLUCOSE=96 AND COMMENTS='After lunch'"));
    }

    @Test
    public void thePreviousPregnancyReplacesTheStoredOneWhenChosen() throws Exception {
        seed();
        open().findViewById(R.id.syncNowButton).performClick();
        waitForSync();
        // Local pregnancy data now differs from the backup: no progress rows, and the baby
        // renamed.
        db().execSQL("DELETE FROM Pregnancy_Progress");
        db().execSQL("UPDATE Pregnancy_Course SET BABY_NAME='Sky'");

        ShadowDialog.reset();
        SyncActivity activity = Robolectric.buildActivity(SyncActivity.class).setup().get();
        // Waits until the progress dialog has been replaced by the choice dialog; the negative
        // button on the next line picks the backed-up pregnancy.
        waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitForSync();

        // The backed-up course and its progress row come back and the local rename is gone.
        assertEquals(1, PillsData.count("SELECT COUNT(*) FROM Pregnancy_Course WHERE BABY_NAME='Robin'"));
        assertEquals(0, PillsData.count("SELECT COUNT(*) FROM Pregnancy_Course WHERE BABY_NAME='Sky'"));
        assertEquals(1, PillsData.count("SELECT COUNT(*) FROM Pregnancy_Progress"));
        // Choosing the backup keeps the screen open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theAutoSyncSwitchLetsTheAppSyncByItself() throws Exception {
        ToggleButton toggle = (ToggleButton) open().findViewById(R.id.autoSyncToggleButton);
        // Baseline count of backups, taken after the opening sync.
        int backups = count(legacy("action", "listing", "userid", userId, "appid", "test"), "<backup_info>");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();

        // With auto sync still off, a new intent to the home screen must add no backup within half
        // a second.
        home.newIntent(new Intent());
        Thread.sleep(500);
        assertEquals(backups, count(legacy("action", "listing", "userid", userId, "appid", "test"), "<backup_info>"));

        // Clicking the toggle turns auto sync on in the persistence, as asserted next.
        toggle.performClick();
        assertTrue(persistence.getAutoSync());
        home.newIntent(new Intent());
        // With auto sync on, the same intent must bring eight new backup_info entries.
        waitFor(() -> count(legacy("action", "listing", "userid", userId, "appid", "test"), "<backup_info>") == backups + 8);
    }

    @Test
    public void aSyncThatFailsShowsNoBackupDate() throws Exception {
        // An id the server does not know makes the opening sync fail, so the last sync text stays
        // at R.string.none.
        persistence.setUserID("no-such-user-" + userId);
        SyncActivity activity = open();
        assertEquals(activity.getString(R.string.none), ((TextView) activity.findViewById(R.id.lastSyncText)).getText().toString());
    }

    @Test
    public void signOutClearsTheAccount() throws Exception {
        SyncActivity activity = open();
        ((ToggleButton) activity.findViewById(R.id.autoSyncToggleButton)).performClick();
        activity.findViewById(R.id.signOutButton).performClick();

        assertTrue(activity.isFinishing());
        // Signing out ends the screen with result 500 and blanks the stored user id and email to
        // empty strings.
        assertEquals(500, shadowOf(activity).getResultCode());
        assertEquals("", persistence.getUserID());
        assertEquals("", persistence.getEmailID());
        assertFalse(persistence.getAutoSync());
    }

    /** Opens the screen as the profile does and waits for its opening sync (a restore) to end. */
    private SyncActivity open() throws Exception {
        // Clears earlier dialogs so waitForSync finds the progress dialog of this opening, not one
        // left from an earlier opening in the same test.
        ShadowDialog.reset();
        SyncActivity activity = Robolectric.buildActivity(SyncActivity.class).setup().get();
        waitForSync();
        // The screen shows the email stored in the persistence.
        assertEquals(persistence.getEmailID(), ((TextView) activity.findViewById(R.id.emailText)).getText().toString());
        return activity;
    }

    private void waitForSync() throws Exception {
        // Running the main looper's pending tasks lets the screen show its progress dialog before
        // it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is the one the sync has just shown; polling then waits for it to
        // close.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
    }

    private static SQLiteDatabase db() {
        // The same database the app reads and writes, so seeded rows are what the screen backs up.
        return DBSQLite.getMyDatabase();
    }

    /** One entry of every tracker. */
    private static void seed() {
        insert("GLUCOSE_TRACKER", "DATE", "2024-03-01 12:30:00", "GLUCOSE", 96, "COMMENTS", "After lunch");
        insert("PRESSURE_TRACKER", "DATE", "2024-03-01 08:00:00", "SYSTOLIC", 121, "DIASTOLIC", 79, "PULSE", 64, "COMMENTS", "");
        insert("CHOLESTEROL_TRACKER", "DATE", "2024-03-02 09:00:00", "TOTAL", 190, "LDL", 110, "HDL", 55, "TRI", 120, "COMMENTS", "");
        insert("WEIGHT_TRACKER", "DATE", "2024-03-03 07:00:00", "WEIGHT", 72.5, "COMMENT", "");
        insert("ADD_MIGRAINE", "DATE", "2024-03-04 18:00:00", "MAP_LAT", 40.7, "MAP_LONG", -74.0, "STRESS_LEVEL", 3,
                "PAIN_LEVEL", 4, "PAIN_LOCATION", "Forehead", "DURATION", "2", "SYMPTOMS", "Nausea", "TRIGGERS", "Stress");
        insert("ADD_MOOD", "DATE", "2024-03-05 21:00:00", "MAP_LAT", 40.7, "MAP_LONG", -74.0, "DEPRESSION_LEVEL", 1,
                "ANXIETY_LEVEL", 2, "HOURS_OF_SLEEP", 7, "ENERGY_LEVEL", 3, "EXERCISE_MINUTES", 30, "JOURNAL", "Calm day",
                "SYMPTOMS", "", "TRIGGERS", "");
        // The reminder links the Aspirin medication and the Me patient, which the restore test
        // later joins on.
        int reminder = PillsData.reminder(PillsData.medication("Aspirin"), PillsData.patient("Me"), "9:00 AM");
        PillsData.dose(reminder, -1, 9, true);
        PillsData.dose(reminder, 1, 9, false);
        // insert returns the new row id, which becomes the progress row's COURSE_ID below.
        long course = insert("Pregnancy_Course", "BABY_NAME", "Robin", "GENDER", 1, "TYPE", 0, "SELECTED_DATE", "2024-01-10 00:00:00");
        insert("Pregnancy_Progress", "COURSE_ID", course, "DATE", "2024-03-01", "WEIGHT", "61", "COMMENT", "Kicking", "SHORT_DESC", "Week 12");
    }

    /**
     * Takes column and value pairs and stores every value as text; insert("T", "A", 1, "B", "x")
     * puts A="1" and B="x". Returns the new row id, or -1 if the insert fails.
     */
    private static long insert(String table, Object... columnValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnValues.length; i += 2) {
            values.put((String) columnValues[i], String.valueOf(columnValues[i + 1]));
        }
        return db().insert(table, null, values);
    }

    /**
     * Each row becomes its column values, each followed by '|', then a newline; a null column is
     * written as "null".
     */
    private static String rows(String sql) {
        StringBuilder text = new StringBuilder();
        android.database.Cursor cursor = db().rawQuery(sql, null);
        while (cursor.moveToNext()) {
            for (int i = 0; i < cursor.getColumnCount(); i++) text.append(cursor.getString(i)).append('|');
            text.append('\n');
        }
        cursor.close();
        return text.toString();
    }

    /**
     * Counts occurrences, overlapping ones too, because the search resumes one past each match:
     * "aaa" holds "aa" twice.
     */
    private static int count(String text, String part) {
        int n = 0;
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) n++;
        return n;
    }

    /**
     * Takes the first element of that name whose text has no '<', and fails the test with the
     * whole answer as message when there is none.
     */
    private static String value(String xml, String element) {
        Matcher m = Pattern.compile("<" + element + ">([^<]*)</" + element + ">").matcher(xml);
        assertTrue(xml, m.find());
        return m.group(1);
    }

    /** A form POST to the legacy sync endpoint, as the app makes them. */
    private static String legacy(String... nameValues) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < nameValues.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(nameValues[i]).append('=')
                        .append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(LocalServer.BASE + "/legacy/sync").openConnection();
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
