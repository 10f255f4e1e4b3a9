package com.paypal.android.sdk.payments;

import android.app.Activity;

/**
 * Stand-in for PayPal's payment screen. The screen itself is PayPal's and is not rebuilt: it
 * never confirms a payment, so its result is whatever the caller delivers (cancelled by default).
 */
public class PaymentActivity extends Activity {
}
