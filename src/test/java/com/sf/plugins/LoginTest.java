/*
 * Drives MainActivity's login, switch-account, role-report and loading-popup paths the way Unity
 * and a player would, then checks two things: what reached Unity through messages(), and what
 * SdkServer recorded. SdkServer tallies are read before acting and compared as differences rather
 * than absolute values. The waits follow the SDK's timing: a successful login holds its result
 * behind a welcome banner, so four seconds are waited wherever loginSuccess must be seen. Some
 * tests rewrite SDK internals by reflection (the URL table, the request singleton), and SdkTest
 * resets the singleton before the next test.
 */
package com.sf.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.cyviza.sdk.listener.LoginResult;
import com.cyviza.sdk.listener.OnLoginListener;
import com.cyviza.sdk.overseas.TwitterAgent;
import com.cyviza.sdk.utils.MResource;
import com.cyviza.sdk.utils.MarketAPI;
import com.cyviza.sdk.utils.ProgressDialogUtil;
import com.cyviza.sdk.web.GetDataImpl;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.SdkServer;

public class LoginTest extends SdkTest {

    @Test
    public void guestRegistersOnceThenLogsInWithTheStoredAccount() throws Exception {
        // Baseline of register requests, so the check holds however many accounts earlier tests
        // registered.
        int registered = SdkServer.count("sdkapi reg");
        activity.login();
        tap("Guest");
        waitFor(1);
        assertTrue(messages().isEmpty()); // the welcome banner shows for 3 s first
        // Four seconds in all lets the banner close and the single loginSuccess go out.
        waitFor(3);
        assertEquals(1, messages().size());
        assertEquals("GameRoot.OnSdk loginSuccess", messages().get(0));
        // The guest account name kept from this first login is what the second login must reuse.
        String account = activity.GetUserName();
        assertEquals(registered + 1, SdkServer.count("sdkapi reg"));
        // The user id handed to Unity is the uid SdkServer gave that account, and the SDK token
        // maps back to the same uid in its session table.
        assertEquals(String.valueOf(SdkServer.accounts.get(account).uid), activity.GetUserId());
        assertEquals(Integer.valueOf(activity.GetUserId()), SdkServer.sessions.get(activity.GetSDKToken()));

        // Second guest login: the stored account and password are sent again, so the register
        // count stays at one above the baseline.
        activity.login();
        tap("Guest");
        waitFor(4);
        assertEquals(2, messages().size());
        assertEquals(registered + 1, SdkServer.count("sdkapi reg"));
        assertEquals(account, activity.GetUserName());
    }

    @Test
    public void aRefusedPasswordGivesLoginFailAndAToast() throws Exception {
        // Seeds guest credentials where the SDK looks for them, so the Guest button logs in with
        // an account SdkServer refuses instead of registering a new one.
        activity.getSharedPreferences("", Activity.MODE_PRIVATE).edit()
                .putString("guest_account", "nobody").putString("guest_password", "123").commit();
        activity.login();
        tap("Guest");
        waitFor(1);
        // Exactly one loginFail and no success; the toast carries the refusal text and no user id
        // is set.
        assertEquals("[GameRoot.OnSdk loginFail]", messages().toString());
        assertEquals("账号或密码有误", ShadowToast.getTextOfLatestToast());
        assertEquals("", activity.GetUserId());
    }

