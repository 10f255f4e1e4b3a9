/*
 * Gathers device, network and screen facts once, when the object is built: the constructor calls
 * initData, which fills each field through its setter from the NetUtil and DeviceInfo helpers,
 * Build constants, display metrics and the static lookups below. All those steps share one try
 * block, so an exception in any step skips the rest and leaves the later fields at their initial
 * values. The IMEI and IMSI getters replace null with fifteen zeros, and several other string
 * getters replace null with an empty string. Above API level 22, the static identifier methods
 * return a random UUID saved in SharedPreferences in place of a telephony value.
 */
package com.cyviza.sdk.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.cyviza.sdk.utils.DeviceInfo;
import com.cyviza.sdk.utils.NetUtil;

import java.lang.reflect.Method;
import java.util.UUID;

/**
 * 操作系统数据
 */
@SuppressLint("MissingPermission")
public class MobileInfo {
	private Context context;
	private String Language;// 语言
	private String Country;// 国家
	/**
	 * initData falls back to the Wi-Fi MAC when no IMEI is found, and getIMEI turns a null that
	 * remains into fifteen zeros.
	 */
	private String IMEI = null;// 为空时返回15位0
	private String IMSI = null;// 为空时返回15位0
	private String CellID;// 基站ID
	private String SMSCenter;// 短信中心
	private String APN;// 接入点
	private String deviceId = "";
	private String serial = "";
	private String cpuInfo = "";
	private String wifiInfo = "";
	private String model = "";
	private int width = 0;
	private int height = 0;
	private String cpuHardware = "";

	/**
	 * 获取DeviceId
	 * 
	 * @return DeviceId
	 */
	public String getDeviceId() {
		return deviceId == null ? "" : deviceId;
	}

	/**
	 * 设置DeviceId
	 * 
	 */
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * 获取Serial
	 * 
	 * @return Serial
	 */
	public String getSerial() {
		return serial == null ? "" : serial;
	}

	/**
	 * 设置Serial
	 * 
	 */
	public void setSerial(String serial) {
		this.serial = serial;
	}

	/**
	 * 获取Cpu
	 * 
	 * @return Cpu
	 */
	public String getCpuInfo() {
		return cpuInfo == null ? "" : cpuInfo;
	}

	/**
	 * 设置CpuInfo
	 * 
	 */
	public void setCpuInfo(String cpuInfo) {
		this.cpuInfo = cpuInfo;
	}

	/**
	 * 获取WifiInfo
	 * 
	 * @return WifiInfo
	 */
	public String getWifiInfo() {
		return wifiInfo == null ? "" : wifiInfo;
	}

	/**
	 * 设置WifiInfo
	 * 
	 */
	public void setWifiInfo(String wifiInfo) {
		this.wifiInfo = wifiInfo;
	}

