/*
 * Checks the sectioned adapter behind the home list, using articles served by the local server.
 * Position 0 and position menu.length+1 are headers, the menu rows fill the positions between
 * them, and articles follow. The test waits for articles to load, then checks view types, enabled
 * state, the tags and the bound text.
 */
package com.belvarel.app.ui;

import static com.belvarel.medical.HospitalTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.home.HomeActivity;
import com.belvarel.medical.models.CustomAction;
import com.belvarel.medical.models.NewsArticle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class SectionedListAdapterTest {

    /** The home list's sections as HomeFragment joins them: a header, the menu rows, a header, the articles. */
    @Test
    public void homeRowsMapToTheirSectionsEachWithItsOwnViewTypes() throws InterruptedException {
        // Home articles are fetched from this server, so it must be running before the activity
        // starts.
        LocalServer.start();
        // A fresh persistence object with terms already accepted, stored for the application
        // context the activity uses.
        Constants.SHARED_PERSISTENCE = null;
        Constants.getPersistence(RuntimeEnvironment.getApplication()).setTermsAccepted(true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView list = (ListView) home.findViewById(android.R.id.list);
        String[] menu = home.getResources().getStringArray(R.array.home_menu);
        // With 4 menu rows, for example: header at 0, menu rows at 1 to 4, article header at 5,
        // first article at 6 = 4 + 2.
        int article = menu.length + 2;
        // The ListView wraps its adapter in a HeaderViewListAdapter, so the test unwraps it to
        // reach the sectioned adapter.
        SectionedListAdapter adapter = (SectionedListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The articles arrive asynchronously; a count greater than `article` means at least one
        // article is present.
        waitFor(() -> adapter.getCount() > article);

        // Section headers report IGNORE_ITEM_VIEW_TYPE, so they are not recycled with other rows,
        // and they cannot be tapped.
        assertEquals(Adapter.IGNORE_ITEM_VIEW_TYPE, adapter.getItemViewType(0));
        assertFalse(adapter.isEnabled(0));
        // Each menu row's view carries its CustomAction as its tag.
        assertEquals(menu[0], ((CustomAction) adapter.getView(1, null, list).getTag()).getTitle());
        assertEquals(Adapter.IGNORE_ITEM_VIEW_TYPE, adapter.getItemViewType(article - 1));
        // Menu rows and articles must have different view types, or a recycled view could be bound
        // to the wrong kind of row.
        assertNotEquals(adapter.getItemViewType(1), adapter.getItemViewType(article));
        NewsArticle first = (NewsArticle) adapter.getItem(article);
        TextView headline = (TextView) adapter.getView(article, null, list).findViewById(R.id.headline);
        assertEquals(first.getHeadline(), headline.getText().toString());
    }
}
