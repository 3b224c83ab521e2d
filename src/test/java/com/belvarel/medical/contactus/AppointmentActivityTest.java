/*
 * Tests the appointment request screen against the local server, which is started before each
 * test. The test builds the activity and dismisses the dialog it shows on start. It then waits for
 * the hospital spinner to fill, selects one hospital and checks that hospital's physicians. It
 * submits the form once without a time to get the missing-field toast, then again with a time, and
 * checks the success dialog and the record the server stored. The tap and type helpers put input
 * straight into the activity's views.
 */
package com.belvarel.medical.contactus;

import static com.belvarel.medical.HospitalTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Spinner;

import com.belvarel.medical.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class AppointmentActivityTest {

    @Before
    public void startServer() {
        // Runs before each test so the screen's requests reach a server whose stored appointments
        // the test can read back.
        LocalServer.start();
    }

    private static void tap(AppointmentActivity activity, int id) {
        long now = SystemClock.uptimeMillis();
        // Only an ACTION_DOWN event at (1,1) is dispatched, with no up event, so this reaches the
        // view's touch handling and does not by itself fire a standard click listener.
        activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    private static void type(AppointmentActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void choosingAHospitalFillsItsPhysiciansAndTheRequestIsSent() throws Exception {
        final AppointmentActivity activity = Robolectric.buildActivity(AppointmentActivity.class).setup().get();
        // Dismissing the start-up dialog first means the wait below only passes once a new dialog,
        // the submit result, is showing.
        ShadowDialog.getLatestDialog().dismiss();
        final Spinner hospitals = (Spinner) activity.findViewById(R.id.spinnerHospital);
        final Spinner physicians = (Spinner) activity.findViewById(R.id.spinnerPhysician);
        final Spinner specialties = (Spinner) activity.findViewById(R.id.spinnerSpecialty);
        // Waits until the adapter exists and holds more than one item, which the hospital search
        // below relies on.
        waitFor(() -> hospitals.getAdapter() != null && hospitals.getAdapter().getCount() > 1);
        // heart stays -1 if no item matches, and if the name appears twice the last match wins.
        int heart = -1;
        for (int i = 0; i < hospitals.getCount(); i++) {
            if ("Belvarel Heart Center".equals(hospitals.getItemAtPosition(i).toString())) heart = i;
        }
        hospitals.setSelection(heart);
        // Physicians and specialties load only after a hospital is chosen, so the test waits until
        // exactly two physicians are listed.
        waitFor(() -> physicians.getCount() == 2 && specialties.getCount() > 0);
        assertEquals(new HashSet<String>(Arrays.asList("Dr. Alice Hartwell", "Dr. Grace Whitmore")), new HashSet<String>(Arrays.asList(
                physicians.getItemAtPosition(0).toString(), physicians.getItemAtPosition(1).toString())));

        // The count taken before submitting lets the check below prove that exactly one
        // appointment was added.
        int beforeCount = LocalServer.appointments().size();
        type(activity, R.id.editName, "Pat Doe");
        type(activity, R.id.editAddress, "1 Elm St");
        type(activity, R.id.editDate, "March 3, 2027");
        type(activity, R.id.editEmail, "pat@example.org");
        type(activity, R.id.editPhone, "9735550199");
        // The time field is still empty, so the toast must be the "please provide" text with the
        // time hint filled into its placeholder.
        tap(activity, R.id.button);
        assertEquals(String.format(activity.getString(R.string.please_provide_your_placeholder),
                activity.getString(R.string.appointment_time_hint)), ShadowToast.getTextOfLatestToast());

        type(activity, R.id.editTime, "10:30 AM");
        tap(activity, R.id.button);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.appointment_submit_success),
                shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertEquals(beforeCount + 1, LocalServer.appointments().size());
        // The newest appointment is the last entry in the server's list.
        Map<String, String> sent = LocalServer.appointments().get(LocalServer.appointments().size() - 1);
        // The server stores the typed name under the "service" key.
        assertEquals("Pat Doe", sent.get("service"));
        assertEquals("Belvarel Heart Center", sent.get("hospital"));
        assertEquals(physicians.getSelectedItem().toString(), sent.get("physician"));
        // String.valueOf turns a null selection into "null" instead of throwing.
        assertEquals(String.valueOf(specialties.getSelectedItem()), sent.get("specialty"));
    }
}
