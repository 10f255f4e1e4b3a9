package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

/**
 * Stand-in for the Facebook SDK's callback manager: the login screen's result, with the string
 * extras userId and token, is handed to the registered login callback.
 */
public class CallbackManager {
    public static final int LOGIN_REQUEST_CODE = 64206;

    private FacebookCallback<LoginResult> loginCallback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /**
     * Holds one login callback, which each call replaces; the SDK's CallbackManager is an
     * interface whose implementation keeps callbacks by request code.
     */
    public void registerLoginCallback(FacebookCallback<LoginResult> callback) {
        this.loginCallback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE || loginCallback == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            loginCallback.onCancel();
        } else if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra("token") == null) {
            loginCallback.onError(new FacebookException("login failed"));
        } else {
            loginCallback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra("token"),
                    data.getStringExtra("userId"))));
        }
        return true;
    }
}
