/*
 * Turns a Facebook login into the SDK's LoginResult. init must run before onActivityResult,
 * because it creates the CallbackManager that onActivityResult uses; calling onActivityResult
 * first throws a NullPointerException. Only a success reaches the listener. Cancel and error are
 * only logged, so the caller gets no callback in those cases.
 */
package com.cyviza.sdk.overseas;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cyviza.sdk.listener.LoginResult;
import com.cyviza.sdk.listener.OnLoginListener;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;

public class FacebookAgent {

    private CallbackManager callbackManager;

    /**
     * Registers the login callback; results reach it only through onActivityResult.
     */
    public void init(Context context, final OnLoginListener loginListener) {
        // Each init makes a fresh manager and overwrites the field, so later results go through
        // the newest one.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<com.facebook.login.LoginResult>() {
            @Override
            public void onSuccess(com.facebook.login.LoginResult result) {
                // uid is the Facebook user id, sessionId the access token, and username is always
                // "facebook".
                LoginResult loginResult = new LoginResult();
                loginResult.uid = result.getAccessToken().getUserId();
                loginResult.sessionId = result.getAccessToken().getToken();
                loginResult.username = "facebook";
                loginListener.onLoginSuccess(loginResult);
            }

            @Override
            public void onCancel() {
                // The listener hears nothing here or on error, so any waiting UI must not wait for
                // a callback.
                Log.d("dev_fb", "facebook login cancel");
            }

            @Override
            public void onError(FacebookException e) {
                Log.d("dev_fb", "facebook login error: " + e.getMessage());
            }
        });
    }

    /**
     * The host Activity must forward its results here, or the login callback never fires.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
