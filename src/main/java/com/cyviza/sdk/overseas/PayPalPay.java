/*
 * Pays through the PayPal SDK's PaymentActivity, charging mPrice in USD, and then has the server
 * verify the returned payment ID. payMent launches the activity with request code 1, and the host
 * must forward the result to onActivityResult. A confirmed result starts a background task that
 * posts the payment ID to the notify endpoint. A server code of 1 reports success to the listener;
 * anything else reports -6. A cancelled screen reports -4, and result code 2 reports -5.
 */
package com.cyviza.sdk.overseas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.cyviza.sdk.UnionSDKManager;
import com.cyviza.sdk.listener.IOverseaPay;
import com.cyviza.sdk.listener.OnPaymentListener;
import com.cyviza.sdk.listener.PaymentResult;
import com.cyviza.sdk.web.GetDataImpl;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class PayPalPay implements IOverseaPay {

    private Context mContext;
    private float mPrice;
    private String mProductName;
    private String mOrderId;
    private PayPalConfiguration mConfig;
    private OnPaymentListener mPaymentListener;

    private final String NOTIFY_URL_PAYPAL = "https://api.gamehost.example/union/union_paypal_notify.php";

    public PayPalPay(Context context, float price, String productName, String orderid, PayPalConfiguration config, OnPaymentListener paymentListener) {
        this.mContext = context;
        this.mPrice = price;
        this.mProductName = productName;
        this.mOrderId = orderid;
        this.mConfig = config;
        this.mPaymentListener = paymentListener;
    }

    @Override
    public void payMent() {
        // The price goes through String.valueOf so that BigDecimal gets the decimal text. For
        // example, 0.99f becomes "0.99" and not the long binary expansion that new
        // BigDecimal(0.99f) would give. The description joins the product name and the order ID
        // with a hyphen.
        PayPalPayment thingToBuy = new PayPalPayment(new BigDecimal(String.valueOf(mPrice)), "USD", mProductName + "-" + mOrderId,
                "sale");

        Intent intent = new Intent(mContext, PaymentActivity.class);

        // These extra keys are the string values the PayPal SDK reads for its configuration and
        // payment, so they must match what PaymentActivity expects.
        intent.putExtra("com.paypal.android.sdk.paypalConfiguration", mConfig);

        intent.putExtra("com.paypal.android.sdk.payment", thingToBuy);

        ((Activity)mContext).startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result of the screen payMent started (request code 1) is PayPal's.
        if (requestCode != 1) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {//-1
            PaymentConfirmation confirm =
                    data.getParcelableExtra("com.paypal.android.sdk.paymentConfirmation");
            // A null confirmation produces no listener callback.
            if (confirm != null) {
                try {
                    // The payment ID is read from response.id in the confirmation JSON. A missing
                    // key throws JSONException, which the catch below reports as -6 "交易异常".
                    final String paymentId = confirm.toJSONObject().getJSONObject("response").getString("id");
                    Log.e("result_ok_id", paymentId);
                    Log.e("result_ok_payment_c", confirm.getPayment().toJSONObject().toString());
                    Log.e("result_request", "开始请求服务器");
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            // Runs on the AsyncTask thread because the server call blocks, so the
                            // listener is called from that background thread.
                            boolean payResult = payPalPurchase(paymentId);

                            if (payResult) {
                                if (mPaymentListener != null) {
                                    PaymentResult jsonResult = new PaymentResult();
                                    jsonResult.money = mPrice;
                                    jsonResult.msg = "";
                                    mPaymentListener.onPaySuccess(jsonResult);
                                    Log.e("result_request_success", "请求服务器成功");
                                }
                            } else {
                                if (mPaymentListener != null) {
                                    mPaymentListener.onPayFailure(-6, "支付失败");
                                    Log.e("result_request_failed", "请求服务器失败");
                                }
                            }

                            return null;
                        }
                    }.execute();
                } catch (Exception e) {
                    Log.e("result_ok_Exception", "an extremely unlikely failure occurred: ", e);
                    if (mPaymentListener != null) {
                        mPaymentListener.onPayFailure(-6, "交易异常");
                        Log.e("result_request_error", "交易异常" + e.getMessage());
                    }
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (mPaymentListener != null) {
                mPaymentListener.onPayFailure(-4, "用户取消(6004)");
            }
        } else if (resultCode == 2) {
            if (mPaymentListener != null) {
                mPaymentListener.onPayFailure(-5, "支付失败(6005)");
            }
        }
    }

    /**
     * paymentId is PayPal's payment ID, not mOrderId, yet it is posted as the orderid field.
     */
    private boolean payPalPurchase(String paymentId) {
        String appid = UnionSDKManager.getAppid();

        String postData = String.format("appid=%s&orderid=%s", appid, paymentId);
        String result = GetDataImpl.getInstance(mContext).login(NOTIFY_URL_PAYPAL, postData);
        try {
            JSONObject jsonObject = new JSONObject(result);
            // A missing code counts as -1, and a reply that is not JSON is caught below; both give
            // false.
            int code = jsonObject.isNull("code") ? -1 : jsonObject.getInt("code");
            if (code == 1) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

}
