/*
 * Opens the physician detail screen for a given id against the local server. It checks the
 * practice blocks, their dial and map actions, and the add-to-contacts menu item. open builds the
 * screen with the id extra and waits until the name is filled in, which both tests take as the
 * sign that the record has loaded.
 */
package com.belvarel.medical.physician;

import static com.belvarel.medical.HospitalTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProviderOperation;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvarel.medical.Constants;
import com.belvarel.medical.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class PhysicianInfoActivityTest {

    @Before
    public void startServer() {
        LocalServer.start();
    }

    private static PhysicianInfoActivity open(String id) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhysicianInfoActivity.class)
                .putExtra(Constants.BUNDLE_SELECTION_ID, id);
        final PhysicianInfoActivity activity = Robolectric.buildActivity(PhysicianInfoActivity.class, intent).setup().get();
        final TextView name = (TextView) activity.findViewById(R.id.physiciansName);
        waitFor(() -> name.getText().length() > 0);
        return activity;
    }

    @Test
    public void showsThePhysicianWithOneBlockPerPracticeAndDialsAPractice() throws Exception {
        PhysicianInfoActivity activity = open("103");
        assertEquals("Carmen Delgado", ((TextView) activity.findViewById(R.id.physiciansName)).getText().toString());
        ViewGroup info = (ViewGroup) activity.findViewById(R.id.physiciansInfoLayout);
        // The practice blocks are the last two children of the info layout, with the pediatric
        // practice before the family practice.
        View kids = info.getChildAt(info.getChildCount() - 2);
        View family = info.getChildAt(info.getChildCount() - 1);
        assertEquals("Riverside Pediatrics", ((TextView) kids.findViewById(R.id.name)).getText().toString());
        assertEquals("Maple Falls Family Practice", ((TextView) family.findViewById(R.id.name)).getText().toString());

        family.findViewById(R.id.telephone).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Non-digits are stripped before comparing, so the check holds whatever formatting the
        // tel: URI uses.
        assertTrue(dial.getData().toString(), dial.getData().toString().replaceAll("\\D", "").endsWith("9735550120"));

        kids.findViewById(R.id.street_address).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The map URI is decoded before the street is searched for, since its spaces may be
        // encoded.
        assertTrue(map.getData().toString(), Uri.decode(map.getData().toString()).contains("7 Willow Court"));
    }

    @Test
    public void addsThePhysicianToTheContacts() throws Exception {
        // Physician 101 is used here; the menu item must record more than one contacts operation
        // and show the contact_added toast.
        PhysicianInfoActivity activity = open("101");
        shadowOf(activity).clickMenuItem(R.id.menu_add_to_contacts);
        List<ContentProviderOperation> operations = shadowOf(activity.getContentResolver())
                .getContentProviderOperations(ContactsContract.AUTHORITY);
        assertTrue(operations.size() > 1);
        assertEquals(activity.getString(R.string.contact_added), ShadowToast.getTextOfLatestToast());
    }
}
