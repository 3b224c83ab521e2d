package com.belvarel.medical.rss;

import java.util.Date;

/**
 * One item of an RSS channel. The publication date is null when the feed gives none or one that
 * can't be read.
 */
public class RssItem {
    private String title;
    private String link;
    private String description;
    private Date pubDate;

    public String getTitle() {
        return title;
    }

    void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    void setLink(String link) {
        this.link = link;
    }

    public String getDescription() {
        return description;
    }

    void setDescription(String description) {
        this.description = description;
    }

    public Date getPubDate() {
        return pubDate;
    }

    void setPubDate(Date pubDate) {
        this.pubDate = pubDate;
    }
}
