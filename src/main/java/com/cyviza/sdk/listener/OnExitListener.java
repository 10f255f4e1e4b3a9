/*
 * Reports an exit's outcome; a failure carries no detail.
 */
package com.cyviza.sdk.listener;

public interface OnExitListener {

    void onSuccess();

    void onFailure();
}
