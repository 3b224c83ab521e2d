/*
 * Covers the staff directory: a paged employee list opened from the home drawer, a search over it,
 * and the employee detail screen with its mail, dial and add-to-contacts actions. scrollToEnd lays
 * the list out much taller than its rows, which is how these tests make the list ask for further
 * pages. The third test starts a search before the first page has arrived. It checks that only the
 * query's matches end up in the list and that no toast is shown.
 */
package com.belvarel.medical.physician;

import static com.belvarel.medical.HospitalTestSupport.openFromDrawer;
import static com.belvarel.medical.HospitalTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProviderOperation;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.belvarel.medical.Constants;
import com.belvarel.medical.HospitalTestSupport;
import com.belvarel.medical.R;
import com.belvarel.medical.models.Employee;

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
public class EmployeeListFragmentTest {

    @Before
    public void startServer() {
        LocalServer.start();
    }

    /** Lays the list out at its full height, as scrolling to the end would, so the next page is asked for. */
    private static void scrollToEnd(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
    }

    @Test
    public void pagesThroughTheStaffSearchesAndOpensAnEmployee() throws Exception {
        final EmployeeListFragment fragment = (EmployeeListFragment) openFromDrawer(EmployeeListFragment.class.getName());
        final ListView list = fragment.getListView();
        final ListAdapter adapter = list.getAdapter();
        // Layout is repeated inside the wait condition, so each newly added page gets laid out and
        // can prompt the next request; 14 rows is the expected total once every page is in.
        waitFor(() -> { scrollToEnd(list); return adapter.getCount() == 14; });
        assertEquals("Nora Abbott", ((Employee) adapter.getItem(0)).getFullName());

        SearchView search = (SearchView) HospitalTestSupport.optionsMenu(fragment.getActivity()).findItem(R.id.menu_search).getActionView();
        // Passing false leaves the query unsubmitted; the list is still expected to filter as the
        // text changes.
        search.setQuery("Nurse", false);
        // Item 2 must also be non-null, so the wait does not end while the third position has no
        // item.
        waitFor(() -> adapter.getCount() == 3 && adapter.getItem(2) != null);
        assertEquals("Tessa Greenway", ((Employee) adapter.getItem(1)).getFullName());

        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(EmployeeInfoActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent must carry the clicked employee's id field under BUNDLE_SELECTION_ID.
        assertEquals(((Employee) adapter.getItem(0)).id, detail.getStringExtra(Constants.BUNDLE_SELECTION_ID));
    }

    @Test
    public void employeeDetailMailsDialsAndAddsToContacts() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmployeeInfoActivity.class)
                .putExtra(Constants.BUNDLE_SELECTION_ID, "501");
        // The detail screen is opened directly with id 501, without going through the list.
        EmployeeInfoActivity activity = Robolectric.buildActivity(EmployeeInfoActivity.class, intent).setup().get();
        final TextView name = (TextView) activity.findViewById(R.id.physiciansName);
        // Non-empty name text is taken as the sign that the employee's record has loaded.
        waitFor(() -> name.getText().length() > 0);
        assertEquals("Nurse Manager", ((TextView) activity.findViewById(R.id.physiciansDegree)).getText().toString());
        // The view with id email holds the department here; the mail action is checked on the
        // emailAddress view below.
        assertEquals("Emergency Department", ((TextView) activity.findViewById(R.id.email)).getText().toString());

        ViewGroup info = (ViewGroup) activity.findViewById(R.id.physiciansInfoLayout);
        info.findViewById(R.id.emailAddress).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:nabbott@belvarel-general.example", mail.getData().toString());

        info.findViewById(R.id.telephone).performClick();
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());

        shadowOf(activity).clickMenuItem(R.id.menu_add_to_contacts);
        List<ContentProviderOperation> operations = shadowOf(activity.getContentResolver())
                .getContentProviderOperations(ContactsContract.AUTHORITY);
        // Adding to contacts must write operations through the content resolver and start no
        // activity, which the null next intent confirms.
        assertEquals(false, operations.isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aSearchTypedWhileTheFirstPageLoadsShowsOnlyItsMatches() throws Exception {
        final EmployeeListFragment fragment = (EmployeeListFragment) openFromDrawer(EmployeeListFragment.class.getName());
        final ListView list = fragment.getListView();
        final ListAdapter adapter = list.getAdapter();
        // Laying out before the search lets the first page's request go out, so the query overlaps
        // a page that is still loading.
        scrollToEnd(list);
        SearchView search = (SearchView) HospitalTestSupport.optionsMenu(fragment.getActivity()).findItem(R.id.menu_search).getActionView();
        search.setQuery("Nurse", false);
        waitFor(() -> { scrollToEnd(list); return adapter.getCount() == 3 && adapter.getItem(2) != null; });
        assertEquals("Tessa Greenway", ((Employee) adapter.getItem(1)).getFullName());
        // No toast may be left behind by the overlapping requests.
        assertNull(ShadowToast.getLatestToast());
    }
}
