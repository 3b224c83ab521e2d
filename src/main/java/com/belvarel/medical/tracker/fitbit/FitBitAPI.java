/*
 * Keeps one process-wide Fitbit client session in static fields and provides the OAuth login steps
 * and the step-count fetch built on it. initialize reads endpoints and client keys from string
 * resources and opens FitbitPreferences. createClient then builds the client service over shared
 * in-memory caches and loads the saved credentials into it. getAuthorizationURL and
 * authorizeClient need createClient to have run first. authorizeClient saves the access token pair
 * once the user approves. getFitbitData builds the client on demand, and logout drops it so the
 * next fetch rebuilds it.
 */
package com.belvarel.medical.tracker.fitbit;

import android.content.Context;

import com.belvarel.medical.R;
import com.fitbit.api.FitbitAPIException;
import com.fitbit.api.client.FitbitAPIEntityCache;
import com.fitbit.api.client.FitbitApiClientAgent;
import com.fitbit.api.client.FitbitApiCredentialsCache;
import com.fitbit.api.client.FitbitApiCredentialsCacheMapImpl;
import com.fitbit.api.client.FitbitApiEntityCacheMapImpl;
import com.fitbit.api.client.FitbitApiSubscriptionStorage;
import com.fitbit.api.client.FitbitApiSubscriptionStorageInMemoryImpl;
import com.fitbit.api.client.LocalUserDetail;
import com.fitbit.api.client.service.FitbitAPIClientService;
import com.fitbit.api.common.model.activities.Activities;
import com.fitbit.api.common.model.user.UserInfo;
import com.fitbit.api.model.APIResourceCredentials;

import org.joda.time.LocalDate;

public class FitBitAPI {
    /**
     * Every field is static and shared by all callers. A null apiBaseUrl is what createClient and
     * isAuthorized test to decide whether initialize still has to run.
     */
    private static FitbitPreferences fitbitPreferences = null;
    private static String apiBaseUrl;
    private static String fitbitSiteBaseUrl;
    private static String exampleBaseUrl;
    private static String clientConsumerKey;
    private static String clientSecret;
    private static FitbitAPIClientService<FitbitApiClientAgent> apiClientService;

    /**
     * These three stores are handed to each new client service. logout replaces the first two,
     * while the subscription store lasts for the whole process.
     */
    private static FitbitAPIEntityCache entityCache = new FitbitApiEntityCacheMapImpl();
    private static FitbitApiCredentialsCache credentialsCache = new FitbitApiCredentialsCacheMapImpl();
    private static FitbitApiSubscriptionStorage subscriptionStore = new FitbitApiSubscriptionStorageInMemoryImpl();
    private static LocalUserDetail localUserDetail;

    public static void initialize(Context context) {
        apiBaseUrl = context.getString(R.string.fitbit_api_base_url);
        fitbitSiteBaseUrl = context.getString(R.string.fitbit_site_base_url);
        exampleBaseUrl = "axial-patient://fitbit-login";
        clientConsumerKey = context.getString(R.string.fitbit_client_consumer_key);
        clientSecret = context.getString(R.string.fitbit_client_secret);

        fitbitPreferences = new FitbitPreferences(context);
    }

    public static void createClient(Context context) {
        if (apiBaseUrl == null) initialize(context);

        FitbitApiClientAgent agent = new FitbitApiClientAgent(apiBaseUrl, fitbitSiteBaseUrl, credentialsCache);
        apiClientService = new FitbitAPIClientService<FitbitApiClientAgent>(agent, clientConsumerKey, clientSecret, credentialsCache, entityCache, subscriptionStore);
        // The local user id comes from preferences, or is "-" when none is stored. The saved token
        // pair is registered for that user, so a stored session is usable without logging in
        // again.
        localUserDetail = new LocalUserDetail(fitbitPreferences.getLocalUserId());
        apiClientService.saveResourceCredentials(localUserDetail, fitbitPreferences.read());
    }

    public static boolean isAuthorized(Context context) {
        if (apiBaseUrl == null) initialize(context);

        return fitbitPreferences.isAuthorized();
    }

