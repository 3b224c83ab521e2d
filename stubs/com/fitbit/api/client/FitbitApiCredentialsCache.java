package com.fitbit.api.client;

import com.fitbit.api.model.APIResourceCredentials;

/**
 * Stand-in for fitbit4j (com.fitbit.api), which is not served here: the OAuth credentials of each local user.
 */
public interface FitbitApiCredentialsCache {

    APIResourceCredentials getResourceCredentials(LocalUserDetail user);

    APIResourceCredentials getResourceCredentialsByTempToken(String tempToken);

    void saveResourceCredentials(LocalUserDetail user, APIResourceCredentials credentials);
}
