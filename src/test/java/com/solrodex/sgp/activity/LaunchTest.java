/*
 * Drives SgpWebviewActivity under Robolectric and, last, checks SgpAppBean's saved state. Each
 * test writes settings into the app's meta-data with set before launching. It then reads back what
 * the launcher did: the web view's last loaded URL, the layout on screen, the latest dialog's
 * message and the activities it started. These tests use launch and idle, which run only work
 * already queued on the main thread, rather than start and await.
 */
package com.solrodex.sgp.activity;

import static com.solrodex.sgp.activity.Sgp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.solrodex.sgp.R;
import com.solrodex.sgp.SgpAppBean;
import com.solrodex.sgp.SgpUtility;
import com.solrodex.sgp.common.SgpWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWebView;

/** Issue 3: launch, game web view, error screens and the app's state. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends Sgp {

    @Test
    public void emptyLaunchParamOpensDefaultUrl() {
        set("LAUNCH_PARAM", "");
        // An empty LAUNCH_PARAM is expected to load GAME bare, with no query appended.
        assertEquals(GAME, url(launch(null)));
    }

    @Test
    public void launchParamZeroAddsStartQuery() {
        set("LAUNCH_PARAM", "0");
        // The owner id is empty because this test stores no auth code, the term id is the T9 set
        // here, and the market type is 1.
        app().setTermId("T9");
        assertEquals(GAME + "?opensocial_owner_id=&sgp_term_id=T9&sgp_market_type=1", url(launch(null)));
    }

    @Test
    public void urlExtraOpensThatUrl() {
        set("LAUNCH_PARAM", "0");
        // A url extra is expected to be loaded exactly as given, with no query added even though
        // LAUNCH_PARAM is 0.
        assertEquals("http://localhost/event", url(launch(new Intent().putExtra("url", "http://localhost/event"))));
    }

    @Test
    public void launchTypeOneHandsOverToConfiguredActivity() {
        set("LAUNCH_PARAM", "0");
        set("LAUNCH_TYPE", "1");
        set("ACTIVITY_CLASS_NAME", "com.example.Game");
        // With LAUNCH_TYPE 1 the launcher is expected to start the class named by
        // ACTIVITY_CLASS_NAME and finish itself instead of showing the game.
        SgpWebviewActivity a = launch(null);
        assertEquals("com.example.Game", shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void noNetworkOffersRetryAndCancelShowsFallback() {
        set("LAUNCH_PARAM", "");
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow's default connected network is kept so that it can be put back later in this
        // test.
        android.net.NetworkInfo connected = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        SgpWebviewActivity a = launch(null);
        assertEquals(a.getString(R.string.SGP_MSG_ERR_NETWORK), message());
        // The positive button retries; with the network still absent, the same message shows
        // again.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(a.getString(R.string.SGP_MSG_ERR_NETWORK), message());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("sgpTitleBase", screen(a));

        shadowOf(cm).setActiveNetworkInfo(connected);
        // With the network restored, checkNetworkAndStart is called directly, and idle drains the
        // main looper before the URL is checked.
        a.checkNetworkAndStart();
        idle();
        assertEquals(GAME, url(a));
    }

    @Test
    public void unusableStorageShowsItsMessageThenFallback() {
        // The state is set before launch, overriding the mounted state from the base class, so the
        // launcher sees removed storage from the start.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        SgpWebviewActivity a = launch(null);
        assertEquals(a.getString(R.string.SGP_MSG_ERR_EXTERNAL_STORAGE), message());
        // The title image is expected to stay hidden while the storage dialog shows and to come
        // back with the fallback layout.
        assertEquals(View.GONE, a.findViewById(R.id.sgpTitleImageView).getVisibility());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("sgpTitleBase", screen(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.sgpTitleImageView).getVisibility());
    }

    @Test
    public void restartLaunchClearsStoredUser() {
        set("LAUNCH_PARAM", "0");
        app().setAuthCode("U1", "g@x", "fb1");
        SgpWebviewActivity a = launch(null);
        assertTrue(url(a).contains("opensocial_owner_id=U1&"));
        // restartLaunch is expected to clear the stored user: the reloaded URL has an empty owner
        // id, and loadAuthCode's first entry becomes the empty string.
        a.restartLaunch();
        idle();
        assertTrue(url(a).contains("opensocial_owner_id=&"));
        assertEquals("", SgpUtility.loadAuthCode(app())[0]);
    }

    @Test
    public void errorDialogsShowTheirMessages() {
        set("LAUNCH_PARAM", "");
        SgpWebviewActivity a = launch(null);
        // Each row is a code and the message expected for it. Codes 404, 432 and 434 have their
        // own text. The others add a CODE line of the prefix and the code in three digits, so 0
        // gives GS000 and 5 gives GS005, while -1 gives SGPWA01.
        String[][] cases = {
            { "0", a.getString(R.string.SGP_MSG_ERR_NETWORK) + "\nCODE:GS000" },
            { "404", a.getString(R.string.SGP_MSG_ERR_ACCOUNT_UNKNOWN) },
            { "432", a.getString(R.string.SGP_MSG_ERR_ACCOUNT_UPPER_LIMIT) },
            { "434", a.getString(R.string.SGP_MSG_ERR_INVALID_INVITATION_CODE) },
            { "5", a.getString(R.string.SGP_MSG_ERR_OTHER) + "\nCODE:GS005" },
            { "-1", a.getString(R.string.SGP_MSG_ERR_OTHER) + "\nCODE:SGPWA01" },
        };
        for (String[] c : cases) {
            a.showErrorDialog("GS", Integer.parseInt(c[0]), false, false);
            assertEquals(c[1], message());
            press(DialogInterface.BUTTON_POSITIVE);
        }
        // After a fallback code the default layout shows.
        assertEquals("sgpTitleBase", screen(a));
    }

    @Test
    public void googleIdUnknownOpensGoogleLoginUnlessFromFacebook() {
        set("LAUNCH_PARAM", "");
        SgpWebviewActivity a = launch(null);
        // With the last argument true, pressing OK is expected to start no Google login.
        a.showErrorDialog("GS", 433, false, true);
        assertEquals(a.getString(R.string.SGP_MSG_ERR_NOT_REGISTER_GOOGLEID), message());
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(shadowOf(a).getNextStartedActivityForResult());

        a.showErrorDialog("GS", 433, false, false);
        press(DialogInterface.BUTTON_POSITIVE);
        // With false, pressing OK is expected to start ACTION_GOOGLE_LOGIN for a result with
        // request code 2, the code StartFlowTest.signIn passes back to onActivityResult.
        org.robolectric.shadows.ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(SgpUtility.ACTION_GOOGLE_LOGIN, login.intent.getAction());
        assertEquals(2, login.requestCode);
    }

    @Test
    public void newVersionOpensStorePageAndExits() {
        set("LAUNCH_PARAM", "");
        SgpWebviewActivity a = launch(null);
        a.showErrorDialog("GS", 499, false, false);
        assertEquals(a.getString(R.string.SGP_MSG_INFO_USE_NEW_VERSION), message());
        // OK on the new-version message opens the store page, finishes the launcher and kills its
        // process; ShadowProcess only records the kill, so the test run goes on.
        press(DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.solrodex.game.android.ozef", store.getDataString());
        assertTrue(a.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void backKeyGoesBackOnlyWhenEnabled() {
        set("LAUNCH_PARAM", "");
        SgpWebviewActivity a = launch(null);
        ShadowWebView web = shadowOf((SgpWebView) a.findViewById(R.id.sgpWebView));
        web.setCanGoBack(true);
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, web.getGoBackInvocations());
        set("BACK_ENABLED", "false");
        // BACK_ENABLED is changed after launch, yet the count stays at one, so the setting takes
        // effect after start.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, web.getGoBackInvocations());
    }

    @Test
    public void activityResultsReloadOrReportLinkedAccount() {
        set("LAUNCH_PARAM", "");
        SgpWebviewActivity a = launch(null);
        SgpWebView view = (SgpWebView) a.findViewById(R.id.sgpWebView);
        view.loadUrl("http://localhost/page");
        // Request code 1 is expected to leave the page as the last loaded URL and switch the cache
        // mode to LOAD_NO_CACHE.
        a.onActivityResult(1, 0, null);
        assertEquals("http://localhost/page", shadowOf(view).getLastLoadedUrl());
        assertEquals(android.webkit.WebSettings.LOAD_NO_CACHE, view.getSettings().getCacheMode());
        view.openUrl("http://localhost/other");
        a.onActivityResult(5, 0, null);
        assertEquals(android.webkit.WebSettings.LOAD_NO_CACHE, view.getSettings().getCacheMode());
        // Request code 4 with result 200 is expected to show the account-linked message once the
        // main looper has been drained.
        a.onActivityResult(4, 200, null);
        idle();
        assertEquals(a.getString(R.string.SGP_MSG_INFO_ACCOUNT_LINKED), message());
    }

    @Test
    public void lifecycleReachesWebView() {
        set("LAUNCH_PARAM", "");
        // The controller is kept, unlike in launch, so that the test can drive pause, stop and
        // destroy and check that each one reaches the web view.
        org.robolectric.android.controller.ActivityController<SgpWebviewActivity> c =
                org.robolectric.Robolectric.buildActivity(SgpWebviewActivity.class).setup();
        ShadowWebView web = shadowOf((SgpWebView) c.get().findViewById(R.id.sgpWebView));
        assertTrue(web.wasOnResumeCalled());
        c.pause().stop().destroy();
        assertTrue(web.wasOnPauseCalled());
        assertTrue(web.wasClearHistoryCalled());
        assertTrue(web.wasDestroyCalled());
    }

    /** The launcher, counting the options menus it opens. */
    public static class MenuProbe extends SgpWebviewActivity {
        /**
         * Counts openOptionsMenu calls; the override never calls the real method, so no menu
         * opens.
         */
        int menus = 0;

        @Override
        public void openOptionsMenu() {
            menus++;
        }
    }

    @Test
    public void longPressOpensMenuOnlyOutsideWebView() {
        set("LAUNCH_PARAM", "");
        // With the game web view on screen, a long press is expected to open nothing; after
        // showSecondFirstLayout, one press opens the menu once.
        MenuProbe a = org.robolectric.Robolectric.buildActivity(MenuProbe.class).setup().get();
        longPress(a);
        assertEquals(0, a.menus);
        a.showSecondFirstLayout();
        longPress(a);
        assertEquals(1, a.menus);
    }

    private static void longPress(SgpWebviewActivity a) {
        // Sends only a down event at (10, 10), with no up, then advances the main looper's clock
        // by two seconds, well past Android's long-press timeout.
        long t = android.os.SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }

    @Test
    public void appStatePersistsAndRestores() {
        SgpAppBean bean = app();
        bean.setAuthCode("U1", "g@x", "fb1");
        bean.setTermId("T1");
        bean.setScene("s1");
        bean.saveState();
        assertNull(bean.getScene());
        // Setting the same code with empty IDs, or a new Google ID, before storage is read keeps the rest.
        bean.setAuthCode("U1", "", "");
        bean.saveState();
        bean.setGoogleId("g2@x");
        bean.saveState();
        // The cleared fields come back from storage, as after a restart of the process.
        assertEquals("U1", bean.getAuthCode());
        assertEquals("g2@x", bean.getGoogleId());
        assertEquals("fb1", SgpUtility.loadAuthCode(bean)[2]);
        assertEquals("T1", bean.getTermId());
        // Worked query: the prefix ? is followed by owner id U1, term id T1 and market type 1,
        // joined with &.
        assertEquals("?opensocial_owner_id=U1&sgp_term_id=T1&sgp_market_type=1", bean.buildQueryString("?"));
        // A second save keeps the first snapshot.
        bean.setScene("s2");
        bean.saveState();
        bean.restoreState();
        assertEquals("s1", bean.getScene());

        bean.putExtra("k", "v");
        assertEquals("v", bean.getExtra("k"));
        bean.putExtra("k", null);
        assertNull(bean.getExtra("k"));
    }
}
