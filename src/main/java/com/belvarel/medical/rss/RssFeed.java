package com.belvarel.medical.rss;

import java.util.ArrayList;

/**
 * The items of an RSS channel, in document order. The list is the feed's own, so callers may
 * filter it in place.
 */
public class RssFeed {
    private final ArrayList<RssItem> rssItems = new ArrayList<RssItem>();

    public ArrayList<RssItem> getRssItems() {
        return rssItems;
    }
}
