/*
 * Checks that both branch detail screens, with a map and without one, build the same rows and
 * actions from the extras that a branch row passes in. branch builds the intent for either screen.
 * checkDetail runs the shared assertions: three rows, dialing from the first row, directions to
 * the branch's coordinates, and a contact insert.
 */
package com.belvarel.medical.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.ViewGroup;

import com.belvarel.medical.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationInfoActivityTest {

    /** The extras a branch row of the locations list hands on. */
    private static Intent branch(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("LATITUDE", 40.9)
                .putExtra("LONGITUDE", -74.3)
                .putExtra("HOSPITAL_NAME", "Belvarel Heart Center")
                .putExtra("HOSPITAL_TYPE", "Cardiology")
                .putExtra("HOSPITAL_PHONE", "973-555-0110")
                .putExtra("HOSPITAL_WEB", "http://127.0.0.1:8089/pages/locations/1")
                .putExtra("HOSPITAL_ADDRESS", "100 Riverside Drive Maple Falls, NJ 07999");
    }

    private static void checkDetail(Activity activity) {
        ViewGroup rows = (ViewGroup) activity.findViewById(R.id.locationInfoLayout);
        assertEquals(3, rows.getChildCount());
        rows.getChildAt(0).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Only the digits of HOSPITAL_PHONE reach the tel: URI, so the dashes in the extra are
        // dropped.
        assertEquals("tel:9735550110", dial.getData().toString());

        shadowOf(activity).clickMenuItem(R.id.menu_directions_to_here);
        Intent directions = shadowOf(activity).getNextStartedActivity();
        // The directions URI must end with the destination pair taken from the LATITUDE and
        // LONGITUDE extras, 40.9 and -74.3; the message argument shows the whole URI if the check
        // fails.
        assertTrue(directions.getData().toString(), directions.getData().toString().endsWith("&daddr=40.9,-74.3"));

        shadowOf(activity).clickMenuItem(R.id.menu_add_contact);
        // More than one operation recorded against the contacts authority is taken as proof that
        // the contact was added.
        assertTrue(shadowOf(activity.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY).size() > 1);
    }

    @Test
    public void detailWithMapDialsGivesDirectionsAndAddsTheContact() {
        LocationInfoActivity activity = Robolectric.buildActivity(LocationInfoActivity.class,
                branch(LocationInfoActivity.class)).setup().get();
        // The map screen must hold a LocationInfoMapFragment in map_frame before the shared checks
        // run.
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.map_frame) instanceof LocationInfoMapFragment);
        checkDetail(activity);
    }

    @Test
    public void detailWithoutMapDoesTheSame() {
        checkDetail(Robolectric.buildActivity(LocationInfoNoMapActivity.class, branch(LocationInfoNoMapActivity.class)).setup().get());
    }
}
