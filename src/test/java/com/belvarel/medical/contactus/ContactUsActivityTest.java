/*
 * Tests the contact screen with the local server running. It waits for the list adapter, then
 * checks the two header views and the first office row's name and address. It then uses the
 * options menu: the question item must start a mail intent to the feedback address, and the
 * website item must open an http address.
 */
package com.belvarel.medical.contactus;

import static com.belvarel.medical.HospitalTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvarel.medical.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class ContactUsActivityTest {

    @Before
    public void startServer() {
        LocalServer.start();
    }

    @Test
    public void showsTheDescriptionAndOfficesAndMailsAQuestion() throws Exception {
        final ContactUsActivity activity = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        final ListView list = activity.getListView();
        waitFor(() -> activity.getListAdapter() != null);
        // With two header views, adapter position 2 is the first office row.
        assertEquals(2, list.getHeaderViewsCount());
        View office = list.getAdapter().getView(2, null, list);
        assertEquals("Main Campus", ((TextView) office.findViewById(R.id.officeText)).getText().toString());
        // The address text is trimmed, so surrounding whitespace or blank lines in the layout do
        // not matter.
        assertEquals("100 Riverside Drive\nMaple Falls, NJ 07999",
                ((TextView) office.findViewById(R.id.addressText)).getText().toString().trim());

        shadowOf(activity).clickMenuItem(R.id.menu_item_question);
        // The started intent carries the mail intent inside its EXTRA_INTENT extra, as a chooser
        // does, so the test unwraps it.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("feedback@belvarel-general.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        shadowOf(activity).clickMenuItem(R.id.menu_item_website);
        // Only the scheme prefix is checked, which covers both http and https addresses.
        assertTrue(shadowOf(activity).getNextStartedActivity().getData().toString().startsWith("http"));
    }
}
