package com.google.android.gms.auth.api.signin;

import android.content.Intent;

/**
 * Stand-in for Google sign-in's client: its intent starts the sign-in screen.
 */
public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        // Starts whatever handles this action, with only the client id as an extra, while Google's
        // intent opens the Play services sign-in screen.
        return new Intent(ACTION_SIGN_IN).putExtra("serverClientId", options.idTokenClientId);
    }
}
