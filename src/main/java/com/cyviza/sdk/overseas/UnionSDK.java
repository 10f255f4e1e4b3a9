/*
 * Connects a game to account login and overseas payment. init records the context, builds the
 * shared ConfigInfo from the APK channel and manifest metadata, and starts a background
 * cashier-state request that chains into a login-key parameter request, whose reply arrives in
 * onSuccess. It also binds the Play in-app billing service, which settles pending purchases on
 * connect, and prepares the Facebook, Google and Twitter agents. login shows a popup built in
 * code. Its guest path registers a random account when none is stored, checks the login, stores
 * the session and passes through loginHandler to a welcome popup whose Close reports success. pay
 * picks Google billing or PayPal from payType, which getSdkConfig sets when onCreate runs, so init
 * must come before onCreate, login and pay, and the context must be an Activity.
 */
package com.cyviza.sdk.overseas;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalService;
import com.cyviza.sdk.IUnionSDK;
import com.cyviza.sdk.UnionSDKManager;
import com.cyviza.sdk.data.ConfigInfo;
import com.cyviza.sdk.data.RoleInfo;
import com.cyviza.sdk.listener.IOverseaPay;
import com.cyviza.sdk.listener.LoginListener;
import com.cyviza.sdk.listener.LoginResult;
import com.cyviza.sdk.listener.OnExitListener;
import com.cyviza.sdk.listener.OnInitListener;
import com.cyviza.sdk.listener.OnLoginListener;
import com.cyviza.sdk.listener.OnLogoutListener;
import com.cyviza.sdk.listener.OnPaymentListener;
import com.cyviza.sdk.utils.ApiAsyncTask;
import com.cyviza.sdk.utils.ChangeAccountPopWindow;
import com.cyviza.sdk.utils.ColorUtil;
import com.cyviza.sdk.utils.HttpHelper;
import com.cyviza.sdk.utils.MResource;
import com.cyviza.sdk.utils.MarketAPI;
import com.cyviza.sdk.utils.ProgressDialogUtil;
import com.cyviza.sdk.utils.ScreenInfo;
import com.cyviza.sdk.utils.TextUtil;
import com.cyviza.sdk.utils.ToastUtil;
import com.cyviza.sdk.utils.Utils;
import com.cyviza.sdk.web.GetDataImpl;

