/*
 * Shared helpers: logging gated by sDebug, lenient conversion of server values, and building and
 * Base64-wrapping the request JSON for the SDK server. getJsonInfo combines the account, the
 * ConfigInfo ids and the MobileInfo device data into one JSON text. toEncode turns that text into
 * its wire form, and jsonDecoder reverses the same encoding for answers.
 */
package com.cyviza.sdk.utils;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.cyviza.sdk.data.ConfigInfo;
import com.cyviza.sdk.data.MobileInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    private static final String TAG = "CXHY_SDK";

    /**
     * Test mode, from the meta-data debug_type: E logs only then.
     */
    public static boolean sDebug = false;

    public static void E(String msg) {
        // The flag is checked first, so nothing reaches logcat while sDebug is false.
        if (sDebug) {
            Log.e(TAG, msg);
        }
    }

    /**
     * The channel's coop id is its number; 1 when it is none.
     */
    public static int checkCoopId(String channel) {
        // Examples: "12" gives 12; null and "abc" give 0 and so become 1; "0" also becomes 1; "-3"
        // stays -3.
        int coopId = checkInt(channel);
        return coopId == 0 ? 1 : coopId;
    }

    /**
     * A number or numeric text as an int; 0 for null or anything else.
     */
    public static int checkInt(Object value) {
        // A Double of 3.9 truncates to 3, and a Long outside the int range wraps when narrowed.
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            // null turns into the text "null" and fails to parse, giving 0; "3.5" also gives 0,
            // because parseInt does not accept a decimal point.
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The value as text; "" for null.
     */
    public static String checkEmpty(Object value) {
        // JSONObject.NULL is how org.json stores a JSON null, so server nulls come out as ""
        // rather than "null".
        return value == null || value == JSONObject.NULL ? "" : String.valueOf(value);
    }

    /**
     * The JSON that the SDK server takes for reg, login and getloginkey: the action, the account,
     * the app's ids and this device.
     */
    public static String getJsonInfo(String action, Context context, String account, String password,
                                     ConfigInfo configInfo) {
        MobileInfo mobileInfo = new MobileInfo(context);
        JSONObject json = new JSONObject();
        // A null account or password removes that key instead of writing null, which is what
        // JSONObject.put does with null values.
        try {
            json.put("ac", action);
            json.put("username", account);
            json.put("password", password);
            json.put("appid", configInfo.getAPPID());
            json.put("coopid", configInfo.getCOOPID());
            json.put("imei", mobileInfo.getIMEI());
            json.put("imsi", mobileInfo.getIMSI());
            json.put("deviceid", mobileInfo.getDeviceId());
            json.put("serial", mobileInfo.getSerial());
            json.put("model", mobileInfo.getModel());
            json.put("cpu", mobileInfo.getCpuInfo());
            json.put("cpuhardware", mobileInfo.getCpuHardware());
            json.put("mac", mobileInfo.getWifiInfo());
            json.put("apn", mobileInfo.getAPN());
            json.put("language", mobileInfo.getLanguage());
            json.put("country", mobileInfo.getCountry());
            json.put("width", mobileInfo.getWidth());
            json.put("height", mobileInfo.getHeight());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * The protocol's encoding of a request's JSON: Base64 of its UTF-8 text.
     */
    public static String toEncode(String json) {
        try {
            // NO_WRAP keeps the output on one line; for example "{}" becomes "e30=".
            return Base64.encodeToString(json.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Decodes an answer encoded as toEncode does.
     */
    public static String jsonDecoder(String data) throws Exception {
        // trim removes surrounding whitespace such as a trailing newline, and DEFAULT also accepts
        // line breaks inside; malformed Base64 throws IllegalArgumentException to the caller.
        return new String(Base64.decode(data.trim(), Base64.DEFAULT), "UTF-8");
    }
}
