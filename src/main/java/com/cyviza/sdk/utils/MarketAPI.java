/*
 * Builds the parameters for each SDK server request and starts it. Every public method fills a
 * fresh HashMap of string keys, usually an "ac" command name plus its fields, or a single "params"
 * string the caller has already built. It then passes the context, an ACTION_ constant, the
 * caller's listener and the map to a new ApiAsyncTask and calls execute(). The methods return
 * nothing, so a request's outcome can only reach the caller through that listener or ApiAsyncTask
 * itself. The action constants line up with the package-private URL table, where only the Weibo
 * and QQ entries differ from the common sdkapi.php address.
 */
package com.cyviza.sdk.utils;

import android.content.Context;

import com.cyviza.sdk.data.RoleInfo;

import java.util.HashMap;

/**
 * Has only static members and keeps no mutable state, so each call builds and starts one
 * independent request.
 */
public class MarketAPI {

    /**
     * Codes run without gaps from 0x00 to 0x17 and then from 0x1e to 0x23; 0x18 to 0x1d have no
     * constant. Because the URL table is indexed by these values, a new code must point at an
     * entry that exists in that table.
     */
    public static final int ACTION_GET_LOGIN_KEY = 0x00;
    public static final int ACTION_GET_SOFT_UPDATE = 0x01;
    public static final int ACTION_GET_ORDER_ID = 0x02;
    public static final int ACTION_CHECK_LOGIN = 0x03;
    public static final int ACTION_LOGOUT_SERVER = 0x04;
    public static final int ACTION_GET_BAR_URL = 0x05;
    public static final int ACTION_SUBMIT_ROLEINFO = 0x06;
    public static final int ACTION_ACCOUNT_BIND = 0x07;
    public static final int ACTION_GET_VERIFY_CODE = 0x08;
    public static final int ACTION_ACCOUNT_THIRD_BOUND = 0x09;
    public static final int ACTION_VERIFY_CODE = 0x0A;

