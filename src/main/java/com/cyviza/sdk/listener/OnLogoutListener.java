/*
 * Both paths carry a code and a message; registered through IUnionSDK.setLogoutListener.
 */
package com.cyviza.sdk.listener;

public interface OnLogoutListener {

    void onLogoutSuccess(int code, String msg);

    void onLogoutFailure(int code, String msg);
}
