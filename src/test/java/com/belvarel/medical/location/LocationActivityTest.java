/*
 * Checks the branch locations screen against the local server, both as its own activity and as a
 * fragment opened from the home drawer. Each row shows a branch name and its distance from the
 * simulated location. A search dialog and a specialty picker narrow the list, and clicking a row
 * starts a detail screen that differs depending on whether the map is shown or hidden. The names
 * helper reads BranchLocation items and skips null entries, so every count refers to branches
 * only. The last test supplies an address right after creation, to check that the ordering uses it
 * even though it arrives before the branches.
 */
package com.belvarel.medical.location;

import static com.belvarel.medical.HospitalTestSupport.openFromDrawer;
import static com.belvarel.medical.HospitalTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvarel.medical.HospitalTestSupport;
import com.belvarel.medical.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {

    @Before
    public void startServer() {
        LocalServer.start();
    }

    /**
     * Collects branch names in list order; positions holding a null item are skipped, so only
     * BranchLocation entries are cast and counted.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item != null) {
                names.add(((BranchLocation) item).name);
            }
        }
        return names;
    }

    @Test
    public void listsBranchesWithTheirDistanceSearchesThemAndOpensOne() throws Exception {
        // The rows measure from the last place the phone knew, here Riverside Pediatrics.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.8312);
        here.setLongitude(-74.5207);
        // The simulated fix is set on the shadow LocationManager before the activity is built, so
        // it exists from the screen's first start.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        LocationActivity activity = Robolectric.buildActivity(LocationActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Five branches make up the full list; the first row is then checked for its name and for
        // the distance text its view shows.
        waitFor(() -> names(list).size() == 5);
        assertEquals("Belvarel General Hospital", names(list).get(0));
        assertEquals("3.2 mi", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.hospitalDistance)).getText().toString());

        HospitalTestSupport.optionsMenu(activity).findItem(R.id.menu_search).getActionView()
                .findViewById(R.id.editSearch).performClick();
        // Idling the main looper lets the queued main-thread work run before the dialog is looked
        // up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("search_dialog");
        ((EditText) dialog.getDialog().findViewById(R.id.editSearch)).setText("laboratory");
        // Setting the text is all the search gets, with no submit; the looper is idled again so
        // the filtered rows are in place.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> found = names(list);
        // The two matches are sorted before comparing, so the check does not depend on the order
        // the list shows them in.
        java.util.Collections.sort(found);
        assertEquals(Arrays.asList("Belvarel Urgent Care North", "Maple Falls Imaging Center"), found);

        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocationInfoActivity.class.getName(), detail.getComponent().getClassName());
        // Position 0 is read after the click, and its name and latitude must equal the extras in
        // the started intent.
        BranchLocation first = (BranchLocation) list.getItemAtPosition(0);
        assertEquals(first.name, detail.getStringExtra("HOSPITAL_NAME"));
        // A delta of 0 demands exactly the same latitude double.
        assertEquals(first.latitude, detail.getDoubleExtra("LATITUDE", 0), 0);
    }

    @Test
    public void withTheMapOffABranchOpensTheMaplessDetail() throws Exception {
        // openFromDrawer hands back the fragment shown in the home activity, so the list is found
        // in the fragment's view.
        final LocationFragment fragment = (LocationFragment) openFromDrawer(LocationFragment.class.getName());
        final ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        waitFor(() -> names(list).size() == 5);
        // With the map hidden, clicking the second row must start LocationInfoNoMapActivity rather
        // than LocationInfoActivity.
        fragment.setMapVisible(false);
        list.performItemClick(null, 1, 1);
        Activity home = fragment.getActivity();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(LocationInfoNoMapActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(names(list).get(1), detail.getStringExtra("HOSPITAL_NAME"));
    }

    @Test
    public void specialtyFilterShowsTheBranchesOfThePickedSpecialtyAndCancelShowsAll() throws Exception {
        final LocationFragment fragment = (LocationFragment) openFromDrawer(LocationFragment.class.getName());
        final ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        waitFor(() -> names(list).size() == 5);
        View filter = HospitalTestSupport.optionsMenu(fragment.getActivity()).findItem(R.id.menu_search).getActionView()
                .findViewById(R.id.filter);
        filter.performClick();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The row index is looked up in getSpecialityString, so the click follows the fragment's
        // own order of specialties.
        dialog.clickOnItem(Arrays.asList(fragment.getSpecialityString()).indexOf("Pediatrics"));
        // The positive button applies the pick, after which only one branch remains.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Riverside Pediatrics"), names(list));

        filter.performClick();
        // Cancelling the dialog when it is opened a second time clears the filter, and all five
        // branches come back.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, names(list).size());
    }

    @Test
    public void anAddressPickedBeforeTheBranchesLoadOrdersThemByDistanceFromIt() throws Exception {
        // The address comes right after the screen is created, before the branches' answer.
        LocationActivity activity = Robolectric.buildActivity(LocationActivity.class).create().get();
        final ListView list = (ListView) activity.findViewById(android.R.id.list);
        Address riverside = new Address(Locale.US);
        riverside.setLatitude(40.8312);
        riverside.setLongitude(-74.5207);
        // The address has the same coordinates that the first test used as the phone's location,
        // so Riverside Pediatrics must sort nearest once the five branches arrive.
        activity.onAddressChange(riverside);
        waitFor(() -> names(list).size() == 5);
        assertEquals("Riverside Pediatrics", names(list).get(0));
    }
}