    public static String getAuthorizationURL() {
        String authorizationUrl = null;
        try {
            // A FitbitAPIException is printed and yields null, which LoginFragment treats as a
            // failed start.
            authorizationUrl = apiClientService.getResourceOwnerAuthorizationURL(localUserDetail, exampleBaseUrl);
        } catch (FitbitAPIException e) {
            e.printStackTrace();
        }
        return authorizationUrl;
    }

    public static UserInfo authorizeClient(String oauth_token, String oauth_verifier) throws Exception {
        UserInfo u = null;
        // The temp token from the callback URI is looked up in the client service. If no
        // credentials match, nothing is saved and null is returned.
        APIResourceCredentials credentials = apiClientService.getResourceCredentialsByTempToken(oauth_token);

        if (credentials != null) {
            localUserDetail = new LocalUserDetail(credentials.getLocalUserId());

            // Credentials that are already authorized skip the token exchange, so a repeated
            // callback only fetches the user info.
            if (!credentials.isAuthorized()) {

                // The verifier has to be set on the credentials before getTokenCredentials
                // exchanges the temp token for an access token.
                credentials.setTempTokenVerifier(oauth_verifier);
                // Get access token
                apiClientService.getTokenCredentials(localUserDetail);
                credentials = apiClientService.getResourceCredentialsByUser(localUserDetail);

                // Persisting these values makes FitbitPreferences.isAuthorized true and lets
                // createClient restore the session on later runs.
                fitbitPreferences.setLocalUserId(localUserDetail.getUserId());
                fitbitPreferences.setAccessToken(credentials.getAccessToken());
                fitbitPreferences.setAccessTokenSecret(credentials.getAccessTokenSecret());
                fitbitPreferences.setResourceId(credentials.getResourceId());
            }
            u = apiClientService.getClient().getUserInfo(localUserDetail);
        }

        return u;
    }

    public static FitbitData getFitbitData(Context context) throws Exception {
        if (apiClientService == null) createClient(context);

        LocalDate today = new LocalDate();
        FitbitData d = new FitbitData();

        Activities tt = apiClientService.getActivities(localUserDetail, today);
        d.TodaySteps = aggregateSteps(tt);

        Activities yt = apiClientService.getActivities(localUserDetail, today.minusDays(1));
        d.YesterdaySteps = aggregateSteps(yt);

        int last_week = 0;
        // This loop adds the days two to six back, one request per day. For example, 1,000 steps
        // today, 2,000 yesterday and 500 on each of the five earlier days give a WeeklySteps of
        // 5,500.
        for (int i = 2; i < 7; ++i) {
            Activities a = apiClientService.getActivities(localUserDetail, today.minusDays(i));
            last_week += aggregateSteps(a);
        }
        d.WeeklySteps = d.TodaySteps + d.YesterdaySteps + last_week;

        UserInfo u = apiClientService.getClient().getUserInfo(localUserDetail);
        d.Name = u.getDisplayName();
        d.AccountString = String.format("Connected to %s Account", d.Name);

        return d;
    }

    private static int aggregateSteps(Activities t) {
        // Takes the day's summary step total rather than adding up individual activities.
        return t.getSummary().getSteps();
    }

    public static void logout() {
        // Clears the stored preferences and drops the client and caches, so the next fetch builds
        // a new client from the cleared preferences.
        fitbitPreferences.clear();
        apiClientService = null;
        localUserDetail = null;
        // The next createClient hands these new caches to its client, so no entries from the old
        // session carry over.
        credentialsCache = new FitbitApiCredentialsCacheMapImpl();
        entityCache = new FitbitApiEntityCacheMapImpl();
    }


    /**
     * A plain holder filled by getFitbitData and read by DataFragment in the same package.
     * WeeklySteps already includes today and yesterday.
     */
    protected static class FitbitData {
        int TodaySteps;
        int YesterdaySteps;
        int WeeklySteps;
        String AccountString;
        String Name;

        public FitbitData() { }
    }
}
