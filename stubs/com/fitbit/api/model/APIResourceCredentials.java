/*
 * Holds a local user's OAuth credentials: temporary token and secret fixed at construction,
 * verifier, access token and resource id set later; isAuthorized checks only the access token.
 */
package com.fitbit.api.model;

/**
 * Stand-in for fitbit4j (com.fitbit.api), which is not served here: a local user's OAuth 1.0a credentials, first the temporary
 * (request) token with its verifier, then the access token and the Fitbit user id (resource id).
 */
public class APIResourceCredentials {

    private final String localUserId;
    private final String tempToken;
    private final String tempTokenSecret;
    private String tempTokenVerifier;
    private String accessToken;
    private String accessTokenSecret;
    private String resourceId;
    private String resourceURL;

    public APIResourceCredentials(String localUserId, String tempToken, String tempTokenSecret) {
        this.localUserId = localUserId;
        this.tempToken = tempToken;
        this.tempTokenSecret = tempTokenSecret;
    }

    public String getLocalUserId() {
        return localUserId;
    }

    public String getTempToken() {
        return tempToken;
    }

    public String getTempTokenVerifier() {
        return tempTokenVerifier;
    }

    public void setTempTokenVerifier(String tempTokenVerifier) {
        this.tempTokenVerifier = tempTokenVerifier;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessTokenSecret() {
        return accessTokenSecret;
    }

    public void setAccessTokenSecret(String accessTokenSecret) {
        this.accessTokenSecret = accessTokenSecret;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public void setResourceURL(String resourceURL) {
        this.resourceURL = resourceURL;
    }

    public boolean isAuthorized() {
        return accessToken != null;
    }
}
