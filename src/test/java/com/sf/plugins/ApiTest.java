/*
 * Checks the SDK's server traffic against a stub server, stubs.SdkServer, that records what
 * arrives. It covers how ApiRequestFactory shapes a body from an action's kind, how ApiAsyncTask
 * sends GET actions as a query and others as a body, and that the reporter's events arrive in
 * order. The tests share static state, namely the factory's kind sets and the server's records, so
 * each test either restores what it changes or looks only at what it added.
 */
package com.sf.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.pm.PackageInfo;

import com.cyviza.sdk.utils.ApiAsyncTask;
import com.cyviza.sdk.utils.ApiRequestFactory;
import com.cyviza.sdk.utils.MarketAPI;
import com.cyviza.sdk.utils.TrackingIOReporter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

import stubs.SdkServer;

public class ApiTest extends SdkTest {
    /**
     * An id that is added to S_XML_REQUESTS only for the XML checks and removed again afterwards.
     */
    private static final int XML_ID = 0x40;

    @Test
    public void theRequestBodyFollowsTheActionsKind() throws Exception {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("ac", "getyue");
        // Balance is a query-kind action, so a single pair gives "ac=getyue" with no "&".
        assertEquals("ac=getyue", ApiRequestFactory.getRequestEntity(MarketAPI.ACTION_GET_BALANCE, params));
        params.put("sessionid", "s1");
        // Logout is form-encoded; HashMap order is not fixed, so the pairs are compared after
        // sorting.
        String post = ApiRequestFactory.getRequestEntity(MarketAPI.ACTION_LOGOUT_SERVER, params);
        assertEquals(Arrays.asList("ac=getyue", "sessionid=s1"), sorted(post.split("&")));
        // An empty map gives "" rather than null, so it still counts as a body.
        assertEquals("", ApiRequestFactory.getRequestEntity(MarketAPI.ACTION_LOGOUT_SERVER, new HashMap<String, String>()));
        // Until JOY_CONFIG joins a kind set, the factory has no form for it and returns null,
        // which is the case ApiAsyncTask reports as BUSINESS_ERROR.
        assertNull(ApiRequestFactory.getRequestEntity(MarketAPI.ACTION_JOY_CONFIG, params));

        PackageInfo game = new PackageInfo();
        game.packageName = "com.game";
        game.versionCode = 3;
        // local_version becomes an attribute of <request>, and upgradeList becomes a <products>
        // element with one <product> per PackageInfo, carrying its package name and version code.
        HashMap<String, Object> xml = new HashMap<String, Object>();
        xml.put("local_version", 2);
        xml.put("upgradeList", Arrays.asList(game));
        // The sets are static and shared with the other tests, so both additions are undone in
        // finally, even when an assertion fails.
        ApiRequestFactory.S_XML_REQUESTS.add(XML_ID);
        ApiRequestFactory.S_JSON_REQUESTS.add(MarketAPI.ACTION_JOY_CONFIG);
        try {
            assertEquals("<request version=\"2\" local_version=\"2\" ><products><product package_name=\"com.game\""
                    + " version_code=\"3\"/></products></request>", ApiRequestFactory.getRequestEntity(XML_ID, xml));
            HashMap<String, Object> named = new HashMap<String, Object>();
            // Any other key becomes a child element with XML-escaped text: & " < > turn into &amp;
            // &quot; &lt; &gt;.
            named.put("name", "Tom & \"Jerry\" <3>");
            assertEquals("<request version=\"2\"><name>Tom &amp; &quot;Jerry&quot; &lt;3&gt;</name></request>",
                    ApiRequestFactory.getRequestEntity(XML_ID, named));
            // Once the action is in S_JSON_REQUESTS, the same map comes out as a JSON object.
            assertEquals("s1", new JSONObject(ApiRequestFactory.getRequestEntity(MarketAPI.ACTION_JOY_CONFIG, params))
                    .getString("sessionid"));
        } finally {
            // Integer.valueOf selects remove(Object); on a List, a bare int would select
            // remove(int) and remove by index.
            ApiRequestFactory.S_XML_REQUESTS.remove(Integer.valueOf(XML_ID));
            ApiRequestFactory.S_JSON_REQUESTS.remove(Integer.valueOf(MarketAPI.ACTION_JOY_CONFIG));
        }
    }

