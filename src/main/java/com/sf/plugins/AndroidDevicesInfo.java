/*
 * A lazily created singleton that gives the Unity side the battery level and the Wi-Fi signal
 * strength. Init must run first: it stores the context and registers a receiver for battery-change
 * broadcasts, and that receiver keeps the power field current. GetDevicesInfo combines the cached
 * battery level with a fresh Wi-Fi reading and returns them as one JSON string.
 */
package com.sf.plugins;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.util.Log;

import org.json.JSONObject;

public class AndroidDevicesInfo
{
    private static AndroidDevicesInfo _instance;

    private Context mContext;
    /**
     * Starts at 100 and reports that value until the first battery broadcast arrives; after that
     * it holds the raw level extra from the broadcast.
     */
    float power = 100;
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Stores 0 when the broadcast carries no level extra.
            power = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);// 当前电量
        }
    };
    String goName;

    public static AndroidDevicesInfo instance()
    {
        if (_instance == null)
        {
            _instance = new AndroidDevicesInfo();
        }
        return _instance;
    }

    /**
     * The battery-change broadcast is sticky, so registering for it normally delivers the current
     * level straight away.
     */
    public void Init(Context c)
    {
        mContext = c;

        IntentFilter intentFilter = new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED);
        mContext.registerReceiver(batteryReceiver, intentFilter);

    }

    public String GetDevicesInfo()
    {
        java.util.HashMap<String, String> devicesInfo = new java.util.HashMap<String, String>();

        devicesInfo.put("battery", String.valueOf(GetBatteryLevel()));
        devicesInfo.put("signal", String.valueOf(GetSignalStrength()));
        Log.d("GetDevicesInfo", "GetDevicesInfo");
        // Both values are floats turned into strings, so power 85 with Wi-Fi level 3 gives battery
        // "85.0" and signal "3.0".
        return new JSONObject(devicesInfo).toString();
    }

    public float GetBatteryLevel()
    {
        return power;
    }

    /**
     * Needs the context stored by Init; without it the system-service lookup has nothing to call.
     */
    private float GetSignalStrength()
    {
        WifiManager wifiManager = (WifiManager) mContext
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        int level = 0;
        // A null BSSID means the device is not joined to a Wi-Fi network, and that case is
        // reported as -1; otherwise the RSSI maps to a level from 0 to 4.
        if (info.getBSSID() != null)
        {
            // 链接信号强度，5为获取的信号强度值的最大值
            level = WifiManager.calculateSignalLevel(info.getRssi(), 5);
        }
        else
        {
            level = -1;
        }

        Log.i("cw", "信号强度为：" + level);
        return level;
    }

}
