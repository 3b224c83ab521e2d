/*
 * Gets OAuth tokens, a user's profile and a day's step count from apiBaseUrl by plain HTTP GET,
 * taking each user's access token from the credentials cache. Token answers are read as form pairs
 * and must hold an oauth_token; a non-200 answer, an I/O failure or unreadable JSON becomes a
 * FitbitAPIException.
 */
package com.fitbit.api.client;

import com.fitbit.api.FitbitAPIException;
import com.fitbit.api.common.model.activities.Activities;
import com.fitbit.api.common.model.activities.ActivitiesSummary;
import com.fitbit.api.common.model.user.UserInfo;
import com.fitbit.api.model.APIResourceCredentials;

import org.joda.time.LocalDate;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for fitbit4j (com.fitbit.api), which is not served here: the client that talks HTTP to the Fitbit API at apiBaseUrl
 * (here the Fitbit part of the local server). Requests for a user carry the user's access token
 * from the credentials cache in an "Authorization: OAuth oauth_token=..." header; an answer other
 * than 200 becomes a FitbitAPIException.
 */
public class FitbitApiClientAgent {

    private final String apiBaseUrl;
    private final String siteBaseUrl;
    private final FitbitApiCredentialsCache credentialsCache;
    private String consumerKey;

    public FitbitApiClientAgent(String apiBaseUrl, String siteBaseUrl, FitbitApiCredentialsCache credentialsCache) {
        this.apiBaseUrl = apiBaseUrl;
        this.siteBaseUrl = siteBaseUrl;
        this.credentialsCache = credentialsCache;
    }

    /** The local server signs nothing, so only the key is sent. */
    public void setOAuthConsumer(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
    }

    /** Asks for a temporary token; returns its oauth_token and oauth_token_secret. */
    public Map<String, String> getOAuthTempToken(String callbackUrl) throws FitbitAPIException {
        return parseForm(get(apiBaseUrl + "/oauth/request_token?oauth_consumer_key=" + encode(consumerKey)
                + "&oauth_callback=" + encode(callbackUrl), null));
    }

    /** The page where the user lets the app in; it returns to the callback with the verifier. */
    public String getResourceOwnerAuthorizationURL(String tempToken) {
        return siteBaseUrl + "/oauth/authorize?oauth_token=" + encode(tempToken);
    }

    /** Trades the verified temporary token for the access token, its secret and the Fitbit user id. */
    public void getOAuthAccessToken(APIResourceCredentials credentials) throws FitbitAPIException {
        Map<String, String> answer = parseForm(get(apiBaseUrl + "/oauth/access_token?oauth_token="
                + encode(credentials.getTempToken()) + "&oauth_verifier="
                + encode(credentials.getTempTokenVerifier()), null));
        credentials.setAccessToken(answer.get("oauth_token"));
        credentials.setAccessTokenSecret(answer.get("oauth_token_secret"));
        credentials.setResourceId(answer.get("encoded_user_id"));
    }

    public UserInfo getUserInfo(LocalUserDetail user) throws FitbitAPIException {
        try {
            JSONObject u = new JSONObject(get(apiBaseUrl + "/1/user/-/profile.json", accessToken(user)))
                    .getJSONObject("user");
            return new UserInfo(u.optString("displayName"), u.optString("fullName"), u.optString("city"));
        } catch (JSONException e) {
            throw new FitbitAPIException("Unreadable profile: " + e.getMessage(), e);
        }
    }

    public Activities getActivities(LocalUserDetail user, LocalDate date) throws FitbitAPIException {
        try {
            JSONObject summary = new JSONObject(get(apiBaseUrl + "/1/user/-/activities/date/"
                    + date.toString("yyyy-MM-dd") + ".json", accessToken(user))).getJSONObject("summary");
            return new Activities(new ActivitiesSummary(summary.getInt("steps")));
        } catch (JSONException e) {
            throw new FitbitAPIException("Unreadable activities: " + e.getMessage(), e);
        }
    }

    private String accessToken(LocalUserDetail user) throws FitbitAPIException {
        APIResourceCredentials credentials = credentialsCache.getResourceCredentials(user);
        if (credentials == null || !credentials.isAuthorized()) {
            throw new FitbitAPIException("User " + user.getUserId() + " has not authorized Fitbit access");
        }
        return credentials.getAccessToken();
    }

    private static String get(String url, String accessToken) throws FitbitAPIException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (accessToken != null) {
                connection.setRequestProperty("Authorization", "OAuth oauth_token=\"" + accessToken + "\"");
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new FitbitAPIException("Fitbit API answered " + code + " to " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (IOException e) {
            throw new FitbitAPIException("Fitbit API unreachable at " + url + ": " + e.getMessage(), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static Map<String, String> parseForm(String body) throws FitbitAPIException {
        Map<String, String> values = new HashMap<String, String>();
        try {
            for (String pair : body.trim().split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new FitbitAPIException(e.getMessage(), e);
        }
        if (values.get("oauth_token") == null) {
            throw new FitbitAPIException("No oauth_token in the answer: " + body);
        }
        return values;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
