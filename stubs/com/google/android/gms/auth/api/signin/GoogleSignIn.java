package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Google sign-in. The sign-in screen's result carries the account as string extras:
 * id, idToken, email and displayName.
 */
public class GoogleSignIn {
    /** Google's status code for a failed sign-in. */
    public static final int SIGN_IN_FAILED = 12500;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /**
     * The account in the screen's result, or an ApiException when it holds none.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        // Any missing account, a cancel included, fails with SIGN_IN_FAILED, while Google sign-in
        // reports a cancel with its own SIGN_IN_CANCELLED code.
        if (data == null || data.getStringExtra("id") == null) {
            return new Task<GoogleSignInAccount>(null, new ApiException(SIGN_IN_FAILED, "no account"));
        }
        return new Task<GoogleSignInAccount>(new GoogleSignInAccount(data.getStringExtra("id"),
                data.getStringExtra("idToken"), data.getStringExtra("email"),
                data.getStringExtra("displayName")), null);
    }
}
