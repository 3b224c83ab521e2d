/*
 * Renders one news article in a WebView by building an HTML page from the headline, an optional
 * image, the body, the byline and an optional logo. It also records a view statistic with the
 * article's title and channel. setArticle must be called before the view is created, or the
 * default empty NewsArticle is shown.
 */
package com.belvarel.medical.home;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belvarel.medical.R;
import com.belvarel.medical.models.NewsArticle;
import com.belvarel.medical.stats.StatTracker;

/**
 * Displays a single news article
 */
public class NewsArticleFragment extends Fragment
{
    NewsArticle mNewsArticle = new NewsArticle();

    public NewsArticleFragment()
    {
    }

    public void setArticle(NewsArticle newsArticle)
    {
        mNewsArticle = newsArticle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.webview, container, false);

        if (null == rootView) return null;

        // The layout's root must itself be the WebView, or this cast throws.
        WebView webview = (WebView) rootView;

        // Get post title
        String postTitle = mNewsArticle.getHeadline();
        String image = mNewsArticle.getImage();
        String byline = mNewsArticle.getByline();

        StatTracker.track_values(getActivity(), 
        						R.string.track_news,
        						R.string.track_article_title, 
        						postTitle,
        						R.string.track_channel,
        						mNewsArticle.getChannel());

        // Percent signs in the image URL are doubled so String.format does not read them as
        // specifiers. For example, "a%20b" becomes "a%%20b" and is formatted back to "a%20b". The
        // headline and body go in as %s arguments, so they need no escaping.
        String htmlLayout = "<style type=text/css>body{padding: 0 14px; font-family:Roboto, sans-serif;} h1{ font-weight:lighter; }</style><body><h1>%s</h1>"
                + (image == null || image.length() <= 0 ? "" :
                "<img src=" + image.replace("%", "%%") + " style='float:left;display:block;padding: 0 14px 14px 0;' />")
                + "<div>%s</div>"
                + "<p>%s</p>";

        // String.format writes a null headline or body as the text "null". A null byline is
        // replaced with an empty string first.
        String articleHtml = String.format(htmlLayout, postTitle, mNewsArticle.getBody(), byline == null ? "" : byline);

        // The logo is appended after formatting, so its URL and the literal "40%" need no
        // doubling.
        articleHtml += (mNewsArticle.getLogo() != null && mNewsArticle.getLogo().length() > 0 ?
                ("<p><img style=width:40% src=" + mNewsArticle.getLogo() + " /></p>") : "") +
                "</body>";

        // Relative references in the HTML resolve against the app's assets folder. The last
        // argument only sets the history URL.
        webview.loadDataWithBaseURL("file:///android_asset/", articleHtml, "text/html", "UTF-8", "file://assets/about.html");

        return webview;
    }
}
