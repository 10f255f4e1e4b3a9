/*
 * Declares what every channel SDK implements: the account calls (init, login, logout, pay, role
 * reporting and exit), which answer through the listener types, and the host Activity's lifecycle,
 * new-intent, result, configuration and back-press callbacks, which reach the channel through
 * these methods.
 */
package com.cyviza.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.cyviza.sdk.listener.OnExitListener;
import com.cyviza.sdk.listener.OnInitListener;
import com.cyviza.sdk.listener.OnLoginListener;
import com.cyviza.sdk.listener.OnLogoutListener;
import com.cyviza.sdk.listener.OnPaymentListener;

/**
 * A channel SDK: UnionSDKManager loads one by name and forwards every call and lifecycle event to it.
 */
public interface IUnionSDK {

    void init(Context context, OnInitListener initListener);

    void login(boolean orientation, OnLoginListener listener);

    /**
     * logout takes no listener, so its outcome reaches only the listener set here; set it before
     * calling logout.
     */
    void setLogoutListener(OnLogoutListener listener);

    void logout();

    /**
     * The outcome arrives on the listener, either as a PaymentResult or as a code and a message.
     */
    void pay(String roleid, String rolename, String rolelevel, float money, String serverid,
             String productName, String productDesc, String orderId, String attach,
             OnPaymentListener listener);

    void submitRoleInfo(String serverId, String serverName, String roleId, String roleName, String balance,
                        String roleLevel, String vipLevel, String partyName, String roleCreateTime);

    void exit(OnExitListener exitCallback);

    void onCreate();

    void onStart();

    void onRestart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onNewIntent(Intent intent);

    /**
     * These carry the Activity's own arguments, so a channel can pick out the results of the
     * screens it started.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onConfigurationChanged(Configuration newConfig);

    void onBackPressed();
}
