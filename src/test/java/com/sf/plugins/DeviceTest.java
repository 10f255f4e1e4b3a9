package com.sf.plugins;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;

public class DeviceTest extends SdkTest {

    @Test
    public void batteryAndDeviceInfoComeFromTheDevice() throws Exception {
        assertEquals(100f, activity.GetBatteryLevel(), 0f); // no battery broadcast yet
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 42));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(42f, activity.GetBatteryLevel(), 0f);

        JSONObject info = new JSONObject(activity.GetDevicesInfo());
        assertEquals("42.0", info.getString("battery"));
        WifiManager wifi = (WifiManager) activity.getSystemService(WifiManager.class);
        float signal = wifi.getConnectionInfo().getBSSID() == null ? -1
                : WifiManager.calculateSignalLevel(wifi.getConnectionInfo().getRssi(), 5);
        assertEquals(String.valueOf(signal), info.getString("signal"));
        assertEquals(Build.CPU_ABI, activity.GetCpuInfo());
    }
}
