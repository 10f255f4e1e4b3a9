/*
 * Base for the SDK tests. Each test gets a newly built MainActivity bound to the Unity object
 * GameRoot and its method OnSdk. Everything printed to standard output is passed through and also
 * kept, and messages() reads what was sent to Unity back out of those printed "UnitySendMessage"
 * lines. Helpers drive the screen and time: tap and onScreen search every window the window
 * manager holds, result calls onActivityResult by reflection, and waitFor advances the looper
 * clock while real time passes for background threads.
 */
package com.sf.plugins;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.cyviza.sdk.UnionSDKManager;
import com.cyviza.sdk.utils.TrackingIOReporter;
import com.cyviza.sdk.web.GetDataImpl;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.SdkServer;

/**
 * Plays Unity's and the player's part: starts the server stand-in, gives the package a signing
 * certificate as an installed app has, starts MainActivity, and reads what it sends to Unity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {
    /**
     * Kept so tests can drive the activity's lifecycle, as StartTest does to destroy it and build
     * another.
     */
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    /**
     * Everything printed since this test began; messages() parses it afresh on each call.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    /**
     * The stream in place before this test; restoring it keeps each test's tee from wrapping the
     * previous test's tee.
     */
    private PrintStream stdout;

    @Before
    public void startMainActivity() throws Exception {
        // SdkServer runs before the activity is built, because setup() starts the SDK's
        // initialisation and reports.
        SdkServer.start();
        // The SDK's singletons outlive a test in Robolectric's shared class loader; a process starts without them.
        clearStatic(UnionSDKManager.class, "instance");
        clearStatic(UnionSDKManager.class, "userId");
        clearStatic(TrackingIOReporter.class, "instance");
        clearStatic(GetDataImpl.class, "instance");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("30820122")};
        stdout = System.out;
        // Autoflush is on, so each println reaches the buffer at once and messages() sees it
        // without a flush.
        System.setOut(new PrintStream(new TeeStream(stdout, printed), true));
        // setup() takes the activity through create, start and resume, so the SDK's start-up has
        // begun before a test body runs.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Sets the object and method names that prefix every message, giving lines such as
        // "GameRoot.OnSdk loginSuccess".
        activity.initCallBackGameObject("GameRoot", "OnSdk");
    }

    @After
    public void restoreStdout() {
        System.setOut(stdout);
    }

    protected static void clearStatic(Class<?> type, String name) throws Exception {
        // Writing null returns a static to the state a new process starts with.
        setStatic(type, name, null);
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared on that class itself; setAccessible lets
        // private statics be written.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The messages sent to Unity so far, e.g. "GameRoot.OnSdk loginSuccess". */
    protected List<String> messages() {
        List<String> sent = new ArrayList<String>();
        for (String line : printed.toString().split("\n")) {
            if (line.startsWith("UnitySendMessage ")) {
                sent.add(line.substring("UnitySendMessage ".length()));
            }
        }
        return sent;
    }

    /** Lets the main looper and the background tasks run for that long. */
    protected void waitFor(double seconds) throws InterruptedException {
        // Steps of 50 ms: the looper clock moves 50 ms and the thread sleeps 50 ms so background
        // threads make real progress; for example, 0.5 gives ten steps and 4 gives eighty, then a
        // final idle runs whatever the last step posted.
        for (long left = (long) (seconds * 1000); left > 0; left -= 50) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view on screen, in a popup or the activity, that shows the text, or its clickable parent. */
    protected void tap(String text) {
        View view = onScreen(text);
        // Climbs to the nearest clickable ancestor, so a label inside a button taps the button.
        while (view != null && !view.isClickable()) {
            // A window root's parent is not a View, which ends the climb with null.
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            throw new AssertionError("nothing on screen shows " + text);
        }
        view.performClick();
        // Runs the work the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view on screen, in a popup or the activity, that shows the text; null when none does. */
    protected static View onScreen(String text) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        // Windows are tried in the order getViewRootNames gives, and the first match wins when a
        // popup and the activity show the same text.
        for (String name : windows.getViewRootNames()) {
            View view = find(windows.getRootView(name), text);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    private static View find(View view, String text) {
        // isShown also checks ancestors, so text inside a hidden view or hidden parent is not
        // found.
        if (view == null || !view.isShown()) {
            return null;
        }
        // Exact, whole-text match against the view's CharSequence, which need not be a String.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Delivers the result of the screen started for a result, as Android does. */
    protected void result(int requestCode, int resultCode, Intent data) throws Exception {
        // onActivityResult is protected on Activity; the reflective call dispatches to
        // MainActivity's override.
        Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        onActivityResult.setAccessible(true);
        onActivityResult.invoke(activity, requestCode, resultCode, data);
        // Runs the main-thread work the result handler posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Copies every write to both streams; synchronized so writes from several threads do not
     * interleave within a single call.
     */
    private static final class TeeStream extends java.io.OutputStream {
        private final java.io.OutputStream first;
        private final java.io.OutputStream second;

        TeeStream(java.io.OutputStream first, java.io.OutputStream second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public synchronized void write(int b) throws java.io.IOException {
            first.write(b);
            second.write(b);
        }

        @Override
        public synchronized void write(byte[] b, int off, int len) throws java.io.IOException {
            first.write(b, off, len);
            second.write(b, off, len);
        }
    }
}
