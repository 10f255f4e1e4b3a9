/*
 * Checks Pay for a logged-in guest. It verifies that a server order is made before PayPal's screen
 * opens, and that the PayPal result decides between payFail and paySuccess. It also checks that
 * results from other screens and incomplete purchase JSON never reach Unity. Every test logs in
 * first and waits four seconds, so loginSuccess is messages().get(0) and pay outcomes are read
 * from index one onward.
 */
package com.sf.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cyviza.sdk.web.GetDataImpl;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.math.BigDecimal;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import stubs.SdkServer;

public class PayTest extends SdkTest {
    /**
     * A purchase carrying every field the order needs; LoginTest reuses it to show that Pay does
     * nothing once logged out.
     */
    static final String PURCHASE = "{\"roleId\":\"r1\",\"name\":\"Hero\",\"level\":10,\"price\":5,\"serverId\":\"1\","
            + "\"serverName\":\"S1\",\"itemId\":7,\"itemName\":\"Gems\",\"itemDes\":\"60 gems\",\"cpOrderId\":\"cp-1\"}";

    /**
     * Starts a payment, lets the order request finish, and returns the screen then started for a
     * result, or null when none was.
     */
    private ShadowActivity.IntentForResult pay() throws Exception {
        activity.Pay(PURCHASE);
        waitFor(1);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void payMakesAServerOrderAndPayPalDecides() throws Exception {
        activity.login();
        tap("Guest");
        waitFor(4);
        int orders = SdkServer.orders.size();
        ShadowActivity.IntentForResult screen = pay();
        assertEquals(orders + 1, SdkServer.orders.size());
        assertEquals(PaymentActivity.class.getName(), screen.intent.getComponent().getClassName());
        // Request code 1 identifies PayPal's screen, so result(1, ...) answers it.
        assertEquals(1, screen.requestCode);
        result(1, Activity.RESULT_CANCELED, null);
        assertEquals("GameRoot.OnSdk payFail", messages().get(1));

        pay();
        // One confirmation object is used twice below; the nanoTime id makes its first use new to
        // SdkServer even across runs.
        Intent confirmed = new Intent().putExtra("com.paypal.android.sdk.paymentConfirmation", new PaymentConfirmation(
                "PAY-" + System.nanoTime(), new PayPalPayment(new BigDecimal("5"), "USD", "Gems", "sale")));
        result(1, Activity.RESULT_OK, confirmed);
        waitFor(1);
        assertEquals("GameRoot.OnSdk paySuccess", messages().get(2));
        pay();
        result(1, Activity.RESULT_OK, confirmed); // the server has seen this payment id
        waitFor(1);
        assertEquals("GameRoot.OnSdk payFail", messages().get(3));
        // The last statistics report records a payment of the price 5, sent as the float text
        // "5.0".
        assertEquals("payment", SdkServer.reports.get(SdkServer.reports.size() - 1).get("ac"));
        assertEquals("5.0", SdkServer.reports.get(SdkServer.reports.size() - 1).get("money"));
        assertTrue(SdkServer.plainPaths.stream().allMatch(path -> path.endsWith("/get_sdk_state"))); // only the cashier
    }

    @Test
    public void aSuccessReplyWithoutAnOrderIdFailsThePayment() throws Exception {
        activity.login();
        tap("Guest");
        waitFor(4);
        // The order reply has code 1 but empty data and no order id, so PayPal must never open and
        // Unity gets payFail.
        setStatic(GetDataImpl.class, "instance", new GetDataImpl() {
            @Override
            public String pay(String url, String params) {
                return "{\"code\":1,\"message\":\"ok\",\"data\":{}}";
            }
        });
        assertNull(pay());
        assertEquals("GameRoot.OnSdk payFail", messages().get(1));
    }

    @Test
    public void otherScreensResultsAreNotPayPals() throws Exception {
        activity.login();
        tap("Guest");
        waitFor(4);
        pay();
        result(9001, Activity.RESULT_CANCELED, null); // the Google sign-in screen cancelled
        // A Google sign-in result arriving during payment sends nothing to Unity; the later PayPal
        // cancel still gives payFail.
        waitFor(0.5);
        assertEquals(1, messages().size());
        result(1, Activity.RESULT_CANCELED, null);
        assertEquals("GameRoot.OnSdk payFail", messages().get(1));
    }

    @Test
    public void badPurchaseJsonDoesNothing() throws Exception {
        activity.login();
        tap("Guest");
        waitFor(4);
        int orders = SdkServer.count("unionapi pay_order");
        // JSON with only roleId is refused before any order request, and only the earlier
        // loginSuccess has been sent.
        activity.Pay("{\"roleId\":\"r1\"}");
        waitFor(1);
        assertEquals(orders, SdkServer.count("unionapi pay_order"));
        assertEquals(1, messages().size());
    }
}
