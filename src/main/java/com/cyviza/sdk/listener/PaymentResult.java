/*
 * A mutable holder passed to OnPaymentListener.onPaySuccess.
 */
package com.cyviza.sdk.listener;

/**
 * A payment's result: the amount paid and the channel's message.
 */
public class PaymentResult {
    public float money;
    public String msg;
}
