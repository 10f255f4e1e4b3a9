/*
 * Success carries a LoginResult; failure carries a code and a message.
 */
package com.cyviza.sdk.listener;

public interface OnLoginListener {

    void onLoginSuccess(LoginResult result);

    void onLoginFailure(int errorCode, String msg);
}