import java.io.IOException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public class UnionSDK implements IUnionSDK, LoginListener, ApiAsyncTask.ApiRequestListener {
	
	/**
	 * Static, so every instance shares it. It is null until init creates it, and it is then
	 * changed by the cashier thread, by onSuccess's login-key parsing and by getSessionId.
	 */
	private static ConfigInfo configInfo;
	private GoogleAgent mGoogleAgent;
	private TwitterAgent mTwitterAgent;
	private FacebookAgent mFacebookAgent;
	/**
	 * Filled from the "uid" field of a successful login reply in getSessionId and reported as a
	 * string by loginSuccessed.
	 */
	private int uid;//用户ID
	/**
	 * Set to 1 only when the welcome popup's Close runs, and back to 0 by logout.
	 */
	private int isLogin;//是否登陆(0 未登录 1 已登录)
	
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * Set only in the welcome popup's Close and cleared by logout, so a LoginResult built before
	 * Close carries whatever value was left from before.
	 */
	private String username;
	
	public static ConfigInfo getConfigInfo() {
		return configInfo;
	}

	public static void setConfigInfo(ConfigInfo configInfo) {
		UnionSDK.configInfo = configInfo;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}


	public int getIsLogin() {
		return isLogin;
	}

	public void setIsLogin(int isLogin) {
		this.isLogin = isLogin;
	}

	/**
	 * The listener is told of success before any setup runs, so a failed metadata lookup is never
	 * reported to the caller. The context kept here is later cast to Activity.
	 */
	@Override
	public void init(Context context, OnInitListener listener) {
		this.context = context;
		listener.onSuccess();
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			String channel = getChannel(context);
			channel = channel == "" ? "1" : channel;
			//获取渠道
			int coopid = Utils.checkCoopId(channel);
			//获取APPID
			int app_id = Utils.checkInt(ai.metaData == null ? null : ai.metaData.get("SF_APPID"));
			//是否测试模式
			Utils.sDebug = Utils.checkInt(ai.metaData == null ? null : ai.metaData.get("debug_type")) == 1;
			// Replaces any earlier ConfigInfo. It must exist before getCashier starts, because
			// that thread reads the app id from it.
			configInfo = new ConfigInfo("", app_id, coopid);
			
			// Network work runs on its own thread, so init returns before the cashier flag and the
			// login-key parameters are known.
			getCashier();
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// On connect, the binder is wrapped and pending purchases are checked at once. On
		// disconnect mService becomes null, which consumePurchase and onDestroy test.
		mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, 
                    IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                checkPurchases();
            }
        };
		 
		// Binding an implicit service intent fails on Android 5.0 and later, so the Play Store
		// package is set explicitly.
		Intent serviceIntent = 
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        context.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
		
		// Only logs the signing hashes; nothing is stored.
		getKeyHash(context);
		
		mFacebookAgent = new FacebookAgent();
		mGoogleAgent = new GoogleAgent();
		mTwitterAgent = new TwitterAgent();
		
		mTwitterAgent.init(context);
		// A Facebook success is forwarded and the login popup closed. This assumes login() has
		// already stored loginListener and built popupWindow. The failure callback does nothing.
		mFacebookAgent.init(context, new OnLoginListener() {
			
			@Override
			public void onLoginSuccess(LoginResult result) {
				loginListener.onLoginSuccess(result);
				popupWindow.dismiss();
			}
			
			@Override
			public void onLoginFailure(int errorCode, String msg) {
				
			}
		});
	}
	
	/**
	 * On a new thread, posts a device JSON with the token, time and app id. It sets the cashier
	 * flag from the reply, then requests the login-key parameters with this object as listener, so
	 * the reply lands in onSuccess under ACTION_GET_LOGIN_KEY_PARAM.
	 */
	private void getCashier() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				long time = System.currentTimeMillis();
				String token = getToken(time);
				String url = "http://cash.union-games.example:5601/api/System/get_sdk_state";
				String data = String.format("{\"device\":{\"osType\":1,\"token\":\"%s\",\"time\":%s,\"pk\":\"%s\"}}", 
						token, time + "", getConfigInfo().getAPPID() + "");
				String result = HttpHelper.requestPost(url, data);
				// The cashier flag comes from a plain substring test on the reply text, not from
				// parsing the JSON. Any reply without the marker gives 0.
				if (result.contains("\"state\":1\"")) {
					configInfo.setCashier(1);
				} else {
					configInfo.setCashier(0);
				}
				MarketAPI.getLoginKeyParams(context, UnionSDK.this, "",
		                URLEncoder.encode(Utils.toEncode(Utils.getJsonInfo(
		                        "getloginkey", context, "", "",
		                        configInfo))));
			}
		}).start();
	}
	
	/**
	 * Hashes a string formatted from the request time. getCashier sends the same time value next
	 * to the token.
	 */
	private String getToken(long time) {
		String tokenOrg = String.format("", new Long(0) + "", (time * 2 + 0) + "", new Long(1) + "");
		return md5String(tokenOrg);
	}
	
	/**
	 * Turns the digest into lowercase hex, two characters per byte. Empty input, or any exception
	 * such as an unknown algorithm, gives back an empty string instead of throwing.
	 */
	private String md5String(String tokenOrg) {
		if (TextUtils.isEmpty(tokenOrg)) {
			return "";
		}
		
		try {
			MessageDigest digest = MessageDigest.getInstance("");
			byte[] digestByte = digest.digest(tokenOrg.getBytes());
			String result = "";
			for (byte b : digestByte) {
				// Masking makes a negative byte unsigned before formatting. For example -1 becomes
				// 255 and prints as "ff" instead of the sign-extended "ffffffff".
				int i = b & 0xff;
				String str = Integer.toHexString(i);
				// Pads single digits so every byte takes two characters: 0x0A gives "0a", not "a".
				if (str.length() == 1) {
					str = "0" + str;
				}
				result += str;
			}
			return result;		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return "";
	}
	/**
	 * Opens the installed APK as a zip and takes the name of the first entry that matches, then
	 * returns the text after its first underscore. If nothing matches, the zip cannot be read, or
	 * the name has no underscore, the result is empty.
	 */
	public static String getChannel(Context context) {  
		String channel = "";
	    ApplicationInfo appinfo = context.getApplicationInfo();  
	    String sourceDir = appinfo.sourceDir;
	    ZipFile zipfile = null;  
	    try {  
	      zipfile = new ZipFile(sourceDir);  
	      Enumeration<?> entries = zipfile.entries();  
	      while (entries.hasMoreElements()) {  
	        ZipEntry entry = ((ZipEntry)entries.nextElement());  
	        String entryName = entry.getName();  
	        if (entryName.indexOf("") != -1) {  
	          channel = entryName;  
	          break;  
	        }
	      }
	    } catch (IOException e) {  
	      e.printStackTrace();  
	    } finally {  
	      if (zipfile != null) {  
	        try {  
	          zipfile.close();  
	        } catch (IOException e) {  
	          e.printStackTrace();  
	        }  
	      }  
	    }  
	    
		String[] split = channel.split("_");
		if (split != null && split.length >= 2) {
			// Cuts only at the first underscore, so later ones are kept: "dir/chan_12_b" gives
			// "12_b".
			return channel.substring(split[0].length() + 1);
		}
		
	    return "";  
	  }
	
	/**
	 * Takes a SHA-1 digest of each signing certificate and logs it in Base64. A missing package or
	 * algorithm is only printed.
	 */
	public void getKeyHash(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 
                    PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("CXHY_keyhash", "KeyHash:  " + Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	/**
	 * showUi is not read; the login popup is always shown, and the listener is kept for every
	 * later login callback.
	 */
	@Override
	public void login(boolean showUi, OnLoginListener loginListener) {
		this.loginListener = loginListener;
		showLoginPopWindow();
	}

	private PopupWindow popupWindow;
	private Context context;
	
	/**
	 * Every size is a design value times the screen scale; for example the 740x580 popup at scale
	 * 0.5 becomes 370x290 px. The popup is shown before its children are added, which works
	 * because the children join the content layout it already holds.
	 */
	public void showLoginPopWindow() {
		ScreenInfo screenInfo = ScreenInfo.getInstance();
		
		float scale = screenInfo.getScale(context);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		/**
		 * container
		 */
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(params);
		layout.setBackgroundColor(ColorUtil.buildBlackTrans90());
		
		popupWindow = new PopupWindow(layout, (int)(740 * scale), (int)(580 * scale));
		popupWindow.setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
		popupWindow.setTouchable(true);//响应用户点击
		popupWindow.setOutsideTouchable(true);//设置外面可点击
		// Consuming ACTION_OUTSIDE while the popup is not focusable stops outside taps from
		// dismissing it, even though outside touches are enabled.
		popupWindow.setTouchInterceptor(new OnTouchListener(){//监听菜单外的点击
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE
						&& !popupWindow.isFocusable()) {
					Log.e("result", "click outside");
					return true;//设置外面点击不可响应
				}
				return false;
			}
		});
		
		// Anchored on the Activity's decor view, so a context that is not an Activity throws
		// ClassCastException here.
		popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		
		//title
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(100 * scale));
		FrameLayout frameLayout = new FrameLayout(context);
		frameLayout.setLayoutParams(params1);
		
		FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params2.gravity = Gravity.CENTER;
		TextView textView = new TextView(context);
		textView.setLayoutParams(params2);
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 32 * scale);
		textView.setText("Login with Account");
		frameLayout.addView(textView);
		
		ImageView titleLine = new ImageView(context);
		FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(2 * scale));
		params3.gravity = Gravity.BOTTOM;
		titleLine.setLayoutParams(params3);
		titleLine.setBackgroundResource(MResource.getIdByName(context, "drawable", "game_sdk_title_line"));
		frameLayout.addView(titleLine);
		layout.addView(frameLayout);
		
		/**
		 * 账号登陆模块
		 */
		LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int)(306 * scale));
		params4.topMargin = (int)(30 * scale);
		params4.gravity = Gravity.CENTER_HORIZONTAL;
		FrameLayout frameLayout2 = new FrameLayout(context);
		frameLayout2.setLayoutParams(params4);
		layout.addView(frameLayout2);
		

		FrameLayout.LayoutParams params5 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params5.gravity = Gravity.CENTER;
		LinearLayout loginAccountLayout = new LinearLayout(context);
		loginAccountLayout.setOrientation(LinearLayout.VERTICAL);
		loginAccountLayout.setLayoutParams(params5);
		frameLayout2.addView(loginAccountLayout);
		
	
		FrameLayout.LayoutParams params6 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params6.leftMargin = (int)(30 * scale);
		params6.gravity = Gravity.CENTER;
		
		LinearLayout.LayoutParams params7 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params7.topMargin = (int)(30 * scale);
		params7.gravity = Gravity.CENTER_HORIZONTAL;
		
		FrameLayout frameLayout3;
		ImageView googleLoginIcon;
		TextView googleLoginTv;
		
		//google
		frameLayout3 = new FrameLayout(context);
		frameLayout3.setLayoutParams(params7);
		
		googleLoginIcon = new ImageView(context);
		googleLoginIcon.setLayoutParams(new LinearLayout.LayoutParams(
				(int)(480 * scale), (int)(72 * scale)));
		googleLoginIcon.setBackgroundResource(MResource.getIdByName(context, "drawable", "game_sdk_google"));
		frameLayout3.addView(googleLoginIcon);
		
		googleLoginTv = new TextView(context);
		googleLoginTv.setLayoutParams(params6);
		googleLoginTv.setGravity(Gravity.CENTER);
		googleLoginTv.setTextColor(Color.WHITE);
		googleLoginTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 32 * scale);
		googleLoginTv.setText("Google");
		
		frameLayout3.addView(googleLoginTv);
		loginAccountLayout.addView(frameLayout3);
		
		// Starts the Google sign-in. Its result comes back through onActivityResult, which
		// forwards it to mGoogleAgent with a listener.
		frameLayout3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mGoogleAgent.login(context);
			}
		});
		
		
		// The guest button is added to the outer layout under the account block, not inside
		// loginAccountLayout.
		TextView guestLogin = new TextView(context);
		LinearLayout.LayoutParams guestParams = new LinearLayout.LayoutParams((int)(192 * scale), (int)(70 * scale));
		guestParams.leftMargin = (int) (40 * scale);
		guestParams.topMargin = (int) (40 * scale);
		guestLogin.setLayoutParams(guestParams);
		guestLogin.setGravity(Gravity.CENTER);
		guestLogin.setTextColor(ColorUtil.buildYellow());
		guestLogin.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * scale);
		guestLogin.setText("Guest");
		
		// The stroke width and corner radius are raw pixels and are not multiplied by scale.
		guestLogin.setBackground(buildShape(2, ColorUtil.buildYellow(), Color.TRANSPARENT, 6));
		guestLogin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				guestLogin();
			}
		});
		
		layout.addView(guestLogin);
	}
	
	private String guest_account;
	private String guest_password;
	
	/**
	 * If stored guest credentials exist, logs in with them directly. Otherwise it makes new ones
	 * and registers them; only REGISTER_SUCCESS in registerHandler saves them and goes on to
	 * loginGuest.
	 */
	private void guestLogin() {
		SharedPreferences sp = context.getSharedPreferences("", Context.MODE_PRIVATE);
		guest_account = sp.getString("guest_account", "");
		guest_password = sp.getString("guest_password", "");
		
		if (!TextUtil.isEmpty(guest_account) && !TextUtil.isEmpty(guest_password)) {
			loginGuest();
		} else {
			String timeStamp = System.currentTimeMillis() + "";
			double random = Math.random() * 100;
			String account = "";
			String passWord = "";
			// Keeps the millisecond timestamp from index 8 on and appends an integer from 0 to 99.
			// For example "1234567890123" with random 7.3 gives "90123" + "7" = "901237".
			account += timeStamp.substring(8, timeStamp.length());
			account += (int)random;
			
			// The password is 12 digits, each from 0 to 9, drawn from SecureRandom.
			SecureRandom secureRandom = new SecureRandom();
			for (int i = 0; i < 12; i++) {
				passWord += secureRandom.nextInt(10);
			}
			// Kept in fields so registerHandler can save them and loginGuest can send them once
			// registration succeeds.
			guest_account = account;
			guest_password = passWord;
			String json = Utils.getJsonInfo("reg", context, account, passWord,
					configInfo);

			ProgressDialogUtil.startLoad(context, "");
			
			// An empty reply, a decode failure or a transport error all end as REGISTER_ERROR. The
			// loader is stopped on each path before that.
			MarketAPI.registerOne(context, new ApiAsyncTask.ApiRequestListener() {
				
				@Override
				public void onSuccess(int resultCode, Object data) {
					ProgressDialogUtil.stopLoad();
					if (data == null || data.toString().length() <= 0) {
						registerHandler.sendMessage(registerHandler
								.obtainMessage(REGISTER_ERROR));
						return;
					}
					
					try {
						String returnJson = Utils.jsonDecoder(data.toString());
						getResultCode(returnJson);
					} catch (Exception e) {
						e.printStackTrace();
						registerHandler.sendMessage(registerHandler
								.obtainMessage(REGISTER_ERROR));
					}
				}
				
				@Override
				public void onError(int resultCode, int errorCode) {
					ProgressDialogUtil.stopLoad();
					registerHandler.sendMessage(registerHandler
							.obtainMessage(REGISTER_ERROR));
				}
			}, URLEncoder.encode(Utils.toEncode(json)));
		}
		
	}
	
	/**
	 * Maps the server code to a handler message: 1 success, -3 already existed, 0 error. A parse
	 * failure leaves 0 and so reports an error. Any other code sends no message, so the user sees
	 * nothing.
	 */
	private void getResultCode(String data) {
		int resultCode = 0;
		try {
			JSONObject jsonObject = new JSONObject(data);

			resultCode = jsonObject.getInt("code");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		switch (resultCode) {
		case 0:
			registerHandler.sendMessage(registerHandler.obtainMessage(REGISTER_ERROR));
			break;

		case 1:
			registerHandler.sendMessage(registerHandler.obtainMessage(REGISTER_SUCCESS));
			break;
			
		case -3:
			registerHandler.sendMessage(registerHandler.obtainMessage(REGISTER_EXISTED));
			break;
		}
	}

	/**
	 * These only need to be distinct values of msg.what for registerHandler.
	 */
	private static final int REGISTER_SUCCESS = 200;
	private static final int REGISTER_ERROR = 0;
	private static final int REGISTER_EXISTED = 400;
	
	/**
	 * With no Looper argument, the Handler binds to the thread that constructs UnionSDK. On
	 * success it saves the credentials before calling loginGuest, so the next guestLogin skips
	 * registration.
	 */
	private Handler registerHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REGISTER_ERROR:
				ToastUtil.showShortToast(context, "");
				break;

			case REGISTER_SUCCESS:
				SharedPreferences sp = context.getSharedPreferences("", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("guest_account", guest_account);
				editor.putString("guest_password", guest_password);
				editor.commit();
				loginGuest();
				break;
				
			case REGISTER_EXISTED:
				ToastUtil.showShortToast(context, "用户名已经存在");
				break;
			}
		}
	};
	
	/**
	 * Returns silently when either credential is missing. A reply with code 1 goes to
	 * getSessionId, any other code sends -1 to loginHandler, a parse exception reports failure at
	 * once, and a transport error calls onLoginFailure with the transport error code.
	 */
	private void loginGuest() {
		if (TextUtil.isEmpty(guest_account) || TextUtil.isEmpty(guest_password)) {
			return;
		}
		
		SharedPreferences sp = context.getSharedPreferences("", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("", guest_account);
		editor.putString("", guest_password);
		editor.commit();
		
		Log.e("cxhy_get_json", Utils.getJsonInfo("login", context, guest_account,
				guest_password, configInfo));
		
		final String json = URLEncoder.encode(Utils.toEncode(Utils.getJsonInfo("login",
				context, guest_account, guest_password,
				configInfo)));
		
		ProgressDialogUtil.startLoad(context, "");
		
		MarketAPI.checkLogin(context, new ApiAsyncTask.ApiRequestListener() {
			
			@Override
			public void onSuccess(int resultCode, Object data) {
				ProgressDialogUtil.stopLoad();
				// A null or empty reply only stops the loader; no success or failure callback
				// follows.
				if (data != null && data.toString().length() > 0) {
					if (data.toString().equals("")) {
						ToastUtil.showShortToast(context, "");
					} else {

						try {
							String userInfo = Utils.jsonDecoder(data.toString());
							JSONObject jsonObject = new JSONObject(userInfo);
							int loginCode = jsonObject.getInt("code");
							if (loginCode == 1) {
								getSessionId(userInfo);
							} else {
								Message message = new Message();
								message.what = -1;
								loginHandler.sendMessage(message);
							}

						} catch (Exception e) {
							e.printStackTrace();
							loginSuccessed("-1");
						}
					}
				}
			}
			
			@Override
			public void onError(int resultCode, int errorCode) {
				ProgressDialogUtil.stopLoad();
				if (loginListener != null) {
					loginListener.onLoginFailure(errorCode, null);
				}
			}
		}, json);
	}
	
	/**
	 * Reads the reply fields in order, and the first missing required key stops the parsing. For
	 * example, a reply with code 1 but no "uid" still goes on with uid 0, while one missing
	 * "sessionid" goes on with a null token.
	 */
	private void getSessionId(String data) {
		int returncode = 0;
		String token = null;
		int isCheck = 0,
		isShiming = 0;//验证身份
		int uid = 0;
		try {
			JSONObject jsonObject = new JSONObject(data);
			returncode = jsonObject.getInt("code");
			token = jsonObject.getString("sessionid");
			isCheck = jsonObject.getInt("ischeck");
			isShiming = jsonObject.getInt("isshiming");
			
			appNews = jsonObject.optString("appNews");
			downUrl= jsonObject.optString("downUrl");
			uid = jsonObject.getInt("uid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Only code 1 continues. Any other code sends no message and calls no listener.
		if (returncode == 1) {
			SharedPreferences sp = context.getSharedPreferences("",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			// Saved under "sessionid", the key that getSid reads and that logout and
			// loginHandler's failure case remove.
			editor.putString("sessionid", token);
			editor.commit();
			setUid(uid);
			getConfigInfo().setISCHECK(isCheck);
			getConfigInfo().setISSHIMING(isShiming);

			Message message = new Message();
			message.what = returncode;
			message.obj = sp.getString("", null);
			// what = 1 makes loginHandler replace the login popup with the welcome popup.
			loginHandler.sendMessage(message);
		}
	}
	
	private String downUrl;
	private String appNews;
	
	/**
	 * Makes a rounded outline background; the stroke and corner values are used as pixels.
	 */
	private GradientDrawable buildShape(int stroke, int color, int fillColor,
			int corner) {
		GradientDrawable gd = new GradientDrawable();
		gd.setStroke(stroke, color);
		gd.setColor(fillColor);
		gd.setCornerRadius(corner);
		return gd;
	}

	/**
	 * Set by login(). The Facebook, Google, guest, logout and logoutSuccessed paths all call it,
	 * most without a null check.
	 */
	private OnLoginListener loginListener;
	
	/**
	 * Failures of requests made with this object as listener (login-key parameters, server logout,
	 * role submission) are dropped without any callback.
	 */
	@Override
	public void onError(int apiResultCode, int errorCode) {
		
	}

	/**
	 * Handles only the login-key parameter reply; the logout and role-submission replies that also
	 * come here are ignored. JSONObject.get throws on a missing key, so flags set before that key
	 * stay set, and the catch then forces four flags to 1 and sends message 4.
	 */
	@Override
	public void onSuccess(int resultCode, Object data) {
        if (MarketAPI.ACTION_GET_LOGIN_KEY_PARAM == resultCode && data != null
                && data.toString().length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(data.toString());
                configInfo.setBBS(Utils.checkInt(jsonObject.get("")));
                configInfo.setKEFU(Utils.checkEmpty(jsonObject.get("kefu")));
                configInfo.setISUSEONEREGISTER(Utils.checkInt(jsonObject
                        .get("oneregister")));
                configInfo.setISUSEPHONEREGISTER(Utils.checkInt(jsonObject
                        .get("phoneregister")));
                configInfo.setMANAGE(Utils.checkInt(jsonObject.get("manage")));
                configInfo.setMOREAPP(Utils.checkInt(jsonObject.get("moreapp")));
                configInfo.setPACK(Utils.checkInt(jsonObject.get("pack")));
                configInfo.setPLAYLOG(Utils.checkInt(jsonObject.get("paylog")));

                configInfo.setQQ_APPID(Utils.checkEmpty(jsonObject.get("qq_appid")));
                configInfo.setQQ_APPSECRET(Utils.checkEmpty(jsonObject
                        .get("qq_appsecret")));
                configInfo.setSINA_APPID(Utils.checkEmpty(jsonObject
                        .get("sina_appid")));
                configInfo.setSINA_APPSECRET(Utils.checkEmpty(jsonObject
                        .get("sina_appsecret")));
                configInfo.setTHIRDSTATUS(Utils.checkInt(jsonObject.get("thirdstatus")));
                configInfo.setCLOSELOGIN(Utils.checkInt(jsonObject
                        .get("closelogin")));

                configInfo.setCLOSEPAY(Utils.checkInt(jsonObject.get("closepay")));
                configInfo.setCLOSEREG(Utils.checkInt(jsonObject.get("closereg")));
                configInfo.setISSHIMING(Utils.checkInt(jsonObject.get("isshiming")));
                configInfo.setISOPENSHIMING(Utils.checkInt(jsonObject
                        .get("isopenshiming")));

                // loginHandler has no case for 5 or 4, so these messages cause no action there.
                Message mes = new Message();
                mes.what = 5;
                loginHandler.sendMessage(mes);
            } catch (Exception e) {
                Utils.E("  ACTION_GET_LOGIN_KEY_PARAM  " + e.toString());
                e.printStackTrace();
                configInfo.setISUSEONEREGISTER(1);
                configInfo.setISUSEPHONEREGISTER(1);
                configInfo.setMANAGE(1);
                configInfo.setPLAYLOG(1);
                loginHandler.sendEmptyMessage(4);
            }
        }
		
	}

    @SuppressLint("HandlerLeak")
	private Handler loginHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case -1:
                    loginSuccessed("-1");
                    SharedPreferences sp = context.getSharedPreferences("",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.remove("sessionid");
					editor.commit();

                    ToastUtil.showShortToast(context, "账号或密码有误");
                    break;

                case 1:
                    // Assumes showLoginPopWindow has built popupWindow; this path is reached only
                    // through the guest login that the popup starts.
                    popupWindow.dismiss();
                    String welcome = "Welcome Back : " + guest_account;
                    ChangeAccountPopWindow changeAccountPopWindow = new ChangeAccountPopWindow(
							context, welcome);
                    changeAccountPopWindow
                            .setToastChangeListener(new ChangeAccountPopWindow.ToastChangeListener() {
                                @Override
                                public void ClickChange() {
									if (popupWindow != null) {
										popupWindow.showAtLocation(
												((Activity) context).getWindow()
														.getDecorView(),
												Gravity.CENTER, 0, 0);
									}

                                }

                                @Override
                                public void Close() {
									setUsername(guest_account);
                                    loginSuccessed("1");
                                    SharedPreferences sp = context.getSharedPreferences("",
											Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = sp.edit();
									editor.putString("", guest_account);
									editor.putString("", guest_password);
									String loginType = sp.getString(guest_account + "_logintype", null);
									if (loginType == null) {
										loginType = "1";
									}
									editor.putString("logintype", loginType);
									editor.commit();
									setIsLogin(1);
									if (popupWindow != null) {
										popupWindow.dismiss();
									}
                                }
                            });
                    changeAccountPopWindow.show();
                    break;

            }
        };
    };

	/**
	 * Static and created once, in getSdkConfig, when PayPal is chosen. onDestroy stops the PayPal
	 * service only if it exists.
	 */
	private static PayPalConfiguration config;
    /**
     * Null until the billing service connects. pay passes GooglePay whatever value it holds at
     * that moment.
     */
    private IInAppBillingService mService;
    private OnPaymentListener paymentListener;
    private IOverseaPay overseaPay;

    @Override
	public void setLogoutListener(OnLogoutListener logoutListener) {
		this.logoutListener = logoutListener;
	}

	private OnLogoutListener logoutListener; 
	
	/**
	 * Removes the session, asks the server to log out, then resets the login state. Any exception,
	 * including a NullPointerException when no logout listener was set, is reported to
	 * loginListener as failure -99.
	 */
	@Override
	public void logout() {
		try {
			SharedPreferences sp = context.getSharedPreferences("",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.remove("sessionid");
			editor.commit();
			logoutServer(sp.getString("",
					"null"));
			setIsLogin(0);
			setUsername(null);
			logoutListener.onLogoutSuccess(0, "1");
		} catch (Exception e) {
			loginListener.onLoginFailure(-99, "-1");
		}
	}
	
	/**
	 * The server's reply goes to this object's onSuccess or onError, and both ignore it.
	 */
	public void logoutServer(String sessionid) {
        MarketAPI.logoutServer(context, this, sessionid);
    }
	
	/**
	 * Reports success at once without any cleanup.
	 */
	@Override
	public void exit(OnExitListener exitListener) {
		if (exitListener != null) {
			exitListener.onSuccess();
		}
	}

	/**
	 * Only the price, product name, order id and callback info reach the payment objects.
	 * overseaPay is kept so that onActivityResult can pass the payment result to it.
	 */
	@Override
	public void pay(String roleId, String roleName, String roleLevel,
            float price, String serverId, String productName,
            String productDesc, String orderId, String callbackInfo,
            OnPaymentListener paymentListener) {
        this.paymentListener = paymentListener;
        // payType stays "paypal" until getSdkConfig's background task has read "isiap", so a pay
        // call made before that uses PayPal.
        if ("google".equals(payType)) {
            overseaPay = new GooglePay(context, mService, callbackInfo, orderId, price, this.paymentListener);
        } else {
            overseaPay = new PayPalPay(context, price, productName, orderId, config, this.paymentListener);
        }

        overseaPay.payMent();
	}

	/**
	 * Sends part of the role fields together with the app id and the session from getSid; balance,
	 * vipLevel and partyName are not passed.
	 */
	@Override
	public void submitRoleInfo(String serverId, String serverName, String roleId, String roleName, String balance, String roleLevel, String vipLevel, String partyName, String roleCreateTime) {
		RoleInfo roleInfo = new RoleInfo(serverId, serverName, roleId, roleName, roleLevel, roleCreateTime, configInfo.getAPPID());
		MarketAPI.submitRoleinfo(context, this, roleInfo, getSid());
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStop() {
	}

	/**
	 * Unbinds only while connected, tested as mService being non-null, and stops PayPalService
	 * only if a PayPal configuration was built.
	 */
	@Override
	public void onDestroy() {
		if (mService != null) {
            context.unbindService(mServiceConn);
        }
		
		if (config != null) {
			context.stopService(new Intent(context, PayPalService.class));
        }
	}

    @Override
    public void onNewIntent(Intent intent) {

    }

    /**
     * Passes every activity result to the active payment and to the Facebook, Twitter and Google
     * agents in that order. A Google login success goes on to loginListener and closes the login
     * popup.
     */
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (overseaPay != null) {
            overseaPay.onActivityResult(requestCode, resultCode, data);
        }
		
		if (mFacebookAgent != null) {
			mFacebookAgent.onActivityResult(requestCode, resultCode, data);
		}
		
		if (mTwitterAgent != null) {
			mTwitterAgent.onActivityResult(requestCode, resultCode, data);
		}
		
		if (mGoogleAgent != null) {
			mGoogleAgent.onActivityResult(requestCode, resultCode, data, new OnLoginListener() {
				
				@Override
				public void onLoginSuccess(LoginResult result) {
					loginListener.onLoginSuccess(result);
					popupWindow.dismiss();
				}
				
				@Override
				public void onLoginFailure(int errorCode, String msg) {
					Log.e("failed", msg);
				}
			});
		}
	}

    @Override
	public void onConfigurationChanged(Configuration newConfig) {
	}
    
    /**
     * Passed to PayPalConfiguration when the PayPal configuration is built in getSdkConfig.
     */
    private String CONFIG_ENVIRONMENT = "live";
    
    /**
     * Runs each time the billing service connects. On a background thread it lists owned in-app
     * items with billing API version 3 and sends each one to consumePurchase, taking its
     * developerPayload as the order id.
     */
    private void checkPurchases() {
        new AsyncTask<Void, Void, Void> () {

            @Override
            protected Void doInBackground(Void... arg0) {
                try {
                    // A null continuation token asks for the first page of owned items.
                    Bundle bundle = mService.getPurchases(3, context.getPackageName(), "inapp", null);
                    if (bundle.getInt("RESPONSE_CODE") == 0) {
                        ArrayList<String> jsonList = bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        ArrayList<String> sigList = bundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                        
                        // The data and signature lists are read in parallel, so entry i of one is
                        // paired with entry i of the other.
                        for (int i = 0; i < jsonList.size(); i++) {
                            String json = jsonList.get(i);
                            String sig = sigList.get(i);
                            
                            JSONObject jsonObject = new JSONObject(json);
                            String token = jsonObject.getString("purchaseToken");
                            String orderId = jsonObject.getString("developerPayload");
                            
                            consumePurchase(orderId, json, sig, token);
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }               
                
                return null;
            }
            
        }.execute();
    }

    /**
     * Written by getSdkConfig's background task and read by pay; "google" chooses Play billing and
     * any other value chooses PayPal.
     */
    private String payType = "paypal";
    
    /**
     * Fetches the payment setup on a background thread, saves the Google and PayPal ids, and
     * starts the Google agent. It then picks the payment type from "isiap". A missing key throws
     * JSONException, which skips the rest, including the Google agent's init.
     */
    private void getSdkConfig() {
        new AsyncTask<Void, Void, Void> () {

            @Override
            protected Void doInBackground(Void... params) {
                String format = String.format("", "1.0", UnionSDKManager.getAppid());
                String result = GetDataImpl.getInstance(context).login("", format);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String isIap = jsonObject.getString("isiap");
                    String google_id = jsonObject.getString("login");
                    String paypal_id = jsonObject.getString("pay");
                    
                    SharedPreferences sp = context.getSharedPreferences("", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("google_id", google_id);
                    editor.putString("paypal_id", paypal_id);
                    editor.commit();
                    
                    Log.e("cxhy_google_id", google_id);
                    Log.e("cxhy_paypal_id", paypal_id);
                    
                    mGoogleAgent.init(context);
                    
                    if ("true".equals(isIap)) {
                        payType = "google";
                    } else {
                        payType = "paypal";
                        
                        // The configuration is built once per process. Later calls reuse it even
                        // if the server returns a different client id.
                        if (config == null) {
                            config = new PayPalConfiguration()
                            .environment(CONFIG_ENVIRONMENT)
                            .clientId(paypal_id);
                        }
                        
                        Activity activity = (Activity) context;
                        
                        Intent intent = new Intent(activity, PayPalService.class);

                        intent.putExtra("com.paypal.android.sdk.paypalConfiguration", config);
                        
                        activity.startService(intent); 
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                
                return null;
            }
        }.execute();
    }

    @Override
	public void onBackPressed() {

	}
	
	/**
	 * Needs the context that init stores, so init must already have run.
	 */
	@Override
	public void onCreate() {
		getSdkConfig();
	}

	/**
	 * Returns the session that getSessionId saved, or an empty string when none is saved or the
	 * read throws.
	 */
	public String getSid() {
		Utils.E("");
		String sid = "";
		SharedPreferences sp = context.getSharedPreferences("",
				Context.MODE_PRIVATE);
		try {
			sid = sp.getString("sessionid", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sid;
	}
	
	private ServiceConnection mServiceConn;
	
	/**
	 * Posts the purchase data and signature to the server. It returns true only when the server
	 * answers code 1 and the billing service then consumes the token with result 0. A missing code
	 * counts as -1, and a JSON or remote error gives false.
	 */
	private boolean consumePurchase(String orderId, String json, String sig, String purchaseToken) {
		String format = String
				.format("appid=%s&orderid=%s&json=%s&receipt=%s",
						UnionSDKManager.getAppid(), orderId, json, sig);
		String result = GetDataImpl
				.getInstance(context)
				.login("https://api.union-games.example/unionapi.php?ac=google_notify",
						format);

		try {
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.isNull("code") ? -1 : jsonObject
					.getInt("code");
			if (status == 1) {
				if (mService != null
						&& mService.consumePurchase(3,
								context.getPackageName(), purchaseToken) == 0) {
					return true;
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		} catch (RemoteException e) {
			e.printStackTrace();
			return false;
		}

		return false;
	}

    /**
     * "1" builds a LoginResult from the current uid, session and username. Any other string
     * becomes onLoginFailure(-99, loginType). Nothing happens when no login listener is set.
     */
    @Override
    public void loginSuccessed(String loginType) {
        if (loginListener != null) {
            if ("1".equals(loginType)) {
                LoginResult result = new LoginResult();
                result.uid = String.valueOf(getUid());
                result.sessionId = getSid();
                result.username = getUsername();
                loginListener.onLoginSuccess(result);
            } else {
				loginListener.onLoginFailure(-99, loginType);
			}
        }
        
    }

    /**
     * Intentionally does nothing; the interface requires it.
     */
    @Override
    public void logcancelSuccessed(String loginType) {
        
    }

    /**
     * Only runs when a logout listener is set. A non-"1" type is reported as a login failure
     * through loginListener.
     */
    @Override
    public void logoutSuccessed(String loginType) {
		if (logoutListener != null) {
			if ("1".equals(loginType)) {
				logoutListener.onLogoutSuccess(0, "");
			} else {
				loginListener.onLoginFailure(-99, loginType);
			}
		}
    }
}
