/*
 * Runs a Google Play in-app purchase through a bound IInAppBillingService, using billing API
 * version 3. payMent asks the service for a buy PendingIntent and launches it with request code
 * 1001, and the host activity must forward its result to onActivityResult. When the purchase
 * succeeds, a background task posts the purchase data and signature to the server. Only when the
 * server answers code 1 is the purchase consumed, and the listener hears of success only after the
 * consume call also returns 0. Failures are reported with negative codes that match the bracketed
 * numbers in their messages, for example -4 with 6004.
 */
package com.cyviza.sdk.overseas;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.cyviza.sdk.UnionSDKManager;
import com.cyviza.sdk.listener.IOverseaPay;
import com.cyviza.sdk.listener.OnPaymentListener;
import com.cyviza.sdk.listener.PaymentResult;
import com.cyviza.sdk.web.GetDataImpl;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePay implements IOverseaPay {

    /**
     * The server endpoint that receives the purchase JSON and signature before the item is
     * consumed.
     */
    private final String NOTIFY_URL = "https://api.gamehost.example/unionapi.php?ac=google_notify";

    private Context mContext;
    private IInAppBillingService mService;
    private String mProductId;
    private String mOrderId;
    private float mPrice;
    private OnPaymentListener mPaymentListener;

    /**
     * context must be an Activity, because payMent casts it to start the purchase screen.
     */
    public GooglePay(Context context, IInAppBillingService mService, String productId, String orderid, float price, OnPaymentListener listener) {
        this.mContext = context;
        this.mService = mService;
        this.mProductId = productId;
        this.mOrderId = orderid;
        this.mPrice = price;
        this.mPaymentListener = listener;
    }

    @Override
    public void payMent() {
        // Without a bound service the flow stops here with code -1, and no purchase screen opens.
        if (mService == null) {
            if (mPaymentListener != null) {
                mPaymentListener.onPayFailure(-1, "无法连接 IAB 服务(6001)");
            }
            return;
        }
        Bundle buyIntentBundle = null;
        try {
            // mOrderId is sent as the developer payload. It comes back inside the purchase JSON,
            // and consumePurchase sends it to the server as the orderid.
            buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), mProductId, "inapp", mOrderId);
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            if (pendingIntent == null) {
                if (mPaymentListener != null) {
                    mPaymentListener.onPayFailure(-8, "无法购买此项商品(6008)");
                    Log.e("CXHY_Google", "pendingIntent为空");
                }
            } else {
                ((Activity)mContext).startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            if (mPaymentListener != null) {
                mPaymentListener.onPayFailure(-2, "无法连接 IAB 服务(6002)");
                Log.e("CXHY_Google", "无法连接 IAB 服务(6002)");
            }
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
            if (mPaymentListener != null) {
                mPaymentListener.onPayFailure(-3, "无法启用 IAB(6003)");
                Log.e("CXHY_Google", "无法启用 IAB(6003)");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the result of the screen that payMent started is handled; other request codes are
        // ignored, so the host can forward every result here.
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // A missing RESPONSE_CODE extra defaults to -1, so it falls into the -5 failure
                // branch, the same as any other nonzero code.
                int responseCode = data.getIntExtra("RESPONSE_CODE", -1);
                if (responseCode == 0) {
                    final String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                    final String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                    // The server call blocks, so it runs on an AsyncTask thread. onPaySuccess and
                    // onPayFailure are therefore called from that background thread, not from the
                    // main thread.
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {

                            try {
                                JSONObject jsonObject = new JSONObject(purchaseData);
                                String purchaseToken = jsonObject.getString("purchaseToken");
                                String developerPayload = jsonObject.getString("developerPayload");
                                // developerPayload here is the order ID that payMent passed to
                                // getBuyIntent.
                                boolean result = consumePurchase(developerPayload, purchaseData, dataSignature, purchaseToken);
                                if (result) {
                                    if (mPaymentListener != null) {
                                        PaymentResult jsonResult = new PaymentResult();
                                        jsonResult.money = mPrice;
                                        jsonResult.msg = "";
                                        mPaymentListener.onPaySuccess(jsonResult);
                                        Log.e("CXHY_Google", "支付成功");
                                    }
                                } else {
                                    if (mPaymentListener != null) {
                                        mPaymentListener.onPayFailure(-6, "无法消耗此物品(6006)");
                                        Log.e("CXHY_Google", "无法启用 IAB(6003)");
                                    }
                                }

                            } catch (JSONException e) {
                                // If the purchase JSON cannot be parsed, or either key is missing,
                                // only the stack trace is printed and the listener gets no
                                // callback.
                                e.printStackTrace();
                            }
                            return null;
                        }
                    }.execute();

                } else {
                    if (mPaymentListener != null) {
                        mPaymentListener.onPayFailure(-5, "支付失败(6005)");
                        Log.e("CXHY_Google", "支付失败(6005)");
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                if (mPaymentListener != null) {
                    mPaymentListener.onPayFailure(-4, "用户取消(6004)");
                    Log.e("CXHY_Google", "用户取消(6004)");
                }
            } else {
                if (mPaymentListener != null) {
                    mPaymentListener.onPayFailure(-5, "支付失败(6005)");
                    Log.e("CXHY_Google", "支付失败(6005)");
                }
            }
        }
    }

    /**
     * Returns true only when both steps succeed. For example, a server reply of {"code":1}
     * followed by a consume response of 0 gives true, while {"code":0} gives false and the item is
     * not consumed. A missing code is treated as -1, and a reply that is not JSON also gives
     * false.
     */
    private boolean consumePurchase(String orderId, String purchaseData, String signature, String purchaseToken) {

        String appid = UnionSDKManager.getAppid();

        // orderId fills the orderid field, purchaseData the json field and signature the receipt
        // field.
        String postData = String.format("appid=%s&orderid=%s&json=%s&receipt=%s",appid,orderId, purchaseData, signature);
        String result = GetDataImpl.getInstance(mContext).login(NOTIFY_URL,postData);

        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.isNull("code") ? -1 : jsonObject.getInt("code");
            if (code == 1 && mService != null) {
                int response = mService.consumePurchase(3, mContext.getPackageName(), purchaseToken);
                Log.e("CXHY_Google_consume","支付成功--消耗商品");
                if (response == 0) {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return false;

    }
}
