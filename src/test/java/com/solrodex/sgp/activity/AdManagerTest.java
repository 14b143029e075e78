/*
 * Robolectric tests of SgpAdManager driven by the settings. keys gives tracking values for
 * PartyTrack, AppAdForce, IGAWorks and Adjust plus a saved auth code U1; each test then launches
 * SgpWebviewActivity and checks what the SDKs logged through ShadowLog, or for Adjust what it
 * wrote to its package-queue file. The tests cover setup on create, sessions on resume and pause,
 * new-user and purchase tracking, Adjust events sent only with a token, the Tapjoy and IGAWorks
 * offerwalls, and where a launch intent leads.
 */
package com.solrodex.sgp.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;

import com.adjust.sdk.Adjust;
import com.solrodex.sgp.SgpAdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Issue 6: the ad and tracking SDKs, driven by the settings. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest extends Sgp {

    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<String>();
        // Keeps only the message text, in log order, so tests can compare exact lines or count
        // them.
        ShadowLog.getLogsForTag(tag).forEach(l -> messages.add(l.msg));
        return messages;
    }

    static void keys() {
        set("LAUNCH_PARAM", "");
        set("PARTYTRACK_APP_ID", "7");
        set("PARTYTRACK_KEY", "pk");
        set("PARTYTRACK_EVENT_NEWUSER", "5");
        set("APPADFORCE_APP_ID", "af");
        set("APPADFORCE_LTV_ID", "3");
        set("IGAW_APP_KEY", "ik");
        set("IGAW_HASH_KEY", "ih");
        set("ADJUST_APP_TOKEN", "abcdefabcdef");
        set("ADJUST_NEWUSER_EVENT_TOKEN", "newusr");
        set("ADJUST_TUTORIAL_CLEAR", "tutend");
        // INTERNET is granted before any activity is created, and U1 is the user ID the expected
        // log lines contain.
        shadowOf(app()).grantPermissions(Manifest.permission.INTERNET);
        app().setAuthCode("U1", null, null);
    }

    /** Waits for Adjust to queue a package that names the token. */
    static void awaitAdjustQueued(String token) {
        File queue = new File(app().getFilesDir(), "AdjustIoPackageQueue");
        await(() -> {
            try {
                // ISO-8859-1 maps each byte to one character, so the token text is found even
                // among Adjust's binary data in the queue file.
                return queue.exists() && new String(Files.readAllBytes(queue.toPath()), "ISO-8859-1").contains(token);
            } catch (Exception e) {
                // A file that cannot be read yet counts as not queued.
                return false;
            }
        });
    }

    /** Each SDK's setup line has been logged once per create. */
    static void setUpOnce(int creates) {
        // Counting exact lines catches repeated setup: after two creates each line must appear
        // exactly twice.
        assertEquals(creates, Collections.frequency(logs("PartyTrack"), "start 7 pk"));
        assertEquals(creates, Collections.frequency(logs("AppAdForce"), "sendConversion appozef://game.solrodex.com/fox U1"));
        assertEquals(creates, Collections.frequency(logs("IGAWorks"), "startApplication com.solrodex.game.android.ozef"));
    }

    @Test
    public void createResumePauseSetUpEachSdkWithKeys() {
        keys();
        ActivityController<SgpWebviewActivity> c = Robolectric.buildActivity(SgpWebviewActivity.class).setup();
        setUpOnce(1);
        assertTrue(logs("AppAdForce").contains("sendStartSession"));
        assertTrue(logs("IGAWorks").contains("startSession"));
        assertTrue(Adjust.isEnabled());
        c.pause();
        assertTrue(logs("IGAWorks").contains("endSession"));
        // A second activity's create runs setup again, so each line now appears twice.
        Robolectric.buildActivity(SgpWebviewActivity.class).create();
        setUpOnce(2);

        ShadowLog.clear();
        set("PARTYTRACK_APP_ID", "x7");
        set("COOPERATION_ID", "2");
        // With a non-numeric PARTYTRACK_APP_ID a fresh init leaves PartyTrack silent, and
        // COOPERATION_ID 2 changes the scheme of the URL sent to AppAdForce.
        new SgpAdManager().init(c.get());
        assertTrue(logs("PartyTrack").isEmpty());
        assertTrue(logs("AppAdForce").contains("sendConversion ozef://game.solrodex.com/fox U1"));
        assertTrue(logs("IGAWorks").contains("startApplication com.solrodex.game.android.ozef"));
    }

    @Test
    public void newUserRegistersAndItemsArePurchases() {
        keys();
        SgpWebviewActivity a = launch(null);
        SgpAdManager ads = app().getAdManager();
        ads.trackNewUser(a, "U1");
        assertTrue(logs("PartyTrack").contains("event 5"));
        awaitAdjustQueued("newusr");

        ads.trackConversion(a, "U1", "gem", 120, null, null, null);
        assertTrue(logs("PartyTrack").contains("payment gem 120 JPY x1"));
        assertTrue(logs("AppAdForce").contains("sendLtvConversion 3 U1 {_sku=gem, _price=120}"));

        ShadowLog.clear();
        // Without a user ID no conversion reaches PartyTrack or AppAdForce.
        ads.trackConversion(a, null, "gem", 120, null, null, null);
        assertTrue(logs("PartyTrack").isEmpty());
        assertTrue(logs("AppAdForce").isEmpty());
        Adjust.onPause();
    }

    @Test
    public void adjustEventsOnlyWithTheirTokens() {
        keys();
        launch(null);
        app().getAdManager().sendTutorialEndEvent();
        app().getAdManager().sendAdjustLaunchEvent();
        assertTrue(logs("SgpAdManager").contains("AjustSendTutorialEndEvent send"));
        // keys gives no token for the launch event, so only the tutorial-end event is sent.
        assertFalse(logs("SgpAdManager").contains("AjustSendLaunchEvent send"));
        awaitAdjustQueued("tutend");
        Adjust.onPause();
    }

    @Test
    public void tapjoyAndIgawOfferwalls() {
        keys();
        set("TAPJOY_SDK_KEY", "tj");
        launch(null);
        SgpAdManager ads = app().getAdManager();
        ads.showOfferwall();
        // Before initTapjoy, showOfferwall logs nothing.
        assertTrue(logs("Tapjoy").isEmpty());
        ads.initTapjoy();
        // The exact order of Tapjoy calls: connect with logging on, user ID, offerwall placement
        // and content request, then debug off.
        assertEquals(List.of("connect tj {TJC_OPTION_ENABLE_LOGGING=true}", "setUserID U1", "placement offerwall",
                "requestContent offerwall", "setDebugEnabled false"), logs("Tapjoy"));
        ads.showOfferwall();
        assertTrue(logs("Tapjoy").contains("showContent offerwall"));
        ads.showIgawOfferwall();
        assertTrue(logs("IGAWorks").containsAll(List.of("setUserId U1", "openOfferWall")));
    }

    @Test
    public void launchIntentGoesToMovieOnlyWithoutAuthCode() {
        set("LAUNCH_PARAM", "");
        set("COOPERATION_ID", "2");
        set("OPENING_MOVIE", "file:///sdcard/opening.mp4");
        SgpWebviewActivity a = launch(null);
        Intent campaign = new Intent(Intent.ACTION_VIEW, Uri.parse("ozef://game.solrodex.com/fox?_xuniq=X1"));
        app().getAdManager().handleLaunchIntent(a, campaign);
        assertTrue(logs("FOX").contains("_xuniq=X1"));
        // No auth code is saved yet, so the campaign intent leads to SgpMovieActivity; after
        // setAuthCode the same intent leads to SgpWebviewActivity instead.
        assertEquals(SgpMovieActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        app().setAuthCode("U1", null, null);
        app().getAdManager().handleLaunchIntent(a, campaign);
        assertEquals(SgpWebviewActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
