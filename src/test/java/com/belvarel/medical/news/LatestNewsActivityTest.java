package com.belvarel.medical.news;

import static com.belvarel.medical.HospitalTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.home.WebViewerActivity;
import com.belvarel.medical.rss.RssItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.LocalServer;

/** A hospital news feed row: the feed's RSS items, and an item opening in the web viewer. */
@RunWith(RobolectricTestRunner.class)
public class LatestNewsActivityTest {

    @Before
    public void setUp() {
        LocalServer.start();
        Constants.SHARED_PERSISTENCE = null;
    }

    @Test
    public void feedItemsOpenInTheWebViewer() throws InterruptedException {
        // The intent that a feed row of the home list carries.
        Intent feedRow = new Intent(RuntimeEnvironment.getApplication(), LatestNewsActivity.class)
                .putExtra(Constants.BUNDLE_MENU_TITLE, "Hospital News")
                .putExtra(Constants.BUNDLE_FEED_URL, LocalServer.BASE + "/rss/hospital");
        LatestNewsActivity news = Robolectric.buildActivity(LatestNewsActivity.class, feedRow).setup().get();
        waitFor(() -> news.getListAdapter() != null);

        assertEquals("Hospital News", news.getTitle());
        RssItem first = (RssItem) news.getListAdapter().getItem(0);
        assertEquals("Belvarel General Opens Expanded Emergency Department", first.getTitle());

        news.getListView().performItemClick(null, 0, 0);
        Intent opened = shadowOf(news).getNextStartedActivity();
        assertEquals(WebViewerActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(first.getLink(), opened.getDataString());

        WebViewerActivity viewer = Robolectric.buildActivity(WebViewerActivity.class, opened).setup().get();
        WebView page = (WebView) viewer.findViewById(R.id.webview);
        assertEquals(first.getLink(), shadowOf(page).getLastLoadedUrl());
    }
}
