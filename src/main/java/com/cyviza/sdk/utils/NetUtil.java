/*
 * Names the kind of the active connection.
 */
package com.cyviza.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {

    /**
     * The active network's access point: "wifi", the mobile APN's name, or "" when offline.
     */
    public static String getAccessPointTypeName(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network, or one that is not connected, the result is "".
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Other kinds, such as mobile, give their extra info, for example an APN like "internet";
        // when that is null, the type name such as "MOBILE" is used.
        return info.getExtraInfo() == null ? info.getTypeName() : info.getExtraInfo();
    }
}
