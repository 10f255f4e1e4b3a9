/*
 * Sends install, startup, register, login and payment events as query strings to one statistics
 * endpoint, each on its own AsyncTask. Every report method builds its message in doInBackground
 * from the private device and app getters and posts it through GetDataImpl.login. In onPostExecute
 * it parses the reply as JSON, where a status of 0 is success and anything else is failure,
 * including a missing status read as -1. Only the install report keeps state: a flag in private
 * preferences stops it from being sent again after one success. A single shared instance holds the
 * Context used for all lookups.
 */
package com.cyviza.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.cyviza.sdk.web.GetDataImpl;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *    TrackingIO 统计上报
 *
 *    Report Util
 */

public class TrackingIOReporter {
	/**
	 * Created lazily on the first getInstance call and never cleared.
	 */
	private static TrackingIOReporter instance;

	/**
	 * Context from that first call, used by every report for preferences, package meta-data and
	 * system services.
	 */
	private Context mContext;

	private TrackingIOReporter(Context context) {
		mContext = context;
	}

	/**
	 * Only the context passed on the very first call is kept; later arguments are ignored because
	 * the existing instance is returned as is.
	 */
	public static TrackingIOReporter getInstance(Context activity) {
		if (instance == null) {
			instance = new TrackingIOReporter(activity);
		}

		return instance;
	}

	public void reportInstall() {
		final SharedPreferences preferences = mContext.getSharedPreferences("TrackingIO", Context.MODE_PRIVATE);
		String isInstall = preferences.getString("install", "");
		// The flag is written only after the server answers with status 0, so until then every
		// call sends the install event again, even while an earlier request is still in flight.
		if ("1".equals(isInstall)) {
			return;
		}

		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				String msg = null;
				try {
					// Runs on the background thread, so the telephony and package lookups in the
					// getters stay off the main thread.
					msg = String.format("ac=install&appid=%s&_deviceid=%s&_campaignid=%s&_idfa=%s&_idfv=%s&_manufacturer=%s&_ryos=%s&_ryosversion=%s",
							getAppID(), getDeviceID(), getCampaignID(), getIDFA(), getIDFV(), getManufacturer(), getRyos(), getRyosVersion());
				} catch (Exception e) {
					e.printStackTrace();
				}

				return GetDataImpl.getInstance(mContext).login("https://api.sdk.example/app_statistics.php", msg);
			}

