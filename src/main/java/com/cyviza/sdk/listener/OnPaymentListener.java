/*
 * Success carries a PaymentResult; failure carries a code and a message.
 */
package com.cyviza.sdk.listener;

public interface OnPaymentListener {

    void onPaySuccess(PaymentResult result);

    void onPayFailure(int code, String msg);
}
