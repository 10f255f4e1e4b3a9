/*
 * A Unity activity that connects game script calls to the union SDK manager for login, logout,
 * payment, role-info submission and exit, and also exposes device, network and channel getters.
 * Results go back to Unity as short strings through UnitySendMessage, aimed at the game object and
 * method set by initCallBackGameObject, so that setup call must come before login or pay. Calls
 * into the SDK are posted to the UI thread with runOnUiThread. onCreate creates the manager, and
 * every lifecycle override afterwards passes the same event to it once it exists.
 */
package com.sf.plugins;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.cyviza.sdk.UnionSDKManager;
import com.cyviza.sdk.data.MobileInfo;
import com.cyviza.sdk.listener.LoginResult;
import com.cyviza.sdk.listener.OnExitListener;
import com.cyviza.sdk.listener.OnInitListener;
import com.cyviza.sdk.listener.OnLoginListener;
import com.cyviza.sdk.listener.OnLogoutListener;
import com.cyviza.sdk.listener.OnPaymentListener;
import com.cyviza.sdk.listener.PaymentResult;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity implements View.OnClickListener {
	private static final String TAG = "Unity";
	private UnionSDKManager manager;
	private String _callBackName = "";
	private String _gameObjectName = "";
	/**
	 * Set in onCreate so static code can reach the running activity through getActivity; it is
	 * null before then.
	 */
	private static MainActivity mainActivity;

	// 回调unity需要用到的变量
	private String _token = "";
	/**
	 * These three fields are filled only by a successful login and stay as empty strings until
	 * then.
	 */
	private String _uid = "";
	private String _userName = "";
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// 设置全屏
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// 保持屏幕常亮
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The static reference and the device-info singleton are set up before startSdk, so they
		// are ready by the time any SDK callback runs.
		mainActivity = this;
		AndroidDevicesInfo.instance().Init(this);
		startSdk();
	}

	public static MainActivity getActivity()
	{
		return mainActivity;
	}

	public String GetDevicesInfo()
	{
		return AndroidDevicesInfo.instance().GetDevicesInfo();
	}

	public float GetBatteryLevel()
	{
		// Returns 100 if the device-info lookup throws.
		try
		{
			return AndroidDevicesInfo.instance().GetBatteryLevel();
		}
		catch (Exception ex)
		{
			return 100;
		}
	}

	public String GetNetworkState()
	{
		return IntenetUtil.GetNetworkState(this);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// The null check lets configuration changes pass safely even when no manager has been
		// created yet.
		if (manager != null)
		{
			manager.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public void onClick(View v)
	{}

	/**
	 * Sets the target of every later UnitySendMessage call; until this runs, both names are empty
	 * strings.
	 */
	public void initCallBackGameObject(String name, String callBackName)
	{
		_gameObjectName = name;
		_callBackName = callBackName;
	}

	public void InitSdk()
	{

	}

	/**
	 * Gets the manager, starts init with listeners that only log the result, registers the logout
	 * listener, and then sends the manager its onCreate call.
	 */
	private void startSdk()
	{
		manager = UnionSDKManager.getInstance(this);
		manager.init(this, new OnInitListener()
		{
			@Override
			public void onSuccess()
			{
				Log.d(TAG, "onInitSucceed");
			}

			@Override
			public void onFailure(String msg)
			{
				Log.d(TAG, "onInitFailed");
			}
		});
		manager.setLogoutListener(new OnLogoutListener()
		{
			@Override
			public void onLogoutSuccess(int code, String msg)
			{
				// 在OnLogoutSuccess回调方法中执行登出或切换账号的操作
				Log.d(TAG, "LogoutSuccess");
				// A successful logout always tells Unity "onSwitchAccount", whether it began from
				// logout or from switchLogin.
				UnitySendMessage("onSwitchAccount");
			}

			@Override
			public void onLogoutFailure(int code, String msg)
			{
				Log.d(TAG, "onLogoutFailed");
			}
		});
		manager.onCreate();
	}

	public int IsSupportSwitchLogin()
	{
		return 0;
	}

	/**
	 * Reads the integer MMO_CHANNELID from the application's manifest meta-data; for example a
	 * value of 7 returns 7.
	 */
	public int GetChannelId()
	{
		try
		{
			ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);

			// Uses 2 when the meta-data or its key is absent; 100 only when the package lookup fails.
			return info.metaData == null ? 2 : info.metaData.getInt("MMO_CHANNELID", 2);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return 100;
	}
	public void login()
	{

		// Login is posted to the UI thread, so this method returns before any result arrives.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{

				manager.login(false, new OnLoginListener()
				{

					@Override

					public void onLoginSuccess(LoginResult data)
					{

						Log.d(TAG, "succeed:" + data.uid + "," + data.sessionId);
						// Uid, session id and username are saved before "loginSuccess" is sent, so
						// GetUserId, GetSDKToken and GetUserName already return them when Unity
						// reacts.
						_uid = data.uid;
						_token = data.sessionId;
						_userName = data.username;
						UnitySendMessage("loginSuccess");

					}

					@Override
					public void onLoginFailure(int code, String msg)
					{
						Log.d(TAG, "failed:" + msg);
						// A failed login leaves any earlier user values in place.
						UnitySendMessage("loginFail");
					}
				});
			}
		});
	}

	public void switchLogin()
	{
		// Switching accounts is a plain logout; Unity hears the result through the logout
		// listener.
		this.logout();
	}

	public void logout()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				manager.logout();
			}
		});
	}

	public void exit()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				manager.exit(new OnExitListener()
				{
					@Override
					public void onSuccess()
					{
						// A confirmed exit finishes the activity and then kills the process; a
						// failed exit does nothing and the game keeps running.
						finish();
						android.os.Process.killProcess(android.os.Process.myPid());

					}

					@Override
					public void onFailure()
					{

					}
				});
			}
		});
	}


	public String GetSDKToken()
	{
		return _token;
	}

	public String GetUserId()
	{
		return _uid;
	}

	public String GetUserName()
	{
		return _userName;
	}

	/**
	 * Exits without going through the SDK's exit flow.
	 */
	public void ExitFromGame()
	{
		this.finish();
		System.exit(0);
	}

	public void SubmitExtraData(String data, int type)
	{

		Log.d(TAG, "==>>submitUserInfo");
		JSONObject dataJson;
		try
		{
			// serverID and serverName are required, because getInt and getString throw
			// JSONException when a key is missing and the whole submission is then skipped. The
			// other fields fall back to defaults: for
			// {"serverID":3,"serverName":"S3","roleLevel":12} the code submits zone "3", roleId
			// "0", roleName "", balance "0", level "12", vipLvl "0", partyName "无" and createTime
			// "0".
			dataJson = new JSONObject(data);
			final int zoneId = dataJson.getInt("serverID"); // 角色所属服务器ID
			final String zoneName = dataJson.getString("serverName"); // 角色所属服务器名
			final String roleId = dataJson.isNull("roleID") ? "0" : dataJson.getString("roleID"); // 角色ID
			final String roleName = dataJson.isNull("roleName") ? "" : dataJson.getString("roleName"); // 角色名
			final String balance = dataJson.isNull("moneyNum") ? "0" : String.valueOf(dataJson.getInt("moneyNum")); // 角色游戏币数量
			final String lvl = dataJson.isNull("roleLevel") ? "0" : dataJson.getString("roleLevel"); // 角色等级
			final String vipLvl = dataJson.isNull("vipLevel") ? "0" : String.valueOf(dataJson.getInt("vipLevel")); // 角色Vip等级
			final String partyName = dataJson.isNull("guildName") ? "无" : dataJson.getString("guildName"); // 帮派名称，公司名称，门派名称
			final String createTime = dataJson.isNull("createRoleTime") ? "0"
					: String.valueOf(dataJson.getLong("createRoleTime")); // 角色的创建时间
			// The values are final locals so the Runnable can capture them; the submission itself
			// runs later on the UI thread.
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					manager.submitRoleInfo(String.valueOf(zoneId), zoneName, roleId, roleName, balance, lvl, vipLvl,
							partyName, createTime);
				}
			});
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

	}

	@SuppressWarnings("static-access")
	public void Pay(String purchaseInfo)
	{
		Log.d(TAG, "==>>purchaseinfo");
		// Every key read below is required, and if any is missing the JSONException skips the
		// payment and Unity gets neither paySuccess nor payFail.
		try
		{
			// 充值的数据
			JSONObject payInfo = new JSONObject(purchaseInfo);
			// 充值信息读取
			final String roleId = payInfo.getString("roleId"); // 角色ID
			final String roleName = payInfo.getString("name"); // 角色名
			final String lvl = String.valueOf(payInfo.getInt("level")); // 角色等级
			// The price is read as an int and widened to a float, so a price of 6 is passed as
			// 6.0f.
			final float price = payInfo.getInt("price"); // 价格
			final String serverId = payInfo.getString("serverId");// 服务器ID
			final String serverName = payInfo.getString("serverName");// 服务器名
			// The numeric itemId is passed as a string, so 1001 becomes "1001".
			final String ext = String.valueOf(payInfo.getInt("itemId")); // 研发商服务器透传参数
			final String productName = payInfo.getString("itemName");// 产品名称
			final String productDesc = payInfo.getString("itemDes");// 产品描述
			final String orderNumber = payInfo.getString("cpOrderId");// 订单号
			Log.d(TAG, "orderNumber:==>" + orderNumber);
			Log.d(TAG, "serverId:==>" + serverId);
			Log.d(TAG, "productName:==>" + productName);
			Log.d(TAG, "productDesc:==>" + productDesc);
			Log.d(TAG, "ext:==>" + ext);
			Log.d(TAG, "lvl:==>" + lvl);
			Log.d(TAG, "roleName:==>" + roleName);
			Log.d(TAG, "roleId:==>" + roleId);
			Log.d(TAG, "serverName:==>" + serverName);
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					manager.pay(roleId, // 角色ID
							roleName, // 角色名
							lvl, // 角色等级
							price, // 价格
							serverId, // 服务器ID
							productName, // 产品名称
							productDesc, // 产品描述
							orderNumber, // 订单号
							ext, // 研发商服务器透传参数
							new OnPaymentListener()
							{

								@Override
								public void onPaySuccess(PaymentResult data)
								{
									Log.d("Pay", "success:" + data.msg);
									// The payment outcome is reported to Unity as "paySuccess" or
									// "payFail" through the callback target.
									UnitySendMessage("paySuccess");
								}

								@Override
								public void onPayFailure(int code, String msg)
								{
									Log.d("Pay", "failed:" + msg);
									UnitySendMessage("payFail");

								}
							});
				}
			});
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	public void Share(String str)
	{
		Log.d(TAG, "jar Share " + str);
	}

	public void bindPhoneState()
	{
		Log.d(TAG, "当前渠道不支持");
	}

	public String GetCpuInfo()
	{
		return MobileInfo.getCpu(this);
	}

	public String GetSDKVersionCode()
	{
		return "5.5";
	}

	public void UnitySendMessage(String info)
	{
		// Sends info as the single argument to method _callBackName on game object
		// _gameObjectName.
		UnityPlayer.UnitySendMessage(_gameObjectName, _callBackName, info);
	}

	/**
	 * Activity对应的生命周期方法
	 */
	@Override
	protected void onStart()
	{
		// Each lifecycle override calls super first and then passes the same event to the SDK
		// manager when one exists.
		super.onStart();
		if (manager != null)
		{
			manager.onStart();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if (manager != null)
		{
			manager.onPause();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (manager != null)
		{
			manager.onResume();
		}
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		if (manager != null)
		{
			manager.onRestart();
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		if (manager != null)
		{
			manager.onStop();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (manager != null)
		{
			manager.onDestroy();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (manager != null)
		{
			// Passes activity results on so the SDK can handle the screens it started.
			manager.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		if (manager != null)
		{
			// Passes new intents on to the SDK in the same way.
			manager.onNewIntent(intent);
		}
	}
}
