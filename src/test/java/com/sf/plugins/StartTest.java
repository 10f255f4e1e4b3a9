/*
 * Checks start-up. It verifies the application class, the landscape and fullscreen window, and the
 * SDK's init log. It also checks that the install report is sent once while the startup report
 * comes on every start, and that init works when the app has no meta-data. Tests build a second
 * MainActivity where a new start is needed, after clearing the singleton that would otherwise
 * carry over.
 */
package com.sf.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.util.Log;
import android.view.WindowManager;

import com.cyviza.sdk.UnionSDKManager;
import com.cyviza.sdk.utils.TrackingIOReporter;
import com.lanmelix.qjyl.GameApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubs.SdkServer;

public class StartTest extends SdkTest {

    @Test
    public void mainActivityStartsThroughGameApplicationAndTheSdkInitialises() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GameApplication);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // The SDK's successful initialisation shows up as a debug-level "onInitSucceed" log under
        // the Unity tag.
        assertTrue(ShadowLog.getLogsForTag("Unity").stream()
                .anyMatch(l -> l.type == Log.DEBUG && l.msg.equals("onInitSucceed")));
    }

    @Test
    public void theInstallReportIsSentOnceAndTheStartUpReportEachTime() throws Exception {
        waitFor(1);
        // After the first report, the TrackingIO preferences hold the install flag.
        assertEquals("1", activity.getSharedPreferences("TrackingIO", 0).getString("install", ""));
        int installs = SdkServer.count("statistics install");
        int startups = SdkServer.count("statistics startup");
        // Destroys the first activity before building a second, as a relaunch would.
        controller.pause().stop().destroy();
        clearStatic(TrackingIOReporter.class, "instance"); // a new process
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(1);
        // The stored flag stops a second install report, while the startup report is sent again.
        assertEquals(installs, SdkServer.count("statistics install"));
        assertEquals(startups + 1, SdkServer.count("statistics startup"));
    }

    @Test
    public void theSdkStartsWhenTheHostAppHasNoMetaData() throws Exception {
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData = null;
        // Without this the second activity would reuse the existing manager and never read the
        // null meta-data.
        clearStatic(UnionSDKManager.class, "instance");
        MainActivity started = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without meta-data the channel id comes out as 2, and init succeeds once for each of the
        // two activities.
        assertEquals(2, started.GetChannelId());
        assertEquals(2, ShadowLog.getLogsForTag("Unity").stream().filter(l -> l.msg.equals("onInitSucceed")).count());
    }

    @Test
    public void thePlainUnityActivityStarts() {
        // A second player activity class built on Unity's; it must start and stay running.
        com.meldemex.ddk.UnityPlayerActivity unity =
                Robolectric.buildActivity(com.meldemex.ddk.UnityPlayerActivity.class).setup().get();
        assertTrue(unity instanceof com.unity3d.player.UnityPlayerActivity);
        assertTrue(!unity.isFinishing());
    }
}