			@Override
			protected void onPostExecute(String result) {
				SFLog.msg("onPostExecute:" + result);

				try {
					// onPostExecute runs on the main thread; a reply that is not a JSON object
					// lands in the JSONException branch and leaves the install flag unset.
					JSONObject jsonObject = new JSONObject(result);
					// A missing or JSON-null status becomes -1 and falls into the failure branch,
					// e.g. a reply with only a msg field logs code:-1.
					int status = jsonObject.isNull("status") ? -1 : jsonObject.getInt("status");
					if (status == 0) {
						SFLog.msg("code:" + status + ",reportInstall 成功");

						SharedPreferences.Editor editor = preferences.edit();
						editor.putString("install", "1");
						// commit writes synchronously, so the flag is stored before the method
						// returns.
						editor.commit();
					} else {
						SFLog.msg("code:" + status + ",reportInstall 失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		task.execute("reportInstall");
	}

	/**
	 * There is no preference guard here, so every call sends a startup event, and the reply is
	 * only logged.
	 */
	public void reportStartUp() {

		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				String msg = null;
				try {
					// Unlike the install message, this adds the device model, time-zone offset,
					// SIM operator and network class, while the resolution is always empty.
					msg = String.format("ac=startup&appid=%s&_deviceid=%s&_campaignid=%s&_idfa=%s&_idfv=%s&_devicetype=%s&_tz=%s&_os=%s&_op=%s&_network=%s&_resolution=%s",
							getAppID(), getDeviceID(), getCampaignID(), getIDFA(), getIDFV(), getDeviceType(), getTZ(), getOS(), getOP(), getNetwork(), getResolution());
				} catch (Exception e) {
					e.printStackTrace();
				}

				return GetDataImpl.getInstance(mContext).login("https://api.sdk.example/app_statistics.php", msg);
			}

			@Override
			protected void onPostExecute(String result) {
				SFLog.msg("onPostExecute:" + result);

				try {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.isNull("status") ? -1 : jsonObject.getInt("status");
					if (status == 0) {
						SFLog.msg("code:" + status + ",reportStartUp 成功");

					} else {
						SFLog.msg("code:" + status + ",reportStartUp 失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		task.execute("reportStartUp");
	}

	public void reportRegister(String who) {

		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				String msg = null;
				try {
					msg = String.format("ac=%s&appid=%s&_deviceid=%s&_campaignid=%s&_idfa=%s&_idfv=%s&who=%s",
							params[0], getAppID(), getDeviceID(), getCampaignID(), getIDFA(), getIDFV(), params[1]);
				} catch (Exception e) {
					e.printStackTrace();
				}

				return GetDataImpl.getInstance(mContext).login("https://api.sdk.example/app_statistics.php", msg);
			}

			@Override
			protected void onPostExecute(String result) {
				SFLog.msg("onPostExecute:" + result);

				try {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.isNull("status") ? -1 : jsonObject.getInt("status");
					if (status == 0) {
						SFLog.msg("code:" + status + ",register 成功");

					} else {
						SFLog.msg("code:" + status + ",register 失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		// params[0] becomes the ac value and params[1] the who value in doInBackground, so
		// reordering these arguments would swap them in the query.
		task.execute("register", who);
	}

	public void reportLogin(String who) {

		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				String msg = null;
				try {
					msg = String.format("ac=%s&appid=%s&_deviceid=%s&_campaignid=%s&_idfa=%s&_idfv=%s&who=%s",
							params[0], getAppID(), getDeviceID(), getCampaignID(), getIDFA(), getIDFV(), params[1]);
				} catch (Exception e) {
					e.printStackTrace();
				}

				return GetDataImpl.getInstance(mContext).login("https://api.sdk.example/app_statistics.php", msg);
			}

			@Override
			protected void onPostExecute(String result) {
				SFLog.msg("onPostExecute:" + result);

				try {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.isNull("status") ? -1 : jsonObject.getInt("status");
					if (status == 0) {
						SFLog.msg("code:" + status + ",loggedin 成功");

					} else {
						SFLog.msg("code:" + status + ",loggedin 失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		// Same query shape as register; only the ac value differs.
		task.execute("loggedin", who);
	}

	public void reportPayment(String who, String money) {

		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				String msg = null;
				try {
					msg = String.format("ac=%s&appid=%s&_deviceid=%s&_campaignid=%s&_idfa=%s&_idfv=%s&who=%s&money=%s",
							params[0], getAppID(), getDeviceID(), getCampaignID(), getIDFA(), getIDFV(), params[1], params[2]);
				} catch (Exception e) {
					e.printStackTrace();
				}

				return GetDataImpl.getInstance(mContext).login("https://api.sdk.example/app_statistics.php", msg);
			}

			@Override
			protected void onPostExecute(String result) {
				SFLog.msg("onPostExecute:" + result);

				try {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.isNull("status") ? -1 : jsonObject.getInt("status");
					if (status == 0) {
						SFLog.msg("code:" + status + ",payment 成功");

					} else {
						SFLog.msg("code:" + status + ",payment 失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		// money is read back as params[2]; String.format does no URL encoding, so who and money
		// appear in the query exactly as given.
		task.execute("payment", who, money);
	}

	private String getDeviceType() {
		return Build.MODEL;
	}

	/**
	 * Reads the integer meta-data SF_APPID; Bundle.getInt yields 0 when the key is absent, giving
	 * "0", while no meta-data bundle or an unknown package gives an empty string.
	 */
	private String getAppID() {
		PackageManager packageManager = mContext.getPackageManager();
		try {
			ApplicationInfo appInfo = packageManager.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = appInfo.metaData;
			if (bundle != null) {
				return "" + bundle.getInt("SF_APPID");
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}

		return "";
	}

	/**
	 * Any exception from the lookup, such as a missing permission, becomes an empty string; a null
	 * device id formats as the text null.
	 */
	private String getDeviceID() {
		try {
			TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			return tm.getDeviceId();
		} catch (Exception e) {
			return "";
		}
	}

	private String getManufacturer() {
		return Build.MANUFACTURER;
	}

	private String getRyos() {
		return "android";
	}

	private String getRyosVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * Fixed value, so every report sends the same campaign id.
	 */
	private String getCampaignID() {
		return "_default_";
	}

	/**
	 * IDFA and IDFV are always sent empty from this class.
	 */
	private String getIDFA() {
		return "";
	}

	private String getIDFV() {
		return "";
	}

	private String getTZ() {
		// Uses the offset in effect now, so daylight saving is included; e.g. an offset of
		// 28800000 ms yields GMT+08:00.
		return createGmtOffsetString(true, true, TimeZone.getDefault().getOffset(System.currentTimeMillis()));
	}

	private String createGmtOffsetString(boolean includeGmt,
										 boolean includeMinuteSeparator, int offsetMillis) {
		// Integer division truncates toward zero, dropping leftover seconds before the sign is
		// split off.
		int offsetMinutes = offsetMillis / 60000;
		char sign = '+';
		if (offsetMinutes < 0) {
			sign = '-';
			// Working on the absolute value keeps the hour and minute parts positive; e.g.
			// -12600000 ms gives -210 minutes, sign '-', then 3 hours and 30 minutes, so
			// GMT-03:30.
			offsetMinutes = -offsetMinutes;
		}
		// Capacity 9 fits the longest form produced, GMT+hh:mm.
		StringBuilder builder = new StringBuilder(9);
		if (includeGmt) {
			builder.append("GMT");
		}
		builder.append(sign);
		appendNumber(builder, 2, offsetMinutes / 60);
		if (includeMinuteSeparator) {
			builder.append(':');
		}
		appendNumber(builder, 2, offsetMinutes % 60);
		return builder.toString();
	}

	/**
	 * Left-pads with zeros up to count digits, e.g. count 2 and value 5 gives 05; a value that
	 * already has count digits or more is appended untouched.
	 */
	private void appendNumber(StringBuilder builder, int count, int value) {
		String string = Integer.toString(value);
		for (int i = 0; i < count - string.length(); i++) {
			builder.append('0');
		}
		builder.append(string);
	}

	private String getOS() {
		return "android";
	}

	private String getOP() {
		TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		// The operator code comes straight from TelephonyManager and is empty when no SIM is
		// ready.
		return telephonyManager.getSimOperator();
	}

	public String getNetwork() {
		String status = "";
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// No active network, or one that is not connected, yields an empty string rather than
		// null.
		if (activeNetInfo == null || !activeNetInfo.isConnected()) {
			return status;
		}
		int nType = activeNetInfo.getType();
		switch (nType) {
			case ConnectivityManager.TYPE_MOBILE:
				status = getNetWorkClass(mContext);
				break;
			case ConnectivityManager.TYPE_WIFI:
				status = "WIFI";
				break;
			// Any other transport also reports an empty string.
			default:
				break;
		}
		return status;
	}

	public String getNetWorkClass(Context context) {
		String strNetworkType = "";
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Maps the radio technology to a generation label; any type not listed, including unknown,
		// leaves the empty string.
		switch (telephonyManager.getNetworkType()) {
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				strNetworkType = "2G";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_UMTS:
				strNetworkType = "3G";
				break;
			case TelephonyManager.NETWORK_TYPE_LTE:
				strNetworkType = "4G";
				break;
			default:
				break;
		}
		return strNetworkType;
	}

	/**
	 * Always empty, so the _resolution field in the startup query carries no value.
	 */
	private String getResolution() {
		return "";
	}
}
