package com.twitter.sdk.android.core;

/**
 * Stand-in for a signed-in Twitter session: the user id and the auth token.
 */
public class TwitterSession {
    private final String authToken;
    private final long userId;

    public TwitterSession(String authToken, long userId) {
        this.authToken = authToken;
        this.userId = userId;
    }

    /**
     * A plain string here, while Twitter's session gives a TwitterAuthToken holding both token and
     * secret.
     */
    public String getAuthToken() {
        return authToken;
    }

    public long getUserId() {
        return userId;
    }
}