    public static final int ACTION_PWD_RESET = 0x0B;
    public static final int ACTION_ACCOUNT_FIND = 0x0C;
    public static final int ACTION_PWD_CHANGE = 0x0D;
    public static final int ACTION_REGISTER_ONE = 0x0E;
    public static final int ACTION_REGISTER_PHONE = 0x0F;
    public static final int ACTION_REGISTER_ACTION = 0x10;
    /**
     * 0x11 is 17, the position of the api.weibo.com token URL in the table; every other position
     * below 0x1f holds the sdkapi.php URL.
     */
    public static final int ACTION_OAUTH_WEIBO = 0x11;
    public static final int ACTION_QUICKPAY_HEEPAYWX = 0x12;
    public static final int ACTION_QUICKPAY_HEEPAYZFB = 0x13;
    public static final int ACTION_QUICKPAY_SHENGPAY = 0x14;
    public static final int ACTION_QUICKPAY_ALIPAY = 0x15;
    public static final int ACTION_QUICKPAY_18ZFWX = 0x16;
    /**
     * getLoginKeyParams sends this code while still using ac=getloginkey, so the action code, not
     * the "ac" value, is what separates it from getLoginKey.
     */
    public static final int ACTION_GET_LOGIN_KEY_PARAM = 0x17;
    public static final int ACTION_GET_BALANCE = 0x1e;
    /**
     * 0x1f (31) and 0x20 (32) are the table positions of QQ's oauth2.0/token and oauth2.0/me URLs,
     * which oauthQQ and accessTokenQQ reach.
     */
    public static final int ACTION_OAUTH_QQ = 0x1f;
    public static final int ACTION_ACCESS_TOKEN_QQ = 0x20;
    public static final int ACTION_CHECK_ORDER = 0x22;
    /**
     * Declared after ACTION_CHECK_ORDER, but its value 0x21 falls between 0x20 and 0x22; the
     * value, not the declaration order, picks the table slot.
     */
    public static final int ACTION_SHIMING = 0x21;
    public static final int ACTION_JOY_CONFIG = 0x23;
    // Indexed by action code
    static final String[] API_URLS =
            {
                    "https://api.playhub.example/sdkapi.php?sdkversion=5.2",
                    "https://api.playhub.example/sdkapi.php?sdkversion=5.2",
                    "https://api.playhub.example/sdkapi.php?sdkversion=5.2",
                    "https://api.playhub.example/sdkapi.php?sdkversion=5.2",
                    "https://api.playhub.example/sdkapi.php?sdkversion=5.2",
                    "https://api.playhub.example/sdkapi.php?sdkversion=5.2",
                    "https://api.playhub.example/sdkapi.php?sdkversion=5.2",
                    "https://api.playhub.example/sdkapi.php?sdkversion=5.2",
                    "https://api.playhub.example/sdkapi.php?sdkversion=5.2",
                    "https://api.playhub.example/sdkapi.php?sdkversion=5.2",
                    "https://api.playhub.example/sdkapi.php?sdkversion=5.2",
                    "https://api.playhub.example/sdkapi.php?sdkversion=5.2",
                    "https://api.playhub.example/sdkapi.php?sdkversion=5.2",
                    "https://api.playhub.example/sdkapi.php?sdkversion=5.2",
                    "https://api.playhub.example/sdkapi.php?sdkversion=5.2",
                    "https://api.playhub.example/sdkapi.php?sdkversion=5.2",
                    "https://api.playhub.example/sdkapi.php?sdkversion=5.2",
                    "https://api.weibo.com/oauth2/access_token",
                    "https://api.playhub.example/sdkapi.php?sdkversion=5.2",
                    "https://api.playhub.example/sdkapi.php?sdkversion=5.2",
                    "https://api.playhub.example/sdkapi.php?sdkversion=5.2",
                    "https://api.playhub.example/sdkapi.php?sdkversion=5.2",
                    "https://api.playhub.example/sdkapi.php?sdkversion=5.2",
                    "https://api.playhub.example/sdkapi.php?sdkversion=5.2",
                    "https://api.playhub.example/sdkapi.php?sdkversion=5.2",
                    "https://api.playhub.example/sdkapi.php?sdkversion=5.2",
                    "https://api.playhub.example/sdkapi.php?sdkversion=5.2",
                    "https://api.playhub.example/sdkapi.php?sdkversion=5.2",
                    "https://api.playhub.example/sdkapi.php?sdkversion=5.2",
                    "https://api.playhub.example/sdkapi.php?sdkversion=5.2",
                    "https://api.playhub.example/sdkapi.php?sdkversion=5.2",
                    "https://graph.qq.com/oauth2.0/token",
                    "https://graph.qq.com/oauth2.0/me",
                    "https://api.playhub.example/sdkapi.php?sdkversion=5.2",
                    "https://api.playhub.example/sdkapi.php?sdkversion=5.2",
                    "https://api.playhub.example/sdkapi.php?sdkversion=5.2",
                    "https://api.playhub.example/sdkapi.php?sdkversion=5.2",
                    "https://api.playhub.example/sdkapi.php?sdkversion=5.2",
                    "https://api.playhub.example/sdkapi.php?sdkversion=5.2",
                    "https://api.playhub.example/sdkapi.php?sdkversion=5.2",
                    "https://api.playhub.example/sdkapi.php?sdkversion=5.2",
                    "https://api.playhub.example/sdkapi.php?sdkversion=5.2",
                    "https://api.playhub.example/sdkapi.php?sdkversion=5.2",
                    "https://api.playhub.example/sdkapi.php?sdkversion=5.2",
                    "https://api.playhub.example/sdkapi.php?sdkversion=5.2",
                    "https://api.playhub.example/sdkapi.php?sdkversion=5.2",
                    "https://api.playhub.example/sdkapi.php?sdkversion=5.2",
                    "https://api.playhub.example/sdkapi.php?sdkversion=5.2",
                    "https://api.playhub.example/sdkapi.php?sdkversion=5.2",
                    "https://api.playhub.example/sdkapi.php?sdkversion=5.2",
                    "https://api.playhub.example/sdkapi.php?sdkversion=5.2",
                    "https://api.playhub.example/sdkapi.php?sdkversion=5.2",
                    "https://api.playhub.example/sdkapi.php?sdkversion=5.2",
                    "https://api.playhub.example/sdkapi.php?sdkversion=5.2",
                    "https://api.playhub.example/sdkapi.php?sdkversion=5.2",
                    "https://api.playhub.example/sdkapi.php?sdkversion=5.2",
                    "https://api.playhub.example/sdkapi.php?sdkversion=5.2",
                    "https://api.playhub.example/sdkapi.php?sdkversion=5.2",
                    "https://api.playhub.example/sdkapi.php?sdkversion=5.2",
                    "https://api.playhub.example/sdkapi.php?sdkversion=5.2",
                    "https://api.playhub.example/sdkapi.php?sdkversion=5.2",
                    "https://api.playhub.example/sdkapi.php?sdkversion=5.2",
                    "https://api.playhub.example/sdkapi.php?sdkversion=5.2",
                    "https://api.playhub.example/sdkapi.php?sdkversion=5.2"
            };
    /**
     * Codes grouped as POST actions: login, account, registration, Weibo OAuth and SHIMING.
     * Position matches value only up to index 17; index 18 holds 0x17 and index 19 holds 0x21. The
     * array is therefore a set of codes to search, not a table indexed by code.
     */
    static final int[] API_POST_ACTION =
            {
                    ACTION_GET_LOGIN_KEY, ACTION_GET_SOFT_UPDATE, ACTION_GET_ORDER_ID, ACTION_CHECK_LOGIN, ACTION_LOGOUT_SERVER,
                    ACTION_GET_BAR_URL, ACTION_SUBMIT_ROLEINFO, ACTION_ACCOUNT_BIND, ACTION_GET_VERIFY_CODE, ACTION_ACCOUNT_THIRD_BOUND,
                    ACTION_VERIFY_CODE, ACTION_PWD_RESET, ACTION_ACCOUNT_FIND, ACTION_PWD_CHANGE, ACTION_REGISTER_ONE,
                    ACTION_REGISTER_PHONE, ACTION_REGISTER_ACTION, ACTION_OAUTH_WEIBO, ACTION_GET_LOGIN_KEY_PARAM,
                    ACTION_SHIMING,
            };