    @Test
    public void networkErrorsAndBadRepliesEndTheGuestLoadingWithFeedback() throws Exception {
        // Reflection reaches the SDK's private endpoint table, indexed by action constants;
        // writing into this array redirects the next request, so the finally block must put both
        // entries back for later tests.
        Field field = MarketAPI.class.getDeclaredField("API_URLS");
        field.setAccessible(true);
        String[] urls = (String[]) field.get(null);
        String register = urls[MarketAPI.ACTION_REGISTER_ONE];
        String check = urls[MarketAPI.ACTION_CHECK_LOGIN];
        // Toast count baseline; only the difference is checked.
        int toasts = ShadowToast.shownToastCount();
        try {
            urls[MarketAPI.ACTION_REGISTER_ONE] = "https://localhost:1/sdkapi.php"; // nothing listens there
            activity.login();
            tap("Guest");
            // A failed register request must still close the loading popup and show exactly one
            // toast, without a message to Unity.
            waitFor(1);
            assertNull(onScreen("loading..."));
            assertEquals(toasts + 1, ShadowToast.shownToastCount());

            // With stored credentials the next tap skips registering and goes to the login check,
            // which is now pointed at the same dead port.
            activity.getSharedPreferences("", Activity.MODE_PRIVATE).edit()
                    .putString("guest_account", "g1").putString("guest_password", "123").commit();
            urls[MarketAPI.ACTION_CHECK_LOGIN] = "https://localhost:1/sdkapi.php";
            // No new login() call: after a failed guest attempt the login popup is still on screen
            // to tap.
            tap("Guest");
            waitFor(1);
            assertNull(onScreen("loading..."));
            // A failed login check, unlike the failed register, sends loginFail to Unity.
            assertEquals("[GameRoot.OnSdk loginFail]", messages().toString());

            urls[MarketAPI.ACTION_CHECK_LOGIN] = "https://api.sdk.example/app_statistics.php"; // not the SDK's encoding
            tap("Guest");
            waitFor(1);
            // A reply the SDK cannot decode also ends as a failure, giving the second loginFail.
            assertEquals("[GameRoot.OnSdk loginFail, GameRoot.OnSdk loginFail]", messages().toString());
        } finally {
            urls[MarketAPI.ACTION_REGISTER_ONE] = register;
            urls[MarketAPI.ACTION_CHECK_LOGIN] = check;
        }
    }

    @Test
    public void switchAccountOnTheBannerReopensTheLoginPopup() throws Exception {
        activity.login();
        tap("Guest");
        waitFor(1);
        // Tapping Switch Account while the welcome banner is up cancels the pending result.
        tap("Switch Account");
        // Waiting past the banner's three seconds proves no late loginSuccess is sent.
        waitFor(3);
        assertTrue(messages().isEmpty());
        tap("Guest"); // the login popup is back on screen
    }

    @Test
    public void googleLoginIsVerifiedByTheUnionServer() throws Exception {
        activity.login();
        tap("Google");
        // The Google button starts the Google sign-in screen for a result; the test answers that
        // result itself.
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, signIn.getAction());
        // Request code 9001 is the one the activity routes to Google sign-in; the extras describe
        // a signed-in account.
        result(9001, Activity.RESULT_OK, new Intent().putExtra("id", "g-42").putExtra("idToken", "tok")
                .putExtra("email", "a@b.example").putExtra("displayName", "A"));
        waitFor(1);
        assertEquals("[GameRoot.OnSdk loginSuccess]", messages().toString());
        // SdkServer keys Google users as "google:" plus the Google id; the SDK reports that user's
        // number as the id and "google" as the name.
        assertEquals(String.valueOf(SdkServer.unionUsers.get("google:g-42")), activity.GetUserId());
        assertEquals(Integer.valueOf(activity.GetUserId()), SdkServer.unionSessions.get(activity.GetSDKToken()));
        assertEquals("google", activity.GetUserName());

        // The same account with an empty idToken fails verification, so loginFail follows the
        // earlier success.
        activity.login();
        tap("Google");
        result(9001, Activity.RESULT_OK, new Intent().putExtra("id", "g-42").putExtra("idToken", "")
                .putExtra("email", "a@b.example"));
        waitFor(1);
        assertEquals("[GameRoot.OnSdk loginSuccess, GameRoot.OnSdk loginFail]", messages().toString());

