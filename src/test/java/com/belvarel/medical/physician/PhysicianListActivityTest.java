/*
 * Tests the physician directory as its own activity, as the hospital-affiliated variant, and as a
 * fragment in the home drawer. The lists put section header rows between physicians. lastNames
 * turns each physician into its last name and any other item into its string in brackets, so a
 * header for D reads as [D]. Searching and filtering show up as a different adapter. The tests
 * therefore keep the previous one and wait for getListAdapter to return another object.
 */
package com.belvarel.medical.physician;

import static com.belvarel.medical.HospitalTestSupport.openFromDrawer;
import static com.belvarel.medical.HospitalTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.SearchView;

import com.belvarel.medical.Constants;
import com.belvarel.medical.HospitalTestSupport;
import com.belvarel.medical.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class PhysicianListActivityTest {

    @Before
    public void startServer() {
        LocalServer.start();
    }

    private static List<String> lastNames(ListAdapter adapter) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Any item that is not a PhysicianSummary is written as its string value in brackets,
            // so headers appear in the expected lists.
            names.add(item instanceof PhysicianSummary ? ((PhysicianSummary) item).last_name : "[" + item + "]");
        }
        return names;
    }

    @Test
    public void listsPhysiciansBySectionSearchesAndOpensOne() throws Exception {
        final PhysicianListActivity activity = Robolectric.buildActivity(PhysicianListActivity.class).setup().get();
        waitFor(() -> activity.getListAdapter() != null);
        final ListAdapter all = activity.getListAdapter();
        // Eight physicians, each under its own initial header, give sixteen rows.
        assertEquals(Arrays.asList("[A]", "Ashby", "[D]", "Delgado", "[H]", "Hartwell", "[L]", "Lindqvist",
                "[N]", "Nasser", "[O]", "Okafor", "[T]", "Tran", "[W]", "Whitmore"), lastNames(all));

        SearchView search = (SearchView) HospitalTestSupport.optionsMenu(activity).findItem(R.id.menu_search).getActionView();
        // The query is not submitted; the filtered adapter still has to replace the full one.
        search.setQuery("Cardiology", false);
        waitFor(() -> activity.getListAdapter() != all);
        assertEquals(Arrays.asList("[H]", "Hartwell", "[W]", "Whitmore"), lastNames(activity.getListAdapter()));

        // Position 1 is the first physician row after the [H] header, Hartwell, whose expected id
        // is 101.
        activity.getListView().performItemClick(null, 1, 1);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhysicianInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("101", detail.getStringExtra(Constants.BUNDLE_SELECTION_ID));
    }

    @Test
    public void specialtyFilterShowsThePhysiciansOfThePickedSpecialty() throws Exception {
        final PhysicianListActivity activity = Robolectric.buildActivity(PhysicianListActivity.class).setup().get();
        // Both the adapter and the specialty list must be ready before the filter dialog is used.
        waitFor(() -> activity.getListAdapter() != null && activity.getSpecialityString().length > 0);
        final ListAdapter all = activity.getListAdapter();
        List<String> specialties = Arrays.asList(activity.getSpecialityString());
        assertTrue(specialties.contains("Pediatrics") && specialties.contains("Sports Medicine"));

        shadowOf(activity).clickMenuItem(R.id.menu_item_filter);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Clicking the item alone applies the filter; no dialog button is pressed, unlike the
        // locations filter.
        dialog.clickOnItem(specialties.indexOf("Sports Medicine"));
        waitFor(() -> activity.getListAdapter() != all);
        assertEquals(Arrays.asList("[A]", "Ashby"), lastNames(activity.getListAdapter()));
    }

    @Test
    public void hospitalAffiliatedProvidersComeFromTheirOwnEndpoint() throws Exception {
        // The nested AhEmployee activity lists a different set of three providers.
        final PhysicianListActivity activity = Robolectric.buildActivity(PhysicianListActivity.AhEmployee.class).setup().get();
        waitFor(() -> activity.getListAdapter() != null);
        assertEquals(Arrays.asList("[C]", "Castell", "[H]", "Holloway", "[R]", "Raman"), lastNames(activity.getListAdapter()));
    }

    @Test
    public void theDrawersPhysicianDirectorySearchesFiltersAndOpensOne() throws Exception {
        final PhysicianListFragment fragment = (PhysicianListFragment) openFromDrawer(PhysicianListFragment.class.getName());
        waitFor(() -> fragment.getListAdapter() != null && fragment.getSpecialityString().length > 0);
        final ListAdapter all = fragment.getListAdapter();
        // Sixteen rows matches the activity's eight physicians with their headers.
        assertEquals(16, all.getCount());

        // The fragment's own search box and specialty filter, in the home screen's action bar.
        Activity home = fragment.getActivity();
        SearchView search = (SearchView) HospitalTestSupport.optionsMenu(home).findItem(R.id.menu_search).getActionView();
        search.setQuery("Cardiology", false);
        waitFor(() -> fragment.getListAdapter() != all);
        assertEquals(Arrays.asList("[H]", "Hartwell", "[W]", "Whitmore"), lastNames(fragment.getListAdapter()));
        final ListAdapter searched = fragment.getListAdapter();
        // The filter is applied after the Cardiology search, and the expected single Ashby row
        // shows the specialty pick replaces those matches rather than narrowing them.
        shadowOf(home).clickMenuItem(R.id.menu_item_filter);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog())
                .clickOnItem(Arrays.asList(fragment.getSpecialityString()).indexOf("Sports Medicine"));
        waitFor(() -> fragment.getListAdapter() != searched);
        assertEquals(Arrays.asList("[A]", "Ashby"), lastNames(fragment.getListAdapter()));

        // Position 1 is the only physician row after its header, and its id is expected to be 108.
        fragment.getListView().performItemClick(null, 1, 1);
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(PhysicianInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("108", detail.getStringExtra(Constants.BUNDLE_SELECTION_ID));
    }
}
