/*
 * Checks the device queries that MainActivity offers to the game, using Robolectric's shadowed
 * system services: battery level, the device info JSON, the CPU ABI, the channel id, the SDK
 * version, switch-login support, the network class and exit. Each test sets the shadow state it
 * needs and then reads the answer back through the activity.
 */
package com.sf.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

public class DeviceTest extends SdkTest {

    @Test
    public void batteryAndDeviceInfoComeFromTheDevice() throws Exception {
        assertEquals(100f, activity.GetBatteryLevel(), 0f); // no battery broadcast yet
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 42));
        // Idling the main looper delivers the broadcast before the level is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(42f, activity.GetBatteryLevel(), 0f);

        JSONObject info = new JSONObject(activity.GetDevicesInfo());
        // The level appears in the JSON as float text, so 42 becomes "42.0".
        assertEquals("42.0", info.getString("battery"));
        WifiManager wifi = (WifiManager) activity.getSystemService(WifiManager.class);
        // The expected value follows the same rule: -1 with no BSSID, otherwise the RSSI bucketed
        // into five levels, 0 to 4.
        float signal = wifi.getConnectionInfo().getBSSID() == null ? -1
                : WifiManager.calculateSignalLevel(wifi.getConnectionInfo().getRssi(), 5);
        assertEquals(String.valueOf(signal), info.getString("signal"));
        assertEquals(Build.CPU_ABI, activity.GetCpuInfo());
    }

    @Test
    public void channelQueriesAnswerThroughMainActivity() throws Exception {
        // Before any change, the channel id reads 2.
        assertEquals(2, activity.GetChannelId());
        ApplicationInfo app = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo;
        // A meta-data change made after launch shows up in the next call, so GetChannelId reads
        // the value each time rather than keeping it.
        app.metaData.putInt("MMO_CHANNELID", 7);
        assertEquals(7, activity.GetChannelId());
        assertEquals("5.5", activity.GetSDKVersionCode());
        assertEquals(0, activity.IsSupportSwitchLogin());
    }

    @Test
    public void networkStateTellsWifiAndMobileClassesApart() {
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        // A connected Wi-Fi network gives "WIFI".
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("WIFI", activity.GetNetworkState());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        TelephonyManager tm = activity.getSystemService(TelephonyManager.class);
        // With mobile data, the class comes from the telephony network type: LTE gives "4G" and
        // EDGE gives "2G".
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals("4G", activity.GetNetworkState());
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
        assertEquals("2G", activity.GetNetworkState());
        // With no active network the result is "".
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("", activity.GetNetworkState());
    }

    @Test
    public void exitFinishesTheActivityAndEndsTheProcess() {
        // Clears earlier kill records, so wasKilled reflects only this exit.
        ShadowProcess.clearKilledProcesses();
        activity.exit();
        assertTrue(activity.isFinishing());
        // exit both finishes the activity and kills this process's pid.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
