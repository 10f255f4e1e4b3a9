package com.twitter.sdk.android.core;

import android.content.Context;

/**
 * Stand-in for the Twitter kit's entry point; the stand-in needs no set-up.
 */
public class Twitter {

    public static void initialize(Context context) {
    }
}
