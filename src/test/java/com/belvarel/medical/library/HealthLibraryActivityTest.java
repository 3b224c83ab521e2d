/*
 * Drives the health library screen end to end against the local test server. A search fills the
 * list a page at a time, and a second search narrows it to one article. Clicking that article
 * shows its sections, its table of contents and its images. The steps run in order on one activity
 * and one list. The last part destroys that activity and builds a fresh one, to check that
 * searching and paging still work there.
 */
package com.belvarel.medical.library;

import static com.belvarel.medical.HospitalTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvarel.app.ui.ImageViewerActivity;
import com.belvarel.medical.HospitalTestSupport;
import com.belvarel.medical.R;
import com.belvarel.medical.models.HealthLibraryArticleSummary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class HealthLibraryActivityTest {

    @Before
    public void startServer() {
        // Started before each test; the expected image URL further down is also built from
        // LocalServer.BASE.
        LocalServer.start();
    }

    @Test
    public void searchesPagesAndOpensAnArticleWithItsContents() throws Exception {
        ActivityController<HealthLibraryActivity> first = Robolectric.buildActivity(HealthLibraryActivity.class).setup();
        final HealthLibraryActivity activity = first.get();
        final ListView list = (ListView) activity.findViewById(android.R.id.list);
        // The search box is the action view of the menu_search item in the activity's options
        // menu, reached through the shared test helper rather than the view tree.
        SearchView search = (SearchView) HospitalTestSupport.optionsMenu(activity).findItem(R.id.menu_search).getActionView();
        // Submitting hides the keyboard of the focused field, as after typing the query.
        shadowOf(activity).setCurrentFocus(list);
        search.setQuery("the", true);
        // Five rows is the first page for the query "the"; the next step relies on position 4
        // being its last row.
        waitFor(() -> list.getAdapter().getCount() == 5);

        // Showing the last row of the first page asks for the next one.
        list.getAdapter().getView(4, null, list);
        // Seven rows means the second page added two results to the five already shown.
        waitFor(() -> list.getAdapter().getCount() == 7);

        search.setQuery("diabetes", true);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // Only one match is expected, so position 0 is the article whose path is checked.
        HealthLibraryArticleSummary summary = (HealthLibraryArticleSummary) list.getAdapter().getItem(0);
        assertEquals("conditions/type-2-diabetes", summary.getPath());

        list.performItemClick(null, 0, 0);
        // The container may not exist until the article has loaded, so it is null-checked first;
        // of its three children, child 0 carries the subtitle and child 1 the first section title
        // checked below.
        waitFor(() -> activity.findViewById(R.id.container) != null
                && ((ViewGroup) activity.findViewById(R.id.container)).getChildCount() == 3);
        ViewGroup article = (ViewGroup) activity.findViewById(R.id.container);
        assertEquals("Type 2 Diabetes", ((TextView) article.getChildAt(0).findViewById(R.id.subtitle)).getText().toString());
        assertEquals("Symptoms", ((TextView) article.getChildAt(1).findViewById(R.id.title)).getText().toString());
        Spinner toc = (Spinner) activity.findViewById(R.id.toc);
        assertEquals(View.VISIBLE, toc.getVisibility());
        assertEquals(3, toc.getCount());
        assertEquals("Treatment", toc.getItemAtPosition(2));
        // Tapping a section's image opens it in the image viewer.
        ((ViewGroup) article.getChildAt(1).findViewById(R.id.media)).getChildAt(0).performClick();
        // The click only queues the viewer intent on the shadow, so its target class and image URL
        // can be read here without the viewer starting.
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(LocalServer.BASE + "/images/library_anatomy.png", viewer.getDataString());

        // After leaving, a second visit keeps the results and pages through its own search screen.
        first.pause().stop().destroy();
        // A new activity is built after the first was destroyed; the same query and paging must
        // again give 5 rows, then 7.
        final HealthLibraryActivity again = Robolectric.buildActivity(HealthLibraryActivity.class).setup().get();
        final ListView results = (ListView) again.findViewById(android.R.id.list);
        shadowOf(again).setCurrentFocus(results);
        ((SearchView) HospitalTestSupport.optionsMenu(again).findItem(R.id.menu_search).getActionView()).setQuery("the", true);
        waitFor(() -> results.getAdapter().getCount() == 5);
        results.getAdapter().getView(4, null, results);
        waitFor(() -> results.getAdapter().getCount() == 7);
    }
}
