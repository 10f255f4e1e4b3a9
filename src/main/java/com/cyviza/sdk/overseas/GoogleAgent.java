package com.cyviza.sdk.overseas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.cyviza.sdk.listener.LoginResult;
import com.cyviza.sdk.listener.OnLoginListener;

public class GoogleAgent {
    private GoogleSignInClient mGoogleSignInClient;

    private static final int RC_SIGN_IN = 9001;

    /**
     * The ID-token client id comes from the "google_id" key in the "abc" preferences, and is "" if
     * never stored.
     */
    public void init(Context context) {
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        SharedPreferences sharedPreferences = context.getSharedPreferences("abc", Context.MODE_PRIVATE);
        String google_id = sharedPreferences.getString("google_id", "");
        Log.e("cxhy_google_id",google_id);
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestId()
                .requestIdToken(google_id)
                .requestProfile()
                .build();
        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(context, gso);
    }

    public void login(Context context) {
        // Initializes on first use. The context must be an Activity because of the cast below.
        if (mGoogleSignInClient == null)
            init(context);
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        ((Activity)context).startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Only RC_SIGN_IN is handled. An ApiException is logged and reported to the listener with its
     * status code.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, final OnLoginListener listener) {
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                String accountName = account.getAccount().name;
                String displayName = account.getDisplayName();
                String accountId = account.getId();
                String token = account.getIdToken();
                Log.d("cxhy_account", "account=" + accountName);
                Log.d("cxhy_displayName", "displayName=" + displayName);
                Log.d("cxhy_id", "id=" + accountId);
                //登录成功回调接口
                LoginResult result = new LoginResult();
                // uid is the Google account id, sessionId the ID token, and username is always
                // "google".
                result.uid = accountId;
                result.sessionId = token;
                result.username = "google";
                listener.onLoginSuccess(result);
            } catch (ApiException e) {
                Log.d("cxhy_ApiException", "google signInResult:failed code=" + e.getStatusCode());
                listener.onLoginFailure(e.getStatusCode(), "google signInResult:failed code=" + e.getStatusCode());
            }
        }
    }
}
