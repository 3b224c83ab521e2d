/*
 * Tests the services directory, both as a stand-alone activity and as a fragment opened from the
 * home drawer. Each test waits for the list adapter, flattens it into strings with rows, and
 * compares the letter headers and entries. It then types into the action bar search view, checks
 * the filtered list, taps the first match and checks the dial intent. The activity test also
 * clears the search and expects the full list back.
 */
package com.belvarel.medical.contactus;

import static com.belvarel.medical.HospitalTestSupport.openFromDrawer;
import static com.belvarel.medical.HospitalTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.SearchView;

import com.belvarel.medical.HospitalTestSupport;
import com.belvarel.medical.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class DirectoryActivityTest {

    @Before
    public void startServer() {
        LocalServer.start();
    }

    /**
     * Entries that are PhoneDirectory objects appear as their text, and any other item, such as a
     * letter header, appears in brackets. One list can then hold both, for example "[A]" followed
     * by "Admitting".
     */
    private static List<String> rows(ListAdapter adapter) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            rows.add(item instanceof PhoneDirectory ? item.toString() : "[" + item + "]");
        }
        return rows;
    }

    @Test
    public void listsServicesByLetterSearchesAndDials() throws Exception {
        final DirectoryActivity activity = Robolectric.buildActivity(DirectoryActivity.class).setup().get();
        waitFor(() -> activity.getListAdapter() != null);
        List<String> rows = rows(activity.getListAdapter());
        // The 16 rows count letter headers and entries together.
        assertEquals(16, rows.size());
        assertEquals(Arrays.asList("[A]", "Admitting", "[B]", "Billing Questions", "[E]", "Emergency Department", "[L]",
                "Laboratory", "[M]"), rows.subList(0, 9));

        SearchView search = (SearchView) HospitalTestSupport.optionsMenu(activity).findItem(R.id.menu_search).getActionView();
        // "RAT" matches "Laboratory" only if matching ignores case; the result list starts with a
        // search-result header.
        search.setQuery("RAT", false);
        assertEquals(Arrays.asList("[" + activity.getString(R.string.search_result) + "]", "Laboratory"),
                rows(activity.getListAdapter()));

        // Position 1 is the first match after the search-result header, and tapping it should
        // start a dial intent for that entry's number.
        activity.getListView().performItemClick(null, 1, 1);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9735550304", dial.getData().toString());

        // An empty query restores all 16 rows.
        search.setQuery("", false);
        assertEquals(16, activity.getListAdapter().getCount());
    }

    @Test
    public void theDrawersHospitalDirectoryListsSearchesAndDialsThatHospitalsServices() throws Exception {
        // openFromDrawer opens the named fragment class from the home drawer and returns it; here
        // it is the AhOverlook subclass.
        final DirectoryFragment fragment = (DirectoryFragment) openFromDrawer(DirectoryFragment.AhOverlook.class.getName());
        waitFor(() -> fragment.getListAdapter() != null);
        assertEquals(Arrays.asList("[C]", "Cancer Center", "Cardiac Rehabilitation", "[M]", "Main Number", "[S]", "Sleep Center"),
                rows(fragment.getListAdapter()));
        // The fragment sets its title on the host activity's action bar.
        assertEquals("OMC Services Directory", fragment.getActivity().getActionBar().getTitle().toString());

        // The fragment's own search box, in the home screen's action bar, and a tap that dials.
        SearchView search = (SearchView) HospitalTestSupport.optionsMenu(fragment.getActivity()).findItem(R.id.menu_search).getActionView();
        // Lowercase "sleep" matches "Sleep Center", again ignoring case.
        search.setQuery("sleep", false);
        assertEquals(Arrays.asList("[" + fragment.getString(R.string.search_result) + "]", "Sleep Center"),
                rows(fragment.getListAdapter()));
        // As in the activity test, position 1 is the first match below the header.
        fragment.getListView().performItemClick(null, 1, 1);
        Intent dial = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9735550503", dial.getData().toString());
    }
}
