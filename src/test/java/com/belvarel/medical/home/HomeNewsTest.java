/*
 * Tests the home list's news articles and its connect header against the local server. setUp marks
 * the terms accepted so no dialog stands in the way, builds the home activity and waits until an
 * article row appears. The tests then open an article into the content frame, open a fragment
 * whose image address holds a percent-encoded space, send a short-bodied article to the web
 * viewer, and tap the connect header.
 */
package com.belvarel.medical.home;

import static com.belvarel.medical.HospitalTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.models.NewsArticle;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.LocalServer;

/** The home list: the server's news articles, and the header that asks to connect. */
@RunWith(RobolectricTestRunner.class)
public class HomeNewsTest {

    /**
     * Set in setUp and shared by every test in the class.
     */
    private HomeActivity home;
    private ListView list;

    @Before
    public void setUp() throws InterruptedException {
        LocalServer.start();
        Constants.SHARED_PERSISTENCE = null;
        // Accepting the terms up front keeps the terms dialog from covering the home list.
        Constants.getPersistence(RuntimeEnvironment.getApplication()).setTermsAccepted(true);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        list = (ListView) home.findViewById(android.R.id.list);
        // The articles arrive from the server, so the tests wait until at least one is listed.
        waitFor(() -> articlePosition() >= 0);
    }

    /**
     * Returns the position of the first NewsArticle item, or -1 when the adapter is null or holds
     * none; rows before it are headers.
     */
    private int articlePosition() {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof NewsArticle) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void articleOpensInTheContentFrame() {
        int position = articlePosition();
        NewsArticle article = (NewsArticle) list.getAdapter().getItem(position);
        View row = list.getAdapter().getView(position, null, list);
        // The row view is built and passed in, as a real tap would supply it.
        list.performItemClick(row, position, position);
        shadowOf(Looper.getMainLooper()).idle();

        NewsArticleFragment shown = (NewsArticleFragment) home.getFragmentManager().findFragmentById(R.id.content_frame);
        // The fragment's article field is read directly to compare headlines.
        assertEquals(article.getHeadline(), shown.mNewsArticle.getHeadline());
    }

    @Test
    public void articleWithAPercentEncodedImageAddressOpens() {
        NewsArticleFragment fragment = new NewsArticleFragment();
        // The image address contains "%20"; the test only checks that the fragment still builds a
        // view.
        fragment.setArticle(new Gson().fromJson("{\"headline\":\"Heart care\",\"body\":\"<p>Walk daily.</p>\","
                + "\"image\":\"http://127.0.0.1:8089/news/heart%20care.png\"}", NewsArticle.class));
        home.getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(fragment.getView());
    }

    @Test
    public void articleWithoutBodyOpensItsPageInTheWebViewer() {
        ListAdapter adapter = list.getAdapter();
        int position = articlePosition();
        // Steps forward from the first article to the first one whose body is at most 20
        // characters long.
        while (((NewsArticle) adapter.getItem(position)).getBody().length() > 20) {
            position++;
        }
        NewsArticle article = (NewsArticle) adapter.getItem(position);
        View row = adapter.getView(position, null, list);
        list.performItemClick(row, position, position);
        shadowOf(Looper.getMainLooper()).idle();

        // An article with such a short body opens its page in the web viewer, with its url as the
        // intent data.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(article.getUrl(), started.getDataString());
    }

    @Test
    public void connectHeaderOpensTheConnectScreenForNews() {
        View header = null;
        // The loop ends only when a row whose CustomAction tag has the connect title is found;
        // rows with no tag compare as null.
        for (int i = 0; header == null; i++) {
            View view = list.getAdapter().getView(i, null, list);
            if (home.getString(R.string.connect_with).equals(view.getTag() == null ? null
                    : ((com.belvarel.medical.models.CustomAction) view.getTag()).getTitle())) {
                header = view;
            }
        }
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (0,0) is all the header receives.
        header.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));

        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(FirstLaunchActivity.class.getName(), started.getComponent().getClassName());
        // The extra tells the connect screen it was opened to personalize news.
        assertTrue(started.getBooleanExtra(Constants.BUNDLE_PERSONALIZE_NEWS, false));
    }
}
