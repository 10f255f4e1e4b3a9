/*
 * A plain holder that the login code fills field by field and then hands to
 * OnLoginListener.onLoginSuccess.
 */
package com.cyviza.sdk.listener;

/**
 * A login's result: the account's uid, its session token and the name of the account or channel.
 */
public class LoginResult {
    public String uid;
    public String sessionId;
    public String username;
    /**
     * FacebookAgent never sets this, so it stays 0 for that login.
     */
    public long logintime;
}
