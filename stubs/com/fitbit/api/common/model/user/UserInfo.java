package com.fitbit.api.common.model.user;

/**
 * Stand-in for fitbit4j (com.fitbit.api), which is not served here: the profile of the signed-in Fitbit user.
 */
public class UserInfo {

    private final String displayName;
    private final String fullName;
    private final String city;

    public UserInfo(String displayName, String fullName, String city) {
        this.displayName = displayName;
        this.fullName = fullName;
        this.city = city;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getFullName() {
        return fullName;
    }

    public String getCity() {
        return city;
    }
}
