package com.belvarel.medical.tracker.mymood.settings;

import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;

import com.belvarel.app.BaseActivity;
import com.belvarel.medical.R;
import com.belvarel.medical.utils.FileHandler;

/**
 * Shows the mood info page, read from a raw resource, in a web view.
 */
public class MoodInfoActivity extends BaseActivity {
    
    /** Web view is used to show the content load from HTML content. */
    private WebView infoWebView;

    /**
     * This method create and call the initialize and default actions for this
     * screen.
     * 
     * @param savedInstanceState
     */
    @Override
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because init() looks the web view up in it; init() in turn
        // must run before setupDefaults(), which loads into that view.
        setContentView(R.layout.mymood_info);
        init();
        setupDefaults();
    }

    /** Initialize members. */
    private void init() {
        infoWebView = (WebView) findViewById(R.id.infoWebView);
        // The background color is set on the view before any page is loaded into it.
        infoWebView.setBackgroundColor(Color.parseColor("#404040"));
    }

    /**
     * This method is used to call default actions whenever user open the this
     * screen.
     */
    private void setupDefaults() {
        loadInfoPage();
    }

    /**
     * This method reads the mood info HTML from the raw resource and shows it
     * in the web view.
     */
    private void loadInfoPage() {
        String moodInfoString = null;
        try {
            moodInfoString = FileHandler.convertStreamAsString(getResources().openRawResource(R.raw.mood));
        } catch (Exception e) {
            // On a read failure the exception is only printed, and the load below runs with a null
            // string.
            e.printStackTrace();
        }
        
        infoWebView.loadDataWithBaseURL("file://assets/", moodInfoString, "text/html", "UTF-8", "file://assets/about.html");
    }

}
