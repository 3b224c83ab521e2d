/*
 * Follows the news path from the home list to a loaded web page. A resource shadow reports
 * enable_health_day as false, so the home list carries the server's feeds. feedRow finds the
 * feed's row through the CustomAction tag on each row view, and that position drives a click on
 * the home list. Each started intent is then passed by hand to the next activity: home, then the
 * feed's items, then the web viewer.
 */
package com.belvarel.medical.news;

import static com.belvarel.medical.HospitalTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Intent;
import android.content.res.Resources;
import android.webkit.WebView;
import android.widget.ListView;

import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.home.HomeActivity;
import com.belvarel.medical.home.WebViewerActivity;
import com.belvarel.medical.models.CustomAction;
import com.belvarel.medical.rss.RssItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import server.LocalServer;

/**
 * A hospital news feed: in a build without health-day news the home list shows the server's feeds;
 * a feed row opens its RSS items, and an item opens in the web viewer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LatestNewsActivityTest.WithoutHealthDay.class)
public class LatestNewsActivityTest {

    /** The app's resources as a build with enable_health_day false has them. */
    @Implements(Resources.class)
    public static class WithoutHealthDay extends ShadowResources {
        /**
         * The real Resources instance this shadow stands in for, so other boolean resources can
         * still be read from it.
         */
        @RealObject private Resources real;

        @Implementation
        protected boolean getBoolean(int id) {
            // Only enable_health_day is forced to false; any other id goes through the reflector's
            // direct call, which runs the real method instead of this shadow again.
            return id != R.bool.enable_health_day && reflector(Real.class, real).getBoolean(id);
        }

        @ForType(Resources.class)
        interface Real {
            @Direct
            boolean getBoolean(int id);
        }
    }

    @Before
    public void setUp() {
        LocalServer.start();
        // The cached SHARED_PERSISTENCE is cleared before getPersistence is called, so the
        // terms-accepted flag is set afresh for this application rather than on a value left over
        // from an earlier test.
        Constants.SHARED_PERSISTENCE = null;
        Constants.getPersistence(RuntimeEnvironment.getApplication()).setTermsAccepted(true);
    }

    /**
     * Each row view is built to read its tag, because the feed title is on the CustomAction tag
     * rather than the adapter item; it returns -1 when no row matches, which the wait condition
     * treats as not loaded yet.
     */
    private static int feedRow(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object tag = list.getAdapter().getView(i, null, list).getTag();
            if (tag instanceof CustomAction && title.equals(((CustomAction) tag).getTitle())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void homeFeedRowOpensItsItemsAndAnItemOpensInTheWebViewer() throws InterruptedException {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView list = (ListView) home.findViewById(android.R.id.list);
        waitFor(() -> feedRow(list, "Hospital News") >= 0);
        int position = feedRow(list, "Hospital News");
        // The built row view, with its tag, is passed as the clicked view instead of null.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Intent feed = shadowOf(home).getNextStartedActivity();
        assertEquals(LatestNewsActivity.class.getName(), feed.getComponent().getClassName());

        // The intent the home screen queued becomes the feed screen's starting intent.
        LatestNewsActivity news = Robolectric.buildActivity(LatestNewsActivity.class, feed).setup().get();
        // A non-null list adapter is taken as the sign that the feed's items have been loaded.
        waitFor(() -> news.getListAdapter() != null);
        assertEquals("Hospital News", news.getTitle());
        RssItem first = (RssItem) news.getListAdapter().getItem(0);
        assertEquals("Belvarel General Opens Expanded Emergency Department", first.getTitle());

        news.getListView().performItemClick(null, 0, 0);
        Intent opened = shadowOf(news).getNextStartedActivity();
        assertEquals(WebViewerActivity.class.getName(), opened.getComponent().getClassName());
        // The item's link travels as the intent's data string, and the web viewer must load it
        // unchanged.
        assertEquals(first.getLink(), opened.getDataString());

        WebViewerActivity viewer = Robolectric.buildActivity(WebViewerActivity.class, opened).setup().get();
        WebView page = (WebView) viewer.findViewById(R.id.webview);
        assertEquals(first.getLink(), shadowOf(page).getLastLoadedUrl());
    }
}
