package com.belvarel.medical.home;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belvarel.app.BaseActivity;
import com.belvarel.medical.R;

/**
 * Shows the web page named by the intent's data (menu links, article and RSS item links). Links
 * inside the page stay in this view; links that are not http(s) (tel:, mailto:, market:...) go to
 * the app that handles them.
 */
public class WebViewerActivity extends BaseActivity {

    private WebView mWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return openOutside(Uri.parse(url));
            }
        });
        Uri uri = getIntent().getData();
        // A bare address such as a physician's "www.example.org" is a web page.
        if (uri != null && uri.getScheme() == null) {
            uri = Uri.parse("http://" + uri);
        }
        if (uri != null && !openOutside(uri)) {
            setTitle(uri.getHost());
            mWebView.loadUrl(uri.toString());
        }
    }

    /** Hands a link that is not http(s) to the app that handles it; returns whether it did. */
    private boolean openOutside(Uri uri) {
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return false;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