    /**
     * Codes grouped as GET actions: the quickpay payments, balance, QQ OAuth and order check.
     */
    static final int[] API_GET_ACTION =
            {
                    ACTION_QUICKPAY_HEEPAYWX, ACTION_QUICKPAY_ALIPAY, ACTION_QUICKPAY_HEEPAYWX, ACTION_QUICKPAY_HEEPAYZFB, ACTION_QUICKPAY_SHENGPAY,
                    ACTION_GET_BALANCE, ACTION_OAUTH_QQ, ACTION_ACCESS_TOKEN_QQ, ACTION_CHECK_ORDER,
            };

    /**
     * Empty, so no action code belongs to the cache group.
     */
    static final int[] API_CACHE =
            {
            };

    /**
     * uid, appid and coopid are each added only when non-null and non-empty, so a blank value
     * leaves the key out rather than sending it empty. For example, uid "42", appid "" and coopid
     * null give {ac=getloginkey, uid=42, sdkversion=5.2}.
     */
    public static void getLoginKey(Context context, ApiAsyncTask.ApiRequestListener listener, String uid, String appid, String coopid) {
        final HashMap<String, String> params = new HashMap<String, String>(4);
        params.put("ac", "getloginkey");
        if (uid != null && !uid.equals("")) {
            params.put("uid", uid);
        }

        if (appid != null && !appid.equals("")) {
            params.put("appid", appid);
        }

        if (coopid != null && !coopid.equals("")) {
            params.put("coopid", coopid);
        }
        // Always sent in the body, with the same 5.2 as the sdkversion query string on the
        // sdkapi.php URLs.
        params.put("sdkversion", "5.2");

        new ApiAsyncTask(context, ACTION_GET_LOGIN_KEY, listener, params).execute();
    }

