/*
 * Shows a connect prompt. Tapping it switches to a WebView that loads the Fitbit authorization
 * page. A background task builds the API client and fetches that page's URL; if the result is null
 * the prompt comes back.
 */
package com.belvarel.medical.tracker.fitbit;

import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belvarel.medical.R;

public class LoginFragment extends Fragment implements View.OnClickListener {
    private ViewGroup mPromptViewGroup;
    private WebView mWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        View rootView = inflater.inflate(R.layout.fitbit_login, container, false);
        if (rootView == null) return null;

        mPromptViewGroup = (ViewGroup)rootView.findViewById(R.id.fitbit_prompt);

        mWebView = (WebView)rootView.findViewById(R.id.fitbit_webview);

        rootView.findViewById(R.id.fitbit_connect_button).setOnClickListener(this);

        // Reloads the endpoints and keys and reopens preferences each time the view is created,
        // before createClient runs in the task.
        FitBitAPI.initialize(getActivity());

        return rootView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fitbit_connect_button:
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new FetchBackgroundTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                        }
                    });
                }

                // The views switch right away, before the URL arrives, so the WebView stays blank
                // until onPostExecute loads it.
                mPromptViewGroup.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
                break;
        }
    }

    class FetchBackgroundTask extends AsyncTask<String, Void, String> {

        protected String doInBackground(String... params) {
            String url = null;
            try {
                // A new client is built on every tap and replaces any earlier one in FitBitAPI's
                // static state.
                FitBitAPI.createClient(getActivity());
                url = FitBitAPI.getAuthorizationURL();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return url;
        }

        protected void onPostExecute(String url) {
            // A failed fetch restores the prompt so the user can tap connect again.
            if (url == null) {
                mWebView.setVisibility(View.GONE);
                mPromptViewGroup.setVisibility(View.VISIBLE);
                return;
            }
            mWebView.loadUrl(url);
        }
    }
}
