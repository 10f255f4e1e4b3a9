/*
 * Drives GooglePay, the Play in-app billing flow, against a fake billing service and the stub
 * union server. The cases are a store that cannot sell, a purchase that is cancelled, bought and
 * then delivered again, owned purchases handed over when billing connects, and unbinding on
 * destroy. Each purchase test first makes a real union order through login and Pay, and the
 * purchase's developerPayload names that order. The listener records outcomes as "success <money>"
 * or "failure <code>" so their order can be checked.
 */
package com.sf.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.cyviza.sdk.listener.OnPaymentListener;
import com.cyviza.sdk.listener.PaymentResult;
import com.cyviza.sdk.overseas.GooglePay;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.SdkServer;

public class GooglePayTest extends SdkTest {
    /**
     * JUnit makes a new instance for each test, so every test starts with an empty list.
     */
    private final List<String> results = new ArrayList<String>();
    private final OnPaymentListener listener = new OnPaymentListener() {
        @Override
        public void onPaySuccess(PaymentResult result) {
            results.add("success " + result.money);
        }

        @Override
        public void onPayFailure(int code, String msg) {
            results.add("failure " + code);
        }
    };

    /** A test's own store that sells: it owns what the test puts in owned and consumes anything. */
    private final class Store extends IInAppBillingService.Stub {
        /**
         * Purchase JSON strings in the form Play returns them; getPurchases lists every one of
         * them as owned.
         */
        final ArrayList<String> owned = new ArrayList<String>();
        /**
         * The tokens consumePurchase received, in order, so the checks can see what was consumed
         * and how often.
         */
        final List<String> consumed = new ArrayList<String>();

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle bundle = new Bundle();
            // The data and signature lists pair up by index, so one "sig" is added for each owned
            // item.
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", owned);
            ArrayList<String> signatures = new ArrayList<String>();
            for (String purchase : owned) {
                signatures.add("sig");
            }
            bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return bundle;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            Bundle bundle = new Bundle();
            // A PendingIntent for a placeholder "buy" action; the tests only check that it was
            // launched for a result, never what it opens.
            bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(activity, 0,
                    new Intent("buy").putExtra("sku", sku), PendingIntent.FLAG_IMMUTABLE));
            return bundle;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            consumed.add(purchaseToken);
            // 0 is the billing service's success code.
            return 0;
        }
    }

    /** Logs in with Google and has the union server make an order; its id. */
    private String order() throws Exception {
        activity.login();
        tap("Google");
        // A Google sign-in result: request code 9001, with an id and a token in the extras.
        result(9001, Activity.RESULT_OK, new Intent().putExtra("id", "g-pay").putExtra("idToken", "tok")
                .putExtra("email", "p@b.example"));
        waitFor(1);
        // Takes a snapshot of the existing orders, so the new order is the difference; next()
        // throws if Pay made none.
        Set<String> before = new HashSet<String>(SdkServer.orders.keySet());
        activity.Pay(PayTest.PURCHASE);
        waitFor(1);
        Set<String> made = new HashSet<String>(SdkServer.orders.keySet());
        made.removeAll(before);
        return made.iterator().next();
    }

    private static String purchase(String orderId, String token) throws Exception {
        // developerPayload carries the union order id, orderId "GPA.1" is the store's own id, and
        // productId matches the sku "gems".
        return new JSONObject().put("orderId", "GPA.1").put("productId", "gems")
                .put("purchaseToken", token).put("developerPayload", orderId).toString();
    }

    @Test
    public void theUnpaidStoreSellsNothing() {
        // Neither store can sell, so each payMent fails at once, with -8 for the first and -1 for
        // the second, and no buy screen is launched.
        new GooglePay(activity, IInAppBillingService.Stub.asInterface(null), "gems", "O1", 5f, listener).payMent();
        new GooglePay(activity, null, "gems", "O1", 5f, listener).payMent();
        assertEquals("[failure -8, failure -1]", results.toString());
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
    }

    @Test
    public void aPurchaseIsCheckedByTheServerThenConsumed() throws Exception {
        String orderId = order();
        Store store = new Store();
        GooglePay pay = new GooglePay(activity, store, "gems", orderId, 5f, listener);
        pay.payMent();
        // payMent starts the buy intent for a result with request code 1001, the code that
        // onActivityResult is then given.
        assertEquals(1001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        // A cancel gives failure -4, and nothing is consumed.
        pay.onActivityResult(1001, Activity.RESULT_CANCELED, null);
        // RESPONSE_CODE 0 together with the purchase data and its signature is what a completed
        // Play purchase returns.
        Intent bought = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", purchase(orderId, "t1")).putExtra("INAPP_DATA_SIGNATURE", "sig");
        // The server accepts the order, so the listener gets success with the 5.0 from the
        // constructor, and token t1 is consumed.
        pay.onActivityResult(1001, Activity.RESULT_OK, bought);
        waitFor(1);
        pay.onActivityResult(1001, Activity.RESULT_OK, bought); // the order is paid: the server refuses
        waitFor(1);
        assertEquals("[failure -4, success 5.0, failure -6]", results.toString());
        // t1 appears only once, so the refused second delivery was not consumed again.
        assertEquals("[t1]", store.consumed.toString());
    }

    @Test
    public void ownedPurchasesAreHandedToTheServerWhenBillingConnects() throws Exception {
        String orderId = order();
        Store store = new Store();
        // t2 pays the order just made, while t3 names an order the server does not know.
        store.owned.add(purchase(orderId, "t2"));
        store.owned.add(purchase("O-unknown", "t3"));
        // From here on, binding the Play billing intent connects to this fake store.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "Billing"), store);
        // A new MainActivity connects to billing while it starts, and its owned purchases are sent
        // to the server.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(1);
        // Only t2 is consumed; t3, whose order is unknown, stays owned.
        assertEquals("[t2]", store.consumed.toString());
        assertTrue(SdkServer.orders.get(orderId).paid);
    }

    @Test
    public void onDestroyUnbindsBilling() {
        // Drives the shared activity through the rest of its lifecycle; destroying it should
        // release the one billing connection.
        controller.pause().stop().destroy();
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }
}
