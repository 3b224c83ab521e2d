/*
 * Stores the Fitbit OAuth session in the app's private shared preferences under fixed keys. Each
 * setter writes one key and commits at once through a single editor kept for the object's
 * lifetime. read assembles the stored values into the credentials object that
 * FitBitAPI.createClient loads. A session counts as authorized when a non-empty access token is
 * stored.
 */
package com.belvarel.medical.tracker.fitbit;

import android.content.Context;
import android.content.SharedPreferences;

import com.fitbit.api.model.APIResourceCredentials;

public class FitbitPreferences {
    private SharedPreferences mPreferences;
    private SharedPreferences.Editor mEditor;

    String ACCESS_TOKEN = "FITBIT_ACCESS_TOKEN";
    String ACCESS_TOKEN_SECRET = "FITBIT_ACCESS_TOKEN_SECRET";
    String RESOURCE_ID = "FITBIT_RESOURCE_ID";
    String RESOURCE_URL = "FITBIT_RESOURCE_URL";
    String LOCAL_USER_ID = "FITBIT_LOCAL_USER_ID";

    private Context context;

    public FitbitPreferences(Context context) {
        this.context = context;
        mPreferences = this.context.getSharedPreferences("SHARED_PREFERENCE", Context.MODE_PRIVATE);
        mEditor = mPreferences.edit();
    }

    public APIResourceCredentials read() {
        // The token and resource fields come straight from storage and stay null when nothing was
        // saved.
        APIResourceCredentials credentials = new APIResourceCredentials(getLocalUserId(), "", "");
        credentials.setAccessToken(getAccessToken());
        credentials.setAccessTokenSecret(getAccessTokenSecret());
        credentials.setResourceId(getResourceId());
        credentials.setResourceURL(getResourceURL());
        return credentials;
    }

    public String getAccessToken() {
        return mPreferences.getString(ACCESS_TOKEN, null);
    }

    public void setAccessToken(String accessToken) {
        mEditor.putString(ACCESS_TOKEN, accessToken);
        // commit writes synchronously, so the caller blocks until the value is stored.
        mEditor.commit();
    }

    public String getAccessTokenSecret() {
        return mPreferences.getString(ACCESS_TOKEN_SECRET, null);
    }

    public void setAccessTokenSecret(String accessTokenSecret) {
        mEditor.putString(ACCESS_TOKEN_SECRET, accessTokenSecret);
        mEditor.commit();
    }

    public String getLocalUserId() {
        // A missing key gives "-" rather than null, so the LocalUserDetail built from it gets a
        // non-null id.
        return mPreferences.getString(LOCAL_USER_ID, "-");
    }

    public void setLocalUserId(String localUserId) {
        mEditor.putString(LOCAL_USER_ID, localUserId);
        mEditor.commit();
    }

    public String getResourceURL() {
        return mPreferences.getString(RESOURCE_URL, null);
    }

    public void setResourceURL(String resourceURL) {
        mEditor.putString(RESOURCE_URL, resourceURL);
        mEditor.commit();
    }

    public boolean isAuthorized(){
        String at = getAccessToken();
        return ((at != null) && !"".equals(at));
    }

    public String getResourceId() {
        return mPreferences.getString(RESOURCE_ID, null);
    }

    public void setResourceId(String resourceId) {
        mEditor.putString(RESOURCE_ID, resourceId);
        mEditor.commit();
    }

    public void clear() {
        // Putting null through the editor removes each key. Afterwards isAuthorized is false and
        // getLocalUserId returns "-". This takes five separate commits.
        setLocalUserId(null);
        setAccessToken(null);
        setAccessTokenSecret(null);
        setResourceId(null);
        setResourceURL(null);
    }
}