    private static List<String> sorted(String[] parts) {
        // Copies before sorting, which leaves the split array untouched and gives a comparison
        // that does not depend on order.
        List<String> list = new ArrayList<String>(Arrays.asList(parts));
        java.util.Collections.sort(list);
        return list;
    }

    @Test
    public void getIdsGoOutAsAQueryAndPostIdsAsABody() throws Exception {
        // The listener records each callback as "action text", so the order and payloads can be
        // checked at the end.
        final List<String> answers = new ArrayList<String>();
        ApiAsyncTask.ApiRequestListener listener = new ApiAsyncTask.ApiRequestListener() {
            @Override
            public void onSuccess(int method, Object obj) {
                answers.add(method + " " + obj);
            }

            @Override
            public void onError(int method, int statusCode) {
                answers.add(method + " error " + statusCode);
            }
        };
        MarketAPI.getBalance(activity, listener, "1001", "no-session");
        // Waits so the background request and its main-thread callback can finish before the
        // checks.
        waitFor(0.5);
        // Balance goes out as a GET, so all its fields appear in the query along with
        // sdkversion=5.2.
        assertEquals(Arrays.asList("ac=getyue", "appid=1001", "sdkversion=5.2", "sessionid=no-session"),
                sorted(SdkServer.lastQuery.split("&")));
        MarketAPI.logoutServer(activity, listener, "nobody");
        waitFor(0.5);
        // Logout goes out as a POST, so its fields travel in the body and the query holds only
        // sdkversion=5.2.
        assertEquals("sdkversion=5.2", SdkServer.lastQuery);
        MarketAPI.loadJoyStickConfig(activity, listener, "1001", "1", "1"); // no body for an unknown kind
        waitFor(0.5);
        // Three callbacks arrive: the two answers in call order, then the error for the action
        // that had no body.
        assertEquals(3, answers.size());
        // onSuccess receives the stub server's raw body text; ApiAsyncTask does not parse it.
        assertEquals(MarketAPI.ACTION_GET_BALANCE + " " + "{\"code\":0,\"message\":\"no such session\",\"data\":{}}", answers.get(0));
        assertEquals(MarketAPI.ACTION_LOGOUT_SERVER + " {\"code\":0,\"message\":\"\",\"data\":{}}", answers.get(1));
        // No request was sent: the null body set mErrorCode to BUSINESS_ERROR, which is -1, and it
        // was reported through onError.
        assertEquals(MarketAPI.ACTION_JOY_CONFIG + " error " + ApiAsyncTask.BUSINESS_ERROR, answers.get(2));
    }

    @Test
    public void registerLoginAndPaymentReportsReachTheStatisticsServer() throws Exception {
        // SdkServer.reports accumulates across tests, so only the entries after this index, and
        // only those for "u1", are counted.
        int before = SdkServer.reports.size();
        TrackingIOReporter reporter = TrackingIOReporter.getInstance(activity);
        reporter.reportRegister("u1");
        // Waiting after each report lets it arrive before the next one is sent, which fixes their
        // order.
        waitFor(0.3);
        reporter.reportLogin("u1");
        waitFor(0.3);
        reporter.reportPayment("u1", "5");
        waitFor(0.3);
        List<String> sent = new ArrayList<String>();
        for (Map<String, String> report : SdkServer.reports.subList(before, SdkServer.reports.size())) {
            if ("u1".equals(report.get("who"))) {
                sent.add(report.get("ac") + " " + report.get("appid"));
            }
        }
        // Each report carries its action and the app id 1001.
        assertEquals("[register 1001, loggedin 1001, payment 1001]", sent.toString());
    }
}
