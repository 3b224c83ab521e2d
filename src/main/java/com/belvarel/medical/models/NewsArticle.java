package com.belvarel.medical.models;

/**
 * A health news article as the news service sends it. body is HTML; image and logo are URLs; url
 * is the article's web page.
 */
public class NewsArticle {
    private String headline;
    private String subhead;
    private String body;
    private String byline;
    private String channel;
    private String image;
    private String logo;
    private String url;

    public String getHeadline() {
        return headline;
    }

    public String getSubhead() {
        return subhead;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getByline() {
        return byline;
    }

    public String getChannel() {
        return channel;
    }

    public String getImage() {
        return image;
    }

    public String getLogo() {
        return logo;
    }

    public String getUrl() {
        return url;
    }
}
