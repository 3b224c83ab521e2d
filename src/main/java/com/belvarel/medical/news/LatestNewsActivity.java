/*
 * Lists articles from an RSS feed whose address and title arrive as intent extras. onCreate
 * records a stat and starts an asynchronous Ion download. The callback parses the feed, drops
 * untitled items and installs a LatestNewsAdapter. Tapping an article records a stat and opens its
 * link in WebViewerActivity.
 */
package com.belvarel.medical.news;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.belvarel.app.AxialListActivity;
import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.home.WebViewerActivity;
import com.belvarel.medical.rss.RssFeed;
import com.belvarel.medical.rss.RssItem;
import com.belvarel.medical.rss.RssReader;
import com.belvarel.medical.stats.StatTracker;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.InputStream;
import java.util.ArrayList;

public class LatestNewsActivity extends AxialListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.latest_news);
		
		Bundle b = getIntent().getExtras();
		
		// Without the title extra, nothing is tracked or loaded and the list stays empty.
		if (b != null && b.containsKey(Constants.BUNDLE_MENU_TITLE)) {
			String title = b.getString(Constants.BUNDLE_MENU_TITLE);
			
			StatTracker.track_value(this, R.string.track_news, R.string.track_news,
					title);
			
			this.setTitle(title);
			loadListView(b.getString(Constants.BUNDLE_FEED_URL));
		}
	}

	
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        RssItem rssItem = (RssItem) l.getAdapter().getItem(position);
        if (rssItem != null) {
	    	StatTracker.track_value(this, R.string.track_news, R.string.article,
	    			rssItem.getTitle());
	        startActivity(new Intent(this, WebViewerActivity.class).setData(Uri.parse(rssItem.getLink())));
        }
    }
	

    private void loadListView(String feedUrl) {
    	
    	Ion.with(this, feedUrl).asInputStream()
    	.setCallback(new FutureCallback<InputStream>() {
    	    @Override
    	    public void onCompleted(Exception e, InputStream source) {
    	    	// A download error prints a trace and shows a toast; a parse error is only printed
    	    	// and leaves the list empty.
    	    	if(e == null) {
    	    		try {
						RssFeed feed = RssReader.read(source);
						
						// drop items without a usable title
						ArrayList<RssItem> rssItems = feed.getRssItems();
						for(int i=0; i<rssItems.size(); i++) {
							RssItem item = rssItems.get(i);
							String title = item.getTitle();
							// For example, a title of "" or "A" is dropped.
							if(title == null || title.length() < 2) {
								rssItems.remove(i);
								// Stepping i back keeps the next item from being skipped. With
								// untitled items at 0 and 1, removing index 0 shifts the second
								// item to 0, and i returns to 0 to check it.
								i--;
							}
						}
						setListAdapter(new LatestNewsAdapter(LatestNewsActivity.this, rssItems));
						
					} catch (Exception e3) {
						e3.printStackTrace();
					}    	    		
    	    	} else {
    	    		e.printStackTrace();
    	    		Toast.makeText(LatestNewsActivity.this, R.string.unable_to_save_axial, Toast.LENGTH_LONG).show();
    	    	}
    	    }
    	});
    }
}