    /**
     * Same action code and ac value as getLoginKey, but without appid or coopid. isright is always
     * sent, turned into the text "true" or "false" by string concatenation. uid is still skipped
     * when null or empty.
     */
    public static void getLoginKeyByBar(Context context, ApiAsyncTask.ApiRequestListener listener, String uid, boolean isright) {
        final HashMap<String, String> params = new HashMap<String, String>(4);
        params.put("ac", "getloginkey");
        if (uid != null && !uid.equals("")) {
            params.put("uid", uid);
        }
        params.put("isright", "" + isright);
        params.put("sdkversion", "5.2");

        new ApiAsyncTask(context, ACTION_GET_LOGIN_KEY, listener, params).execute();
    }

    /**
     * The map is called param because the argument is already named params. The caller's string
     * goes under the key "params" only when it is non-empty, and the request goes out with
     * ACTION_GET_LOGIN_KEY_PARAM instead of ACTION_GET_LOGIN_KEY.
     */
    public static void getLoginKeyParams(Context context, ApiAsyncTask.ApiRequestListener listener, String uid, String params) {
        final HashMap<String, String> param = new HashMap<String, String>(4);
        param.put("ac", "getloginkey");
        if (uid != null && !uid.equals("")) {
            param.put("uid", uid);
        }
        if (params != null && !params.equals("")) {
            param.put("params", params);
        }
        param.put("sdkversion", "5.2");

        new ApiAsyncTask(context, ACTION_GET_LOGIN_KEY_PARAM, listener, param).execute();
    }


    /**
     * Unlike the login-key methods, appid, coopid and version are put unconditionally. HashMap
     * accepts null values, so a null argument becomes a key with a null value rather than being
     * left out.
     */
    public static void getSoftUpdate(Context context, ApiAsyncTask.ApiRequestListener listener, String appid, String coopid, String version) {
        final HashMap<String, String> params = new HashMap<String, String>(4);
        params.put("ac", "version");
        params.put("appid", appid);
        params.put("coopid", coopid);
        params.put("version", version);

        new ApiAsyncTask(context, ACTION_GET_SOFT_UPDATE, listener, params).execute();
    }

    /**
     * Balance query with ac=getyue. appid and sessionid are stored as given, and the code (0x1e)
     * is in the GET group.
     */
    public static void getBalance(Context context, ApiAsyncTask.ApiRequestListener listener, String appid, String sessionid) {
        final HashMap<String, String> params = new HashMap<String, String>(3);
        params.put("ac", "getyue");
        params.put("appid", appid);
        params.put("sessionid", sessionid);
        new ApiAsyncTask(context, ACTION_GET_BALANCE, listener, params).execute();
    }

    /**
     * Sends neither an ac key nor sdkversion. The map's only entry is the caller-built string
     * under "params", and nothing here checks or reformats it.
     */
    public static void getOrderId(Context context, ApiAsyncTask.ApiRequestListener listener, String paras) {
        final HashMap<String, String> params = new HashMap<String, String>(2);
        params.put("params", paras);
        new ApiAsyncTask(context, ACTION_GET_ORDER_ID, listener, params).execute();
    }

    /**
     * Like getOrderId, but also sends sdkversion 5.2. The map is called param because the argument
     * is named params.
     */
    public static void checkLogin(Context context, ApiAsyncTask.ApiRequestListener listener, String params) {
        final HashMap<String, String> param = new HashMap<String, String>(2);
        param.put("params", params);
        param.put("sdkversion", "5.2");
        new ApiAsyncTask(context, ACTION_CHECK_LOGIN, listener, param).execute();
    }

