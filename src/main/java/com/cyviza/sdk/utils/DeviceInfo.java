/*
 * Static readers of device identifiers. The telephony reads catch every exception, such as a
 * SecurityException when the phone-state permission is missing, and return null in that case.
 */
package com.cyviza.sdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Device identifiers; each is null or "" where the device or its permissions don't give it.
 */
@SuppressLint("MissingPermission")
public class DeviceInfo {

    public static String initIMEI(Context context) {
        try {
            // Without a telephony service the cast value is null, and the call on it throws into
            // the catch.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }

    public static String initIMSI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getSubscriberId();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The CPU's name from /proc/cpuinfo ("Hardware" on ARM, "model name" elsewhere), else
     * Build.HARDWARE.
     */
    public static String getCpuModel() {
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    // The first matching line wins; for example "model name\t: Example CPU 1"
                    // gives "Example CPU 1".
                    if (line.startsWith("Hardware") || line.startsWith("model name")) {
                        // indexOf gives -1 for a line without a colon, so the whole trimmed line
                        // is returned.
                        return line.substring(line.indexOf(':') + 1).trim();
                    }
                }
            } finally {
                // Closed in finally, including when the loop returns early.
                reader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when the file cannot be read or contains neither line.
        return Build.HARDWARE;
    }
}
