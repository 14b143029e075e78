/*
 * Gives every test fresh device state and a live GameServer, plus helpers to configure, launch and
 * observe the launcher. Before each test it mounts external storage, resets static SDK state,
 * starts a server on a free loopback port and stores its URL under SERVER_URL. After each test it
 * closes any Facebook session, drains the main looper and stops the server. launch and idle run
 * only work already queued, so flows that wait on the server use start, tap or await.
 */
package com.solrodex.sgp.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.solrodex.sgp.SgpAppBean;
import com.solrodex.sgp.common.SgpWebView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import gameserver.GameServer;

import java.util.function.BooleanSupplier;

/** Base of the tests: a device with its storage mounted, the game server stand-in, and helpers for settings, the launcher, its screen and its dialogs. */
public abstract class Sgp {

    /**
     * The URL the launcher is expected to load for the game; it is not the GameServer's URL, whose
     * port is picked at random.
     */
    static final String GAME = "http://localhost:18080/game";
    GameServer server;

    @Before
    public void startDevice() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The SDKs' static state starts afresh, as in a new process.
        java.lang.reflect.Field adjust = com.adjust.sdk.Adjust.class.getDeclaredField("defaultInstance");
        // Tapjoy.connected is private, hence setAccessible; without the reset, a connect in one
        // test would leave isConnected true in the next.
        java.lang.reflect.Field tapjoy = com.tapjoy.Tapjoy.class.getDeclaredField("connected");
        adjust.setAccessible(true);
        tapjoy.setAccessible(true);
        adjust.set(null, null);
        tapjoy.set(null, false);
        // Port 0 makes the system pick a free port, and getUrl reads back the real one.
        server = new GameServer(0);
        set("SERVER_URL", server.getUrl());
    }

    @After
    public void stopServer() {
        // Facebook's session is static: close it here so that none of its callbacks reach the next test.
        if (com.facebook.Session.getActiveSession() != null) {
            com.facebook.Session.getActiveSession().closeAndClearTokenInformation();
            com.facebook.Session.setActiveSession(null);
        }
        idle();
        server.stop();
    }

    /** Launches and waits for the game server's answer to move on from the wait screen. */
    static SgpWebviewActivity start(Intent intent) {
        SgpWebviewActivity a = launch(intent);
        await(() -> !screen(a).equals("wait"));
        return a;
    }

    static void tap(SgpWebviewActivity a, int id) {
        a.findViewById(id).performClick();
        await(() -> !screen(a).equals("wait"));
    }

    static SgpAppBean app() {
        return (SgpAppBean) RuntimeEnvironment.getApplication();
    }

    static void set(String key, String value) {
        app().getApplicationInfo().metaData.putString(key, value);
    }

    static SgpWebviewActivity launch(Intent intent) {
        SgpWebviewActivity a = Robolectric.buildActivity(SgpWebviewActivity.class, intent).setup().get();
        idle();
        return a;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the game server's answer has come back. */
    static void await(BooleanSupplier done) {
        // Polls every 10 ms for up to 10 s and drains the main looper each turn, so work that
        // other threads post to it runs; the condition is checked before each drain.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            idle();
        }
    }

    /** The id name of the layout on screen. */
    static String screen(SgpWebviewActivity a) {
        // A root without an id counts as the wait screen; any other root must have a resource id,
        // or getResourceEntryName throws.
        View root = ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        return root.getId() == View.NO_ID ? "wait" : a.getResources().getResourceEntryName(root.getId());
    }

    static String url(SgpWebviewActivity a) {
        return shadowOf((SgpWebView) a.findViewById(com.solrodex.sgp.R.id.sgpWebView)).getLastLoadedUrl();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message() {
        // Gives null when no dialog was shown or the latest one is dismissed, so tests can tell a
        // missing dialog from an empty message.
        return dialog() == null || !dialog().isShowing() ? null : shadowOf(dialog()).getMessage().toString();
    }

    static void press(int which) {
        // Throws NullPointerException if no dialog was ever shown; idle lets the button's listener
        // finish its work before the test goes on.
        dialog().getButton(which).performClick();
        idle();
    }
}