    /**
     * Sends ac=logout with the username as given; a null username is stored as a null value.
     */
    public static void logoutServer(Context context, ApiAsyncTask.ApiRequestListener listener, String username) {
        final HashMap<String, String> param = new HashMap<String, String>(2);
        param.put("ac", "logout");
        param.put("username", username);
        new ApiAsyncTask(context, ACTION_LOGOUT_SERVER, listener, param).execute();
    }

    /**
     * Sends ac=barurl keyed by appid; appid is not checked for null or emptiness.
     */
    public static void getBarUrl(Context context, ApiAsyncTask.ApiRequestListener listener, String appid) {
        final HashMap<String, String> param = new HashMap<String, String>(2);
        param.put("ac", "barurl");
        param.put("appid", appid);
        new ApiAsyncTask(context, ACTION_GET_BAR_URL, listener, param).execute();
    }

    /**
     * info must be non-null: its getters are called directly, so a null RoleInfo throws
     * NullPointerException before any task is created. The app id is concatenated with "" so its
     * string form is stored whatever type getAppid returns. The other getters' results go in
     * unchanged.
     */
    public static void submitRoleinfo(Context context, ApiAsyncTask.ApiRequestListener listener, RoleInfo info, String sessionId) {
        final HashMap<String, String> param = new HashMap<String, String>(2);
        param.put("ac", "roleinfo");
        param.put("sessionid", sessionId);
        param.put("serverid", info.getServerid());
        param.put("servername", info.getServername());
        param.put("roleid", info.getRoleid());
        param.put("rolename", info.getRolename());
        param.put("rolelevel", info.getRolelevel());
        param.put("rolectime", info.getRolectime());
        param.put("appid", "" + info.getAppid());
        new ApiAsyncTask(context, ACTION_SUBMIT_ROLEINFO, listener, param).execute();
    }

    /**
     * Sends ac=checkcode. email and countryCode are always put, so null is stored as a null value,
     * while username and type are added only when non-empty. It uses ACTION_VERIFY_CODE, the same
     * code verifyCodeGet2 uses, so the two differ only in the map they send.
     */
    public static void verifyCodeGet(Context context, ApiAsyncTask.ApiRequestListener listener, String email, String username, String type, String countryCode) {
        final HashMap<String, String> param = new HashMap<String, String>(4);
        param.put("ac", "checkcode");
        param.put("email", email);
        param.put("countryCode", countryCode);
        if (username != null && !username.equals("")) {
            param.put("username", username);
        }
        if (type != null && !type.equals("")) {
            param.put("type", type);
        }
        new ApiAsyncTask(context, ACTION_VERIFY_CODE, listener, param).execute();
    }

    /**
     * Sends ac=reset. The username argument goes under the key "email", and both password fields
     * go as given; this method does not compare pwd with repwd.
     */
    public static void pwdRest(Context context, ApiAsyncTask.ApiRequestListener listener, String checkcode, String username, String pwd, String repwd) {
        final HashMap<String, String> param = new HashMap<String, String>(5);
        param.put("ac", "reset");
        param.put("checkcode", checkcode);
        param.put("email", username);
        param.put("password", pwd);
        param.put("password2", repwd);
        new ApiAsyncTask(context, ACTION_PWD_RESET, listener, param).execute();
    }

    /**
     * Sends ac=findaccount, with the id argument placed under the key "email".
     */
    public static void accountFind(Context context, ApiAsyncTask.ApiRequestListener listener, String id) {
        final HashMap<String, String> param = new HashMap<String, String>(3);
        param.put("ac", "findaccount");
        param.put("email", id);
        new ApiAsyncTask(context, ACTION_ACCOUNT_FIND, listener, param).execute();
    }

