package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for PayPal's confirmation of an approved payment. PayPal's screen is not rebuilt, so
 * nothing here confirms a payment: only a caller that builds one (a test) does.
 */
public class PaymentConfirmation implements Parcelable {
    private final String paymentId;
    private final PayPalPayment payment;

    public PaymentConfirmation(String paymentId, PayPalPayment payment) {
        this.paymentId = paymentId;
        this.payment = payment;
    }

    public PayPalPayment getPayment() {
        return payment;
    }

    /**
     * {"response": {"id": the payment id, "state": "approved"}}
     */
    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            // The state is always approved and only id and state are set, while PayPal's
            // confirmation JSON also gives client details and the payment's create time and
            // intent.
            json.put("response", new JSONObject().put("id", paymentId).put("state", "approved"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(paymentId);
        dest.writeParcelable(payment, flags);
    }
}
