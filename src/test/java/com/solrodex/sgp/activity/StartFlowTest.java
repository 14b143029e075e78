/*
 * Runs the launcher's start flows against the base class's GameServer. Each test seeds
 * server.accounts or the stored auth code, starts the launcher and taps first-screen buttons. It
 * then reads back the screen, the loaded URL, the stored auth code and any error dialog. The
 * server reads its fields when it answers, so changes made mid-test apply to the next request.
 */
package com.solrodex.sgp.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.solrodex.sgp.R;
import com.solrodex.sgp.SgpUtility;

import gameserver.GameServer;
import googlesignin.GoogleSignInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Issue 4: the start flows against the game server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest extends Sgp {

    @Test
    public void firstScreenButtons() {
        // A stored auth code that the server knows leads to sgpFirstBase with its four buttons
        // shown.
        app().setAuthCode("U1", null, null);
        server.accounts.add(new GameServer.Account("U1", "T1"));
        SgpWebviewActivity a = start(null);
        assertEquals("sgpFirstBase", screen(a));
        for (int id : new int[] { R.id.sgpFirstBtnMypage, R.id.sgpFirstBtnTop, R.id.sgpFirstBtnMovie, R.id.sgpFirstBtnApps }) {
            assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
        }
        a.findViewById(R.id.sgpFirstBtnApps).performClick();
        assertEquals("market://details?id=com.solrodex.game.android.ozef", shadowOf(a).getNextStartedActivity().getDataString());

        tap(a, R.id.sgpFirstBtnMypage);
        // The mypage URL carries an empty term id, while the app's term id afterwards is T1, the
        // token in the server's answer.
        assertEquals("http://localhost:18080/mypage?opensocial_owner_id=U1&sgp_term_id=&sgp_market_type=1", url(a));
        assertEquals("T1", app().getTermId());

        // startLaunch goes back to the first screen so that Top can be tapped; the game URL now
        // carries T1.
        a.startLaunch();
        tap(a, R.id.sgpFirstBtnTop);
        assertEquals(GAME + "?opensocial_owner_id=U1&sgp_term_id=T1&sgp_market_type=1", url(a));
    }

    @Test
    public void returningUserGoesStraightToGameUnlessPlayLimited() {
        app().setAuthCode("U1", null, null);
        GameServer.Account account = new GameServer.Account("U1", "T1");
        server.accounts.add(account);
        assertEquals(GAME + "?opensocial_owner_id=U1&sgp_term_id=T1&sgp_market_type=1", url(start(new Intent().putExtra("from", "push"))));

        // The account object is shared with the server, so raising its play limit changes the next
        // answer, which then carries play_limit 1.
        account.playLimit = 1;
        SgpWebviewActivity a = start(new Intent().putExtra("from", "push"));
        assertEquals(a.getString(R.string.SGP_MSG_ERR_LIMIT_PLAY), message());
    }

    @Test
    public void newDevicePlaysNewAccount() {
        set("TAPJOY_SDK_KEY", "tj-key");
        set("DEBUG", "true");
        SgpWebviewActivity a = start(new Intent().putExtra("from", "push"));
        assertEquals("sgpFirst2Base", screen(a));
        tap(a, R.id.sgpFirst2BtnFFT);
        // The server numbers accounts from one counter, so the new account's code is read from the
        // server rather than written out here.
        String authCode = server.accounts.get(0).authCode;
        assertTrue(url(a).contains("opensocial_owner_id=" + authCode + "&"));
        assertEquals(authCode, SgpUtility.loadAuthCode(app())[0]);
        assertEquals("LTV Call NewUser", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Tapjoy.setUserID writes its argument to the log under the Tapjoy tag, which ShadowLog
        // keeps.
        assertTrue(ShadowLog.getLogsForTag("Tapjoy").stream().anyMatch(l -> l.msg.equals("setUserID " + authCode)));
    }

    /** Runs the Google sign-in stand-in on the launcher's request and hands its answer back. */
    static void signIn(SgpWebviewActivity a, String googleId) {
        AccountManager accounts = AccountManager.get(app());
        for (Account old : accounts.getAccountsByType("com.google")) {
            accounts.removeAccountExplicitly(old);
        }
        shadowOf(accounts).addAccount(new Account(googleId, "com.google"));
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        GoogleSignInActivity signIn = Robolectric.buildActivity(GoogleSignInActivity.class, request).setup().get();
        // Request code 2 is the launcher's Google login request; the wait ends on the web view
        // layout or on any dialog.
        a.onActivityResult(2, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        await(() -> screen(a).equals("sgpWebviewBase") || message() != null);
    }

    @Test
    public void googleLoginOpensKnownAccountAndRetriesUnknown() {
        GameServer.Account known = new GameServer.Account("U7", "T7");
        known.googleId = "a@gmail.com";
        server.accounts.add(known);
        SgpWebviewActivity a = start(new Intent().putExtra("from", "push"));

        a.findViewById(R.id.sgpFirst2BtnMD).performClick();
        signIn(a, "b@gmail.com");
        assertEquals(a.getString(R.string.SGP_MSG_ERR_NOT_REGISTER_GOOGLEID), message());
        press(DialogInterface.BUTTON_POSITIVE);
        a.actionState = 3;
        signIn(a, "a@gmail.com");
        assertTrue(url(a).contains("opensocial_owner_id=U7&"));
    }

    @Test
    public void resultThreeSwitchesToAnotherGoogleAccount() {
        app().setAuthCode("U1", null, null);
        server.accounts.add(new GameServer.Account("U1", "T1"));
        GameServer.Account other = new GameServer.Account("U8", "T8");
        other.googleId = "c@gmail.com";
        server.accounts.add(other);
        SgpWebviewActivity a = start(new Intent().putExtra("from", "push"));
        // Result code 3 with a googleId extra is expected to switch to the account linked to that
        // id, seen as U8 becoming the stored auth code.
        a.onActivityResult(3, 0, new Intent().putExtra("googleId", "c@gmail.com"));
        await(() -> "U8".equals(SgpUtility.loadAuthCode(app())[0]));
    }

    @Test
    public void serverErrorsReachErrorDialog() {
        server.accountsPerDevice = 0;
        SgpWebviewActivity a = start(new Intent().putExtra("from", "push"));
        tap(a, R.id.sgpFirst2BtnFFT);
        assertEquals(a.getString(R.string.SGP_MSG_ERR_ACCOUNT_UPPER_LIMIT), message());

        // NOBODY is no account's auth code, so creation gets 434; the server checks the invitation
        // before the account count, so the zero limit still set does not hide it.
        app().setInvitationCode("NOBODY");
        a.showSecondFirstLayout();
        tap(a, R.id.sgpFirst2BtnFFT);
        assertEquals(a.getString(R.string.SGP_MSG_ERR_INVALID_INVITATION_CODE), message());

        // The server checks the version first, so 499 wins over the invitation and the limit that
        // are still set.
        server.minVersion = 2;
        a.showSecondFirstLayout();
        tap(a, R.id.sgpFirst2BtnFFT);
        assertEquals(a.getString(R.string.SGP_MSG_INFO_USE_NEW_VERSION), message());

        // With the server stopped there is no answer at all, which is expected to give the network
        // message with code GS000.
        server.stop();
        a.showSecondFirstLayout();
        tap(a, R.id.sgpFirst2BtnFFT);
        assertEquals(a.getString(R.string.SGP_MSG_ERR_NETWORK) + "\nCODE:GS000", message());
    }
}