    /**
     * The flag argument is sent as "sessionid", so callers pass the session id there. The old, new
     * and repeated passwords go unchanged, and appid is sent alongside them.
     */
    public static void pwdChange(Context context, ApiAsyncTask.ApiRequestListener listener, String appid, String oldpwd, String pwd, String repwd, String flag) {
        final HashMap<String, String> param = new HashMap<String, String>(6);
        param.put("ac", "changepassword");
        param.put("oldpassword", oldpwd);
        param.put("password", pwd);
        param.put("password2", repwd);
        param.put("sessionid", flag);
        param.put("appid", appid);
        new ApiAsyncTask(context, ACTION_PWD_CHANGE, listener, param).execute();
    }

    /**
     * Sends the single caller-built "params" string with no ac or sdkversion. This is the same
     * shape as bindShiming, registerPhone, verifyCodeGet2 and register; only the action code
     * differs.
     */
    public static void registerOne(Context context, ApiAsyncTask.ApiRequestListener listener, String paras) {
        final HashMap<String, String> params = new HashMap<String, String>(2);
        params.put("params", paras);
        new ApiAsyncTask(context, ACTION_REGISTER_ONE, listener, params).execute();
    }
    
    /**
     * Same one-entry shape, sent under ACTION_SHIMING (0x21), which the POST group includes.
     */
    public static void bindShiming(Context context,ApiAsyncTask.ApiRequestListener listener,String paras){
        final HashMap<String,String> params = new HashMap<String,String>(2);
        params.put("params", paras);
        new ApiAsyncTask(context, ACTION_SHIMING, listener, params).execute();
    }

    /**
     * One "params" entry sent under ACTION_REGISTER_PHONE (0x0F).
     */
    public static void registerPhone(Context context, ApiAsyncTask.ApiRequestListener listener, String paras) {
        final HashMap<String, String> params = new HashMap<String, String>(2);
        params.put("params", paras);
        new ApiAsyncTask(context, ACTION_REGISTER_PHONE, listener, params).execute();
    }

    /**
     * Same action code as verifyCodeGet, but the caller packs the fields into one "params" string
     * instead of separate keys.
     */
    public static void verifyCodeGet2(Context context, ApiAsyncTask.ApiRequestListener listener, String paras) {
        final HashMap<String, String> params = new HashMap<String, String>(2);
        params.put("params", paras);
        new ApiAsyncTask(context, ACTION_VERIFY_CODE, listener, params).execute();
    }

    /**
     * One "params" entry sent under ACTION_REGISTER_ACTION (0x10).
     */
    public static void register(Context context, ApiAsyncTask.ApiRequestListener listener, String paras) {
        final HashMap<String, String> params = new HashMap<String, String>(2);
        params.put("params", paras);
        new ApiAsyncTask(context, ACTION_REGISTER_ACTION, listener, params).execute();
    }

    /**
     * Sends the five OAuth 2.0 authorization-code exchange fields, each put even when null, and no
     * ac or sdkversion. The table entry for 0x1f is QQ's oauth2.0/token URL, so these keys follow
     * that service's naming rather than the SDK server's.
     */
    public static void oauthQQ(Context context, ApiAsyncTask.ApiRequestListener listener, String client_id, String client_secret, String grant_type, String redirect_uri, String code) {
        final HashMap<String, String> params = new HashMap<String, String>(5);
        params.put("client_id", client_id);
        params.put("client_secret", client_secret);
        params.put("grant_type", grant_type);
        params.put("redirect_uri", redirect_uri);
        params.put("code", code);
        new ApiAsyncTask(context, ACTION_OAUTH_QQ, listener, params).execute();
    }

    /**
     * Sends only access_token. The table entry for 0x20 is QQ's oauth2.0/me URL.
     */
    public static void accessTokenQQ(Context context, ApiAsyncTask.ApiRequestListener listener, String accessToken) {
        final HashMap<String, String> params = new HashMap<String, String>(2);
        params.put("access_token", accessToken);
        new ApiAsyncTask(context, ACTION_ACCESS_TOKEN_QQ, listener, params).execute();
    }

