/*
 * Wraps Twitter Kit login. init must run before login, because login uses the TwitterAuthClient
 * that init creates. The host activity must forward its results through onActivityResult so the
 * client can finish authorization. On success the user ID and the string form of the auth token
 * are mapped into a LoginResult with username "twitter"; on failure the listener gets -99.
 */
package com.cyviza.sdk.overseas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.cyviza.sdk.listener.LoginResult;
import com.cyviza.sdk.listener.OnLoginListener;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

public class TwitterAgent {

    private TwitterAuthClient twitterAuthClient;

    public void init(Context context) {
        //配置
        Twitter.initialize(context);
        twitterAuthClient = new TwitterAuthClient();
    }

    public void login(final Context context, final OnLoginListener loginListener) {
        // context must be an Activity, because authorize needs one to start the Twitter
        // authorization screen.
        twitterAuthClient.authorize((Activity) context, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                Toast.makeText(context,"twitter login success",Toast.LENGTH_SHORT).show();
                // The token is the String.valueOf form of the TwitterAuthToken object.
                String token = String.valueOf(result.data.getAuthToken());
                String uid = result.data.getUserId() + "";
                Log.d("dev_tw", "userId=" + uid);
                if (token == null || uid == null) return;
                //登录成功回调接口
                LoginResult loginResult = new LoginResult();
                loginResult.uid = uid;
                loginResult.sessionId = token;
                loginResult.username = "twitter";
                loginListener.onLoginSuccess(loginResult);
            }

            @Override
            public void failure(TwitterException e) {
                Toast.makeText(context,"twitter login fail",Toast.LENGTH_SHORT).show();
                // Every TwitterException is reported with the same code, -99, whatever its cause.
                loginListener.onLoginFailure(-99, "twitter login fail");
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes every result through unfiltered; the auth client only acts on the result of its
        // own authorization request.
        twitterAuthClient.onActivityResult(requestCode, resultCode, data);
    }
}