	public int getWidth() {
		return this.width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return this.height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * Every field is filled here through initData, so the getters report the device state at the
	 * moment of construction, not at the moment they are read.
	 */
	public MobileInfo(Context context) {
		this.context = context;
		initData();
	}

	public String getModel() {
		return this.model;
	}

	public String getCpuHardware() {
		return this.cpuHardware;
	}

	public void setCpuHardware(String cpuHardware) {
		this.cpuHardware = cpuHardware;
	}

	/**
	 * The steps run in order inside one try block. If DeviceInfo.initIMEI throws, for example,
	 * model, language, screen size, CPU and the identifiers all keep their defaults: empty
	 * strings, 0, or null for Language.
	 */
	private void initData() {
		try {
			setAPN(NetUtil.getAccessPointTypeName(context));
			String imei = DeviceInfo.initIMEI(context);
			// Only null triggers the MAC fallback; an empty string returned by initIMEI is stored
			// as it is.
			if (imei == null) {
				imei = getWifiMac(context);
			}
			setIMEI(imei);

			setIMSI(DeviceInfo.initIMSI(context));
			setModel(Build.MODEL);
			// Cell ID, SMS center and country are set to fixed values here, not read from the
			// device.
			setCellID("0");
			setSMSCenter("0");
			setCountry("86");
			setLanguage(PhoneInfo.getMobileLanguage());
			// Writes width and height straight into the fields and returns nothing.
			getDisplayMetrics(context);
			// cpu型号
			setCpuInfo(getCpu(context));
			setDeviceId(getDeviceId(context));
			setSerial(getSerial(context));
			setWifiInfo(getWifiMac(context));
			setCpuHardware(DeviceInfo.getCpuModel());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getLanguage() {
		return Language;
	}

	public void setLanguage(String language) {
		Language = language;
	}

	public String getCountry() {
		return Country;
	}

	public void setCountry(String country) {
		Country = country;
	}

	public String getIMEI() {
		// The default is stored back into the field, so later calls return the same fifteen zeros
		// without checking again.
		if (IMEI == null) {
			IMEI = "000000000000000";
		}
		return IMEI;
	}

	public void setIMEI(String iMEI) {
		IMEI = iMEI;
	}

	public String getIMSI() {
		if (IMSI == null) {
			IMSI = "000000000000000";
		}
		return IMSI;
	}

	public void setIMSI(String iMSI) {
		IMSI = iMSI;
	}

	public String getCellID() {
		return CellID;
	}

	public void setCellID(String cellID) {
		CellID = cellID;
	}

	public String getSMSCenter() {
		return SMSCenter;
	}

	public void setSMSCenter(String sMSCenter) {
		SMSCenter = sMSCenter;
	}

	public String getAPN() {
		return APN;
	}

	public void setAPN(String aPN) {
		APN = aPN;
	}

	/**
	 * Despite its name, this returns nothing and only sets width and height. On an exception both
	 * fields keep their previous values.
	 */
	public void getDisplayMetrics(Context context) {
		try {
			DisplayMetrics dm = context.getApplicationContext().getResources()
					.getDisplayMetrics();
			this.width = dm.widthPixels;
			this.height = dm.heightPixels;
		} catch (Exception e) {
		}
	}

	public static String getDeviceId(Context context) {
		String deviceId;
		try {
			// The check is greater than 22, so API 23 and later use a random UUID kept in the
			// KEY_DEVICE_ID preferences file. commit writes synchronously, so the same value comes
			// back on later calls until app data is cleared. API 22 and earlier return the
			// telephony value unchanged, which may be null; any exception returns an empty string.
			if (Build.VERSION.SDK_INT > 22) {
				SharedPreferences sharedPref = context.getSharedPreferences(
						"KEY_DEVICE_ID", Context.MODE_PRIVATE);
				deviceId = sharedPref.getString("KEY_DEVICE_ID", null);
				if (deviceId == null || deviceId.isEmpty()) {
					deviceId = UUID.randomUUID().toString();
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putString("KEY_DEVICE_ID", deviceId);
					editor.commit();
				}
			} else {
				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				deviceId = tm.getDeviceId();
			}
		} catch (Exception e) {
			return "";
		}
		return deviceId;
	}

	public static String getSubId(Context context) {
		String subId;
		try {
			// Uses the same pattern as getDeviceId but with its own preferences file and key, so
			// its UUID is independent of the device ID.
			if (Build.VERSION.SDK_INT > 22) {
				SharedPreferences sharedPref = context.getSharedPreferences(
						"KEY_SUB_ID", Context.MODE_PRIVATE);
				subId = sharedPref.getString("KEY_SUB_ID", null);
				if (subId == null || subId.isEmpty()) {
					subId = UUID.randomUUID().toString();
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putString("KEY_SUB_ID", subId);
					editor.commit();
				}
			} else {
				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				subId = tm.getSubscriberId();
			}
		} catch (Exception e) {
			return "";
		}
		return subId;
	}

	public static String getLineId(Context context) {
		String line1Id = "";
		try {
			// Uses the same pattern again. On older API levels the value comes from
			// getLine1Number, which may be null or empty.
			if (Build.VERSION.SDK_INT > 22) {
				SharedPreferences sharedPref = context.getSharedPreferences(
						"abc", Context.MODE_PRIVATE);
				line1Id = sharedPref.getString("abc", null);
				if (line1Id == null || line1Id.isEmpty()) {
					line1Id = UUID.randomUUID().toString();
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putString("abc", line1Id);
					editor.commit();
				}
			} else {
				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				line1Id = tm.getLine1Number();
			}
		} catch (Exception e) {
			return "";
		}
		return line1Id;
	}

	public static String getSerial(Context context) {
		String serial = null;
		try {
			// 通过反射读取系统属性 ro.serialno
			Class cl = Class.forName("android.os.SystemProperties");
			Method m = cl.getMethod("get", new Class[] { String.class });

			serial = (String) m.invoke(cl, new Object[] { "ro.serialno" });
		} catch (Exception e) {
		}

		return serial == null ? "" : serial;
	}

	public static String getCpu(Context context) {
		return Build.CPU_ABI;
	}

	public static String getWifiMac(Context context) {
		try {
			// Returns an empty string when there is no connection info or on any exception; a null
			// from getMacAddress is passed through unchanged.
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			return wifiInfo == null ? "" : wifiInfo.getMacAddress();
		} catch (Exception e) {
		}
		return "";
	}
}
