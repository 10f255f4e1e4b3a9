package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * Stand-in for the Twitter kit's sign-in: authorize starts the sign-in screen for a result, and
 * that result, with the string extras userId and token, is handed to the callback.
 */
public class TwitterAuthClient {
    public static final int REQUEST_CODE = 140;
    public static final String ACTION_SIGN_IN = "com.twitter.sdk.android.core.SIGN_IN";

    private Callback<TwitterSession> callback;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        this.callback = callback;
        activity.startActivityForResult(new Intent(ACTION_SIGN_IN), REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        Callback<TwitterSession> pending = callback;
        callback = null;
        String userId = data == null ? null : data.getStringExtra("userId");
        String token = data == null ? null : data.getStringExtra("token");
        if (resultCode != Activity.RESULT_OK || userId == null || token == null) {
            pending.failure(new TwitterException("sign-in failed or cancelled"));
            return;
        }
        try {
            // The session goes only to the callback, while Twitter's client also stores it as the
            // kit's active session.
            pending.success(new Result<TwitterSession>(new TwitterSession(token, Long.parseLong(userId))));
        } catch (NumberFormatException e) {
            pending.failure(new TwitterException("bad user id: " + userId));
        }
    }
}
