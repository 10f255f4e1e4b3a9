/*
 * A static facade that passes the network-state query to the TrackingIOReporter instance for the
 * given context.
 */
package com.sf.plugins;

import android.content.Context;

import com.cyviza.sdk.utils.TrackingIOReporter;

public class IntenetUtil {

    /**
     * "WIFI", "2G", "3G", "4G", or "" when offline or the mobile class is unknown.
     */
    public static String GetNetworkState(Context context) {
        return TrackingIOReporter.getInstance(context).getNetwork();
    }
}
