/*
 * Covers the registration activity, whose fragment in the registration frame switches between a
 * login form and a details form. login builds the activity, fills in the e-mail and a fixed
 * password, and presses the given button. signUp continues through the details form and waits for
 * the activity to finish, and pickBirthDate opens and confirms the date picker. Some tests then
 * blank parts of local persistence to look like a fresh install and sign in again. They check that
 * the name, date and gender come back from the server, including a name that contains an
 * ampersand. Other cases cover a signed-in user with no name and an e-mail that is already taken.
 */
package com.belvarel.medical.home;

import static com.belvarel.medical.HospitalTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.sharedpreferences.SharedPersistence;
import com.belvarel.medical.tracker.sync.SyncActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.LocalServer;

/**
 * The trackers' backup account on the legacy sync endpoint: a new account (e-mail, password,
 * name, birth date, gender), then signing in with it on a fresh install; a signed-in user without a
 * name fills in the profile.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest {

    @Before
    public void setUp() {
        LocalServer.start();
        Constants.SHARED_PERSISTENCE = null;
    }

    private static Fragment shown(RegistrationActivity activity) {
        // The activity swaps fragments in this frame, so this returns whichever form is current.
        return activity.getFragmentManager().findFragmentById(R.id.registration_frame);
    }

    private static RegistrationActivity login(String email, int button) throws InterruptedException {
        RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        View form = shown(activity).getView();
        ((TextView) form.findViewById(R.id.email)).setText(email);
        ((TextView) form.findViewById(R.id.password)).setText("s3cret!");
        // Returns without waiting; each caller waits for whatever the pressed button leads to.
        form.findViewById(button).performClick();
        return activity;
    }

    /** Taps the birth-date field and sets the date in the picker it opens (month from 0). */
    private static void pickBirthDate(View details, int year, int month, int day) {
        long now = SystemClock.uptimeMillis();
        // The field opens its picker on touch-down, so a synthetic ACTION_DOWN is sent instead of
        // a click.
        details.findViewById(R.id.dobText).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The dialog appears through posted work, so the looper runs before getLatestDialog is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the looper again so the date-set callback has updated the form before the caller
        // continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs up a new account with the name, born 12 May 1980, female, and waits for the screen to close. */
    private static RegistrationActivity signUp(String email, String name) throws Exception {
        RegistrationActivity activity = login(email, R.id.signupButton);
        // After the sign-up button, the activity moves on to the details form; wait until that
        // fragment is in the frame.
        waitFor(() -> shown(activity) instanceof EditUserDetailFragment);
        View details = shown(activity).getView();
        ((TextView) details.findViewById(R.id.editText)).setText(name);
        // Month 4 is May, since the picker counts months from 0.
        pickBirthDate(details, 1980, 4, 12);
        details.findViewById(R.id.radio_female).performClick();
        details.findViewById(R.id.button).performClick();
        waitFor(activity::isFinishing);
        return activity;
    }

    @Test
    public void newAccountThenSignIn() throws Exception {
        String email = "kim" + System.nanoTime() + "@example.org";
        RegistrationActivity activity = signUp(email, "Kim");
        assertTrue(Constants.getPersistence(activity).getUserID().length() > 0);
        SyncActivity sync = Robolectric.buildActivity(SyncActivity.class).setup().get();
        assertEquals(email, ((TextView) sync.findViewById(R.id.emailText)).getText().toString());

        // A fresh install signs in with the same account and gets the profile from the server.
        Constants.getPersistence(activity).setUserID("");
        Constants.getPersistence(activity).setFirstName("");
        Constants.getPersistence(activity).setDOBString("");
        Constants.getPersistence(activity).setGenderString("");
        RegistrationActivity again = login(email, R.id.signinButton);
        waitFor(again::isFinishing);
        SharedPersistence persistence = Constants.getPersistence(again);
        assertEquals("Kim", persistence.getFirstName());
        // The picker's month index 4 comes back as month 05 in the local year-month-day string.
        assertEquals("1980-05-12", persistence.getDOBString());
        assertEquals("F", persistence.getGenderString());
    }

    @Test
    public void aNameWithAnAmpersandComesBackWholeOnSignIn() throws Exception {
        String email = "ann" + System.nanoTime() + "@example.org";
        RegistrationActivity activity = signUp(email, "Ann & Bo");

        // The reply escapes the name as "Ann &amp; Bo", which the parser hands over in three pieces.
        Constants.getPersistence(activity).setUserID("");
        Constants.getPersistence(activity).setFirstName("");
        // Only the id and name are cleared here; the assertion needs the whole name, not just the
        // last of the three pieces.
        RegistrationActivity again = login(email, R.id.signinButton);
        waitFor(again::isFinishing);
        assertEquals("Ann & Bo", Constants.getPersistence(again).getFirstName());
    }

    @Test
    public void signedInUserWithoutANameEditsTheProfile() throws Exception {
        // An empty name leaves the user signed in but unregistered, so the activity built next
        // opens straight on the details form.
        String userId = Accounts.signIn(RuntimeEnvironment.getApplication(), "lee" + System.nanoTime() + "@example.org", "");
        RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        View details = shown(activity).getView();
        ((TextView) details.findViewById(R.id.editText)).setText("Lee");
        // Month index 0 is January; the server stores the date as day, abbreviated month, year.
        pickBirthDate(details, 1975, 0, 2);
        details.findViewById(R.id.radio_male).performClick();
        details.findViewById(R.id.button).performClick();
        waitFor(activity::isFinishing);
        JsonObject profile = JsonParser.parseString(Accounts.user(userId, "profile")).getAsJsonObject();
        assertEquals("Lee", profile.get("first_name").getAsString());
        assertEquals("2-Jan-1975", profile.get("dob").getAsString());
        assertEquals("M", profile.get("gender").getAsString());

        // With a name stored the user is registered, so registration closes at once.
        assertTrue(Robolectric.buildActivity(RegistrationActivity.class).create().get().isFinishing());
    }

    @Test
    public void takenEmailIsRefused() throws Exception {
        String email = "jo" + System.nanoTime() + "@example.org";
        Accounts.signIn(RuntimeEnvironment.getApplication(), email, "Jo");
        // Clearing only the local id leaves the account on the server, so the sign-up below meets
        // an e-mail that is already registered.
        Constants.getPersistence(RuntimeEnvironment.getApplication()).setUserID("");
        RegistrationActivity activity = login(email, R.id.signupButton);
        TextView status = (TextView) shown(activity).getView().findViewById(R.id.statusText);
        // The status text is filled only when the server's refusal arrives, so the test polls for
        // it.
        waitFor(() -> status.getText().length() > 0);
        assertEquals(activity.getString(R.string.email_already_registered), status.getText().toString());
    }
}