    /**
     * Same five fields as oauthQQ, but 0x11 maps to the Weibo token URL. This code is in the POST
     * group, while QQ's token code is in the GET group.
     */
    public static void oauthWb(Context context, ApiAsyncTask.ApiRequestListener listener, String client_id, String client_secret, String grant_type, String redirect_uri, String code) {
        final HashMap<String, String> params = new HashMap<String, String>(5);
        params.put("client_id", client_id);
        params.put("client_secret", client_secret);
        params.put("grant_type", grant_type);
        params.put("redirect_uri", redirect_uri);
        params.put("code", code);
        new ApiAsyncTask(context, ACTION_OAUTH_WEIBO, listener, params).execute();
    }

    /**
     * The caller's string becomes the "ac" value itself rather than a "params" entry, so it
     * carries the whole command. checkOrder and the other quickpay methods build their maps the
     * same way.
     */
    public static void quickpay18ZFWX(Context context, ApiAsyncTask.ApiRequestListener listener, String paras) {
        final HashMap<String, String> params = new HashMap<String, String>(2);
        params.put("ac", paras);
        new ApiAsyncTask(context, ACTION_QUICKPAY_18ZFWX, listener, params).execute();
    }

    /**
     * Same one-entry "ac" map, sent under ACTION_CHECK_ORDER (0x22), which the GET group includes.
     */
    public static void checkOrder(Context context, ApiAsyncTask.ApiRequestListener listener, String paras) {
        final HashMap<String, String> params = new HashMap<String, String>(2);
        params.put("ac", paras);
        new ApiAsyncTask(context, ACTION_CHECK_ORDER, listener, params).execute();
    }

    /**
     * Same "ac"-only map as quickpay18ZFWX, sent under ACTION_QUICKPAY_ALIPAY (0x15).
     */
    public static void quickpayAlipay(Context context, ApiAsyncTask.ApiRequestListener listener, String paras) {
        final HashMap<String, String> params = new HashMap<String, String>(2);
        params.put("ac", paras);
        new ApiAsyncTask(context, ACTION_QUICKPAY_ALIPAY, listener, params).execute();
    }

    /**
     * Same "ac"-only map, sent under ACTION_QUICKPAY_HEEPAYWX (0x12).
     */
    public static void quickpayHeepaywx(Context context, ApiAsyncTask.ApiRequestListener listener, String paras) {
        final HashMap<String, String> params = new HashMap<String, String>(2);
        params.put("ac", paras);
        new ApiAsyncTask(context, ACTION_QUICKPAY_HEEPAYWX, listener, params).execute();
    }

    /**
     * Same "ac"-only map, sent under ACTION_QUICKPAY_HEEPAYZFB (0x13).
     */
    public static void quickpayHeepayzfb(Context context, ApiAsyncTask.ApiRequestListener listener, String paras) {
        final HashMap<String, String> params = new HashMap<String, String>(2);
        params.put("ac", paras);
        new ApiAsyncTask(context, ACTION_QUICKPAY_HEEPAYZFB, listener, params).execute();
    }

    /**
     * Same "ac"-only map, sent under ACTION_QUICKPAY_SHENGPAY (0x14).
     */
    public static void quickpayShengpay(Context context, ApiAsyncTask.ApiRequestListener listener, String paras) {
        final HashMap<String, String> params = new HashMap<String, String>(2);
        params.put("ac", paras);
        new ApiAsyncTask(context, ACTION_QUICKPAY_SHENGPAY, listener, params).execute();
    }

    /**
     * Sends ac=joyconfig with appid plus w and h, already formatted as strings by the caller,
     * under ACTION_JOY_CONFIG (0x23).
     */
    public static void loadJoyStickConfig(Context context, ApiAsyncTask.ApiRequestListener listener, String appid,String w,String h){
        final HashMap<String, String> params = new HashMap<String, String>(5);
        params.put("ac", "joyconfig");
        params.put("appid",appid);
        params.put("w", w);
        params.put("h",h);
        new ApiAsyncTask(context, ACTION_JOY_CONFIG, listener, params).execute();       
    }

}
