/*
 * Reports an init's outcome; only a failure carries a message.
 */
package com.cyviza.sdk.listener;

public interface OnInitListener {

    void onSuccess();

    void onFailure(String msg);
}
