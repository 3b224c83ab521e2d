/*
 * Keeps each local user's credentials in a synchronized map keyed by user id; temp-token lookup
 * scans every entry.
 */
package com.fitbit.api.client;

import com.fitbit.api.model.APIResourceCredentials;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for fitbit4j (com.fitbit.api), which is not served here: the credentials cache kept in memory, by local user id.
 */
public class FitbitApiCredentialsCacheMapImpl implements FitbitApiCredentialsCache {

    private final Map<String, APIResourceCredentials> credentials = new HashMap<String, APIResourceCredentials>();

    @Override
    public synchronized APIResourceCredentials getResourceCredentials(LocalUserDetail user) {
        return credentials.get(user.getUserId());
    }

    @Override
    public synchronized APIResourceCredentials getResourceCredentialsByTempToken(String tempToken) {
        for (APIResourceCredentials c : credentials.values()) {
            if (tempToken != null && tempToken.equals(c.getTempToken())) {
                return c;
            }
        }
        return null;
    }

    @Override
    public synchronized void saveResourceCredentials(LocalUserDetail user, APIResourceCredentials resourceCredentials) {
        credentials.put(user.getUserId(), resourceCredentials);
    }
}
