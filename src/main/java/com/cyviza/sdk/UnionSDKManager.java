/*
 * Routes game calls to a single channel plugin loaded by reflection, adding a server login check
 * and a server order step before payment. getInstance builds the singleton once, and its
 * constructor reads the channel name from manifest metadata and loads the plugin class. If that
 * load fails, every later method quietly does nothing. init must run before login or pay because
 * it fills appid, which both requests send. A successful login sets userId, which pay and logout
 * need. The state lives in static fields shared by all callers, and lifecycle callbacks are passed
 * to the plugin unchanged.
 */
package com.cyviza.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.cyviza.sdk.listener.LoginResult;
import com.cyviza.sdk.listener.OnExitListener;
import com.cyviza.sdk.listener.OnInitListener;
import com.cyviza.sdk.listener.OnLoginListener;
import com.cyviza.sdk.listener.OnLogoutListener;
import com.cyviza.sdk.listener.OnPaymentListener;
import com.cyviza.sdk.utils.SFLog;
import com.cyviza.sdk.utils.TrackingIOReporter;
import com.cyviza.sdk.web.GetDataImpl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class UnionSDKManager implements IUnionSDK {

    /**
     * Every getInstance call with a non-null context replaces this, so the reporters and network
     * helpers use the latest context given, not necessarily the one the constructor saw.
     */
    private static Context mContext;
    /**
     * Null when the plugin class could not be loaded or created; every delegating method checks it
     * first.
     */
    private static IUnionSDK channel_sdk;
    private static UnionSDKManager instance;
    /**
     * Fallback when the manifest has no usable SFChannel value; logins on this channel skip the
     * server check.
     */
    private final static String DEFAULT_CHANNEL = "hwsfrz";
    /**
     * Starts as the manifest value, then login may overwrite it with a social provider name; the
     * new value persists and is sent with later payment requests.
     */
    private static String channel_name;
    private static String appid;
    /**
     * Set only after a successful login; pay and logout do nothing while it is null.
     */
    private static String userId;

    public synchronized static UnionSDKManager getInstance(Context context) {
        SFLog.msg("get instance");
        // Off the main thread this only logs a warning and carries on creating or returning the
        // instance.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            SFLog.msg("实例化失败，未在主线程调用");
        }

        if (instance == null) {
            instance = new UnionSDKManager(context);
        }

        // A null context keeps whatever context was stored before.
        if (context != null)
            mContext = context;

        return instance;
    }

    public static String getAppid() {
        return appid;
    }

    /**
     * Reached only through getInstance, so the plugin is loaded once per process.
     */
    private UnionSDKManager(Context context) {
        mContext = context;

        initPlugin();
    }

    private void initPlugin() {
        SFLog.msg("SDK Plugin: initialize...");

        ApplicationInfo appInfo;

        try {
            appInfo = mContext.getPackageManager().
                    getApplicationInfo(mContext.getPackageName(),
                            PackageManager.GET_META_DATA);
            // A missing metaData bundle or missing key both leave null here, which the finally
            // block then replaces.
            channel_name = appInfo.metaData == null ? null : appInfo.metaData.getString("SFChannel");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            SFLog.msg(Log.DEBUG, "NOT FOUND Plugin setting");
        } finally {
            // Runs even after NameNotFoundException, so channel_name is never null or empty once
            // this method ends; for example, SFChannel set to "" becomes "hwsfrz".
            if(channel_name == null || channel_name.equals(""))
                channel_name = DEFAULT_CHANNEL;
        }

        // The plugin class is fixed; channel_name does not choose it and only goes into server
        // requests.
        final String pluginPath = "com.cyviza.sdk.overseas.UnionSDK";

        SFLog.msg("SDK Plugin: " + pluginPath);

        try {
            // Needs a public no-argument constructor. On any caught failure channel_sdk stays
            // null, and the method still logs completion.
            channel_sdk = (IUnionSDK) Class.forName(pluginPath).newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            SFLog.msg(Log.INFO, "SDK Plugin: ClassNotFoundException");
        } catch (InstantiationException e) {
            e.printStackTrace();
            SFLog.msg(Log.INFO, "SDK Plugin: InstantiationException");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            SFLog.msg(Log.INFO, "SDK Plugin: IllegalAccessException");
        }

        SFLog.msg("SDK Plugin: initialize... DONE! ");
    }

    /**
     * Bundle.getInt returns 0 for a missing key, so metadata without SF_APPID gives appid "0"; an
     * SF_APPID of 1001 gives "1001".
     */
    private void getAppID(Context context) {
        ApplicationInfo appInfo;
        PackageManager pm = context.getPackageManager();

        try {
            appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;

            if (bundle != null) {
                //如果bundle不为空
                appid = "" + bundle.getInt("SF_APPID");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void init(Context context, OnInitListener initListener) {
        // appid is filled before the plugin init and the reporters, so it is ready for any login
        // that follows.
        getAppID(context);

        if (channel_sdk != null) {
            channel_sdk.init(context, initListener);
        }
        // Install and startup are reported even when no plugin loaded, using the stored context
        // rather than the argument.
        TrackingIOReporter.getInstance(mContext).reportInstall();
        TrackingIOReporter.getInstance(mContext).reportStartUp();
    }

    @Override
    public void login(final boolean orientation, final OnLoginListener listener) {
        if (channel_sdk != null) {
            SFLog.msg("login...");
            SFLog.msg(channel_sdk.toString());
            // The plugin's result is wrapped so it can be checked on the server before the game's
            // listener hears of it.
            channel_sdk.login(orientation, new OnLoginListener() {
                @Override
                public void onLoginSuccess(final LoginResult loginResult) {
                    SFLog.msg("onLoginSuccess: " + loginResult.username);

                    // These are exact matches on the username. If none matches, channel_name keeps
                    // its earlier value, whether from the manifest or a previous login.
                    if (loginResult.username.contentEquals("facebook"))
                        channel_name = "facebook";

                    if (loginResult.username.contentEquals("twitter"))
                        channel_name = "twitter";

                    if (loginResult.username.contentEquals("google"))
                        channel_name = "google";



                    // The server check runs for every channel except the default one, including a
                    // non-default channel named in the manifest.
                    if (!channel_name.contentEquals(DEFAULT_CHANNEL)) {

                        //根据渠道类型向自己的服务器验证登录是否有效
                        new AsyncTask<LoginResult, Void, String>() {
                            LoginResult mRet = null;

                            @Override
                            protected String doInBackground(LoginResult... rets) {
                                // Kept in a field so onPostExecute can update and return the same
                                // result object.
                                mRet = rets[0];

                                String postData = null;
                                try {
                                    // Only the session token is URL-encoded, so a token "a b" is
                                    // sent as "a+b"; uid, appid and username go in as they are.
                                    postData = String.format("uid=%s&token=%s&appid=%s&channel=%s", mRet.uid, URLEncoder.encode(mRet.sessionId, "UTF-8"), appid, mRet.username);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }

                                return GetDataImpl.getInstance(mContext).login("https://api.sdk-union.example/unionapi.php?ac=login", postData);
                            }

                            @Override
                            protected void onPostExecute(String s) {
                                // the response carries the session token, so its body is not logged
                                SFLog.msg("onPostExecute");

                                int code = -99;
                                String msg = "";

                                try {
                                    JSONObject jsonObject = new JSONObject(s);
                                    // Any code other than 1, including the -1 for a missing code,
                                    // ends as -99 in the else branch below, so the game's failure
                                    // callback gets -99 on every failed path here.
                                    if (jsonObject.isNull("code")) {
                                        code = -1;
                                    } else {
                                        code = jsonObject.getInt("code");
                                    }
                                    msg = jsonObject.getString("message");

                                    JSONObject data = jsonObject.getJSONObject("data");
                                    // On success the server's uid, login time and token replace
                                    // the plugin's values, so the game receives the server-issued
                                    // session.
                                    if (code == 1 && null != data) {
                                        mRet.uid = data.getString("uid");
                                        mRet.logintime = Long.parseLong(data.getString("logintime"));
                                        mRet.sessionId = data.getString("token");
                                    }else {
                                        System.out.println("prefix error: " + code + "  " + msg);
                                        code = -99;
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    code = -99;
                                }

                                // userId is set here or in the default-channel branch, and nowhere
                                // else.
                                if (code == 1) {
                                    userId = mRet.uid;
                                    listener.onLoginSuccess(mRet);
                                } else {
                                    SFLog.msg("code:" + code + ",msg:" + msg);
                                    listener.onLoginFailure(code, msg);
                                }
                            }
                        }.execute(loginResult);
                    }
                    else {
                        // On the default channel the plugin's result is passed through without a
                        // server round trip.
                        userId = loginResult.uid;
                        listener.onLoginSuccess(loginResult);
                    }
                }

                @Override
                public void onLoginFailure(int status, String msg) {
                    // A null message becomes a fixed network-error text, so the game's listener
                    // always receives some message.
                    if (msg == null)
                        msg = "网络异常";
                    SFLog.msg(msg);
                    listener.onLoginFailure(status, msg);
                }
            });
        }
    }

    @Override
    public void setLogoutListener(OnLogoutListener listener) {
        if (channel_sdk != null) {
            channel_sdk.setLogoutListener(listener);
        }
    }

    @Override
    public void logout() {
        // Logging out with no user logged in does nothing and does not reach the plugin; userId is
        // cleared only after the plugin's logout is called.
        if (channel_sdk != null && null != userId) {
            SFLog.msg("logout...");
            channel_sdk.logout();
            userId = null;
        }
    }

    @Override
    public
    void pay(final String roleid, final String rolename,
             final String rolelevel,
             final float money , final String serverid,
             final String productName,
             final String productDesc,
             final String orderId,
             final String attach,
             final OnPaymentListener listener) {
        // Without a loaded plugin or a logged-in user this returns without calling the listener.
        if (channel_sdk != null && null != userId) {
            SFLog.msg("pay...");


            // Payment takes two steps: an order is created on the server first, and only a
            // successful reply starts the plugin's payment.
            new AsyncTask<Void, Void, String>() {

                @Override
                protected String doInBackground(Void... params) {

                    String postData = "";
                    try {
                        // attach and productName are URL-encoded while the other values are sent
                        // raw; money goes through String.valueOf, so 6f is sent as "6.0".
                        // rolename, rolelevel and productDesc are not sent.
                        postData = String.format("uid=%s&charId=%s&callbackInfo=%s&serverId=%s&cporderid=%s&sdkversion=%s&ostype=android&productname=%s&appid=%s&money=%s&channel=%s",
                                userId, roleid, URLEncoder.encode(attach, "UTF-8"), serverid,orderId,"5.2",
                                URLEncoder.encode(productName,"UTF-8"), appid, String.valueOf(money), channel_name);

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    return GetDataImpl.getInstance(UnionSDKManager.mContext).pay("https://api.sdk-union.example/unionapi.php?ac=pay_order", postData);
                }

                @Override
                protected void onPostExecute(String response) {
                    SFLog.msg("Payment start："+response);

                    int code = -99;
                    String msg = "";
                    String channelOrderId = "";
                    String callbackInfo = "";
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        if (jsonObject.isNull("code")) {
                            code = -1;
                        } else {
                            code = jsonObject.getInt("code");
                        }
                        msg = jsonObject.getString("message");
                        JSONObject data = jsonObject.getJSONObject("data");
                        System.out.println(data.optString("orderid"));
                        // The server's order id and callbackInfo replace the game's orderId and
                        // attach in the plugin call below.
                        if (code == 1 && !data.isNull("orderid")) {
                            channelOrderId = data.getString("orderid");
                            callbackInfo = data.getString("callbackInfo");
                        }else {
                            System.out.println("channel error: " + code + "  " + msg);
                            code = -99;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        callbackInfo = "";
                    }


                    // The plugin's pay runs on the main thread because onPostExecute does.
                    if (code == 1) {
                        channel_sdk.pay(roleid, rolename, rolelevel, money, serverid, productName, productDesc, channelOrderId, callbackInfo, listener);
                    } else {
                        // The game's listener hears only failures from this step; success is
                        // reported by the plugin through the same listener.
                        listener.onPayFailure(code, msg);
                    }

                }
            }.execute();

            // This runs right after the task starts, before the server replies, so the payment is
            // reported even when order creation later fails.
            TrackingIOReporter.getInstance(mContext).reportPayment(userId, String.valueOf(money));
        }
    }

    @Override
    public void submitRoleInfo(String serverId, String serverName, String roleId, String roleName, String balance, String roleLevel, String vipLevel, String partyName, String roleCreateTime) {
        SFLog.msg("updateGameRoleData...");
        if (channel_sdk != null) {
            // Role data goes straight to the plugin with no server request.
            channel_sdk.submitRoleInfo(serverId, serverName, roleId, roleName, balance, roleLevel, vipLevel, partyName, roleCreateTime);
        }
    }

    @Override
    public void onCreate() {
        if (channel_sdk != null) {
            channel_sdk.onCreate();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (channel_sdk != null) {
            channel_sdk.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (channel_sdk != null) {
            channel_sdk.onNewIntent(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (channel_sdk != null) {
            channel_sdk.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPause() {
        if (channel_sdk != null) {
            channel_sdk.onPause();
        }
    }

    @Override
    public void onDestroy() {
        if (channel_sdk != null) {
            channel_sdk.onDestroy();
        }
    }

    @Override
    public void onStop() {
        if (channel_sdk != null) {
            channel_sdk.onStop();
        }
    }

    @Override
    public void onStart() {
        if (channel_sdk != null) {
            channel_sdk.onStart();
        }
    }

    @Override
    public void onResume() {
        if (channel_sdk != null) {
            channel_sdk.onResume();
        }
    }

    @Override
    public void onRestart() {
        if (channel_sdk != null) {
            channel_sdk.onRestart();
        }
    }

    @Override
    public void onBackPressed() {
        if (channel_sdk != null) {
            channel_sdk.onBackPressed();
        }
    }

    /**
     * A convenience that passes a null callback; the plugin decides how to handle it.
     */
    public void exit() {
        exit(null);
    }

    @Override
    public void exit(OnExitListener exitCallback) {
        if (channel_sdk != null) {
            channel_sdk.exit(exitCallback);
        }
    }
}
