package com.fitbit.api.client;

/**
 * Stand-in for fitbit4j (com.fitbit.api), which is not served here: the app's own id of a user, under which the user's Fitbit
 * credentials are kept.
 */
public class LocalUserDetail {

    private final String userId;

    public LocalUserDetail(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
