package com.fitbit.api.client.service;

import com.fitbit.api.FitbitAPIException;
import com.fitbit.api.client.FitbitAPIEntityCache;
import com.fitbit.api.client.FitbitApiClientAgent;
import com.fitbit.api.client.FitbitApiCredentialsCache;
import com.fitbit.api.client.FitbitApiSubscriptionStorage;
import com.fitbit.api.client.LocalUserDetail;
import com.fitbit.api.common.model.activities.Activities;
import com.fitbit.api.model.APIResourceCredentials;

import org.joda.time.LocalDate;

import java.util.Map;

/**
 * Stand-in for fitbit4j (com.fitbit.api), which is not served here: runs the three-legged OAuth 1.0a sign-in for a local user
 * through its client agent, keeping the user's credentials in the credentials cache, and fetches
 * the user's data.
 */
public class FitbitAPIClientService<C extends FitbitApiClientAgent> {

    private final C client;
    private final FitbitApiCredentialsCache credentialsCache;

    public FitbitAPIClientService(C client, String consumerKey, String consumerSecret,
            FitbitApiCredentialsCache credentialsCache, FitbitAPIEntityCache entityCache,
            FitbitApiSubscriptionStorage subscriptionStore) {
        this.client = client;
        this.credentialsCache = credentialsCache;
        client.setOAuthConsumer(consumerKey, consumerSecret);
    }

    public C getClient() {
        return client;
    }

    public void saveResourceCredentials(LocalUserDetail user, APIResourceCredentials credentials) {
        credentialsCache.saveResourceCredentials(user, credentials);
    }

    public APIResourceCredentials getResourceCredentialsByUser(LocalUserDetail user) {
        return credentialsCache.getResourceCredentials(user);
    }

    public APIResourceCredentials getResourceCredentialsByTempToken(String tempToken) {
        return credentialsCache.getResourceCredentialsByTempToken(tempToken);
    }

    /** Gets a temporary token, keeps it as the user's credentials and returns where to authorize it. */
    public String getResourceOwnerAuthorizationURL(LocalUserDetail user, String callbackURL) throws FitbitAPIException {
        Map<String, String> temp = client.getOAuthTempToken(callbackURL);
        saveResourceCredentials(user, new APIResourceCredentials(user.getUserId(), temp.get("oauth_token"),
                temp.get("oauth_token_secret")));
        return client.getResourceOwnerAuthorizationURL(temp.get("oauth_token"));
    }

    /** Trades the user's verified temporary token for an access token, unless already authorized. */
    public void getTokenCredentials(LocalUserDetail user) throws FitbitAPIException {
        APIResourceCredentials credentials = getResourceCredentialsByUser(user);
        if (credentials == null) {
            throw new FitbitAPIException("No temporary token for user " + user.getUserId());
        }
        if (!credentials.isAuthorized()) {
            client.getOAuthAccessToken(credentials);
        }
    }

    public Activities getActivities(LocalUserDetail user, LocalDate date) throws FitbitAPIException {
        return client.getActivities(user, date);
    }
}