        // Replaces the SDK's request singleton with one whose login reply has code 1 and a message
        // but no data; such a reply must still end in loginFail.
        setStatic(GetDataImpl.class, "instance", new GetDataImpl() {
            @Override
            public String login(String url, String params) {
                return "{\"code\":1,\"message\":\"ok\"}";
            }
        });
        activity.login();
        tap("Google");
        result(9001, Activity.RESULT_OK, new Intent().putExtra("id", "g-43").putExtra("idToken", "tok")
                .putExtra("email", "a@b.example"));
        waitFor(1);
        assertEquals("GameRoot.OnSdk loginFail", messages().get(2));
    }

    @Test
    public void logoutClearsTheSessionAndStopsPayUntilTheNextLogin() throws Exception {
        // Before any login, logout sends nothing to Unity.
        activity.logout();
        assertTrue(messages().isEmpty()); // not logged in: nothing to do
        activity.login();
        tap("Guest");
        waitFor(4);
        // Baselines for the logout and order endpoints, read after login so only the switch and
        // the pay are counted.
        int logouts = SdkServer.count("sdkapi logout");
        int orders = SdkServer.count("unionapi pay_order");
        // switchLogin logs the session out on the server, sends onSwitchAccount after the earlier
        // loginSuccess, and removes the stored sessionid.
        activity.switchLogin();
        waitFor(1);
        assertEquals("GameRoot.OnSdk onSwitchAccount", messages().get(1));
        assertEquals(logouts + 1, SdkServer.count("sdkapi logout"));
        assertFalse(activity.getSharedPreferences("", Activity.MODE_PRIVATE).contains("sessionid"));
        // Paying with no session must not reach the order endpoint, so the order count stays at
        // its baseline.
        activity.Pay(PayTest.PURCHASE);
        waitFor(1);
        assertEquals(orders, SdkServer.count("unionapi pay_order"));
    }

    @Test
    public void roleDataIsKeptOnTheServerForTheSession() throws Exception {
        activity.login();
        tap("Guest");
        waitFor(4);
        int sent = SdkServer.count("sdkapi roleinfo");
        // This first call lacks serverID and must send nothing; only the complete second call
        // reaches roleinfo, which gives a count of exactly one more.
        activity.SubmitExtraData("{\"roleID\":\"r1\",\"roleName\":\"Hero\"}", 1); // no serverID
        activity.SubmitExtraData("{\"serverID\":3,\"serverName\":\"S3\",\"roleID\":\"r1\",\"roleName\":\"Hero\","
                + "\"roleLevel\":\"12\",\"createRoleTime\":1700000000}", 1);
        waitFor(1);
        assertEquals(sent + 1, SdkServer.count("sdkapi roleinfo"));
        // SdkServer keeps the role fields per session token; joining them compares all at once,
        // and appid is not in the JSON, so the SDK adds it.
        java.util.Map<String, String> role = SdkServer.roles.get(activity.GetSDKToken());
        assertEquals("3 S3 r1 Hero 12 1700000000 1001", String.join(" ", role.get("serverid"), role.get("servername"),
                role.get("roleid"), role.get("rolename"), role.get("rolelevel"), role.get("rolectime"), role.get("appid")));
    }

    @Test
    public void twitterSignInGivesTheUserIdAndToken() throws Exception {
        // Each callback is recorded as text, so the order and content of successes and failures
        // are checked together.
        final List<String> logins = new ArrayList<String>();
        OnLoginListener listener = new OnLoginListener() {
            @Override
            public void onLoginSuccess(LoginResult result) {
                logins.add(result.uid + " " + result.sessionId + " " + result.username);
            }

            @Override
            public void onLoginFailure(int errorCode, String msg) {
                logins.add("failure");
            }
        };
        // TwitterAgent is driven directly, not through MainActivity, with its own listener.
        TwitterAgent twitter = new TwitterAgent();
        twitter.init(activity);
        twitter.login(activity, listener);
        assertEquals(TwitterAuthClient.REQUEST_CODE, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // The userId and token extras become uid and sessionId, and the username comes out as
        // "twitter".
        twitter.onActivityResult(TwitterAuthClient.REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("userId", "77").putExtra("token", "tw-token"));
        assertEquals("[77 tw-token twitter]", logins.toString());
        twitter.login(activity, listener);
        // A cancelled result with no data calls onLoginFailure and shows a toast.
        twitter.onActivityResult(TwitterAuthClient.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertEquals("[77 tw-token twitter, failure]", logins.toString());
        assertEquals("twitter login fail", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theLoadingPopupShowsChangesAndCloses() {
        // Each step idles the main looper, so the popup's posted UI work has run before the screen
        // is read.
        ProgressDialogUtil.startLoad(activity, "Connecting");
        shadowOf(Looper.getMainLooper()).idle();
        View title = onScreen("Connecting");
        // The shown text sits in the view whose id is resolved by name from the SDK's layout
        // resources.
        assertEquals(MResource.getIdByName(activity, "id", "game_sdk_loading_title"), title.getId());
        ProgressDialogUtil.UpdateMsg("Almost");
        shadowOf(Looper.getMainLooper()).idle();
        // UpdateMsg rewrites the same title view rather than adding a new one.
        assertEquals(title, onScreen("Almost"));
        ProgressDialogUtil.UpdateMsg("");
        shadowOf(Looper.getMainLooper()).idle();
        // An empty message hides the title instead of showing blank text.
        assertEquals(View.GONE, title.getVisibility());
        ProgressDialogUtil.stopLoad();
        shadowOf(Looper.getMainLooper()).idle();
        // stopLoad removes the popup's window, so the title is no longer attached.
        assertFalse(title.isAttachedToWindow());
    }
}
