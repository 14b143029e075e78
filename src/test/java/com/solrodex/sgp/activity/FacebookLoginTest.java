/*
 * Robolectric tests of Facebook login on the second first screen, run against GameServer.
 * facebookLogin opens that layout, taps the LoginButton, hands over a GraphUser with the given ID
 * and waits until the game screen opens or a dialog appears. The tests cover an account found by
 * its Facebook ID, a different account needing confirmation, an unknown ID being linked to the
 * local account or starting a new one, a version error, session-state handling, and the button's
 * visibility under FACEBOOK_APPID.
 */
package com.solrodex.sgp.activity;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;

import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.solrodex.sgp.R;
import com.solrodex.sgp.SgpUtility;

import gameserver.GameServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 5: Facebook login on the first screens, with the real SDK and the game server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest extends Sgp {

    /** Taps the Facebook button, then hands over the user that Facebook fetched. */
    static void facebookLogin(SgpWebviewActivity a, String facebookId) throws Exception {
        // Clearing the active session first makes each call start a new OPENING session.
        Session.setActiveSession(null);
        a.showSecondFirstLayout();
        LoginButton button = (LoginButton) a.findViewById(R.id.sgpFirst2BtnFacebook);
        button.performClick();
        assertEquals(SessionState.OPENING, Session.getActiveSession().getState());
        GraphUser user = GraphObject.Factory.create(new JSONObject().put("id", facebookId), GraphUser.class);
        // Calls the user-info callback directly, as if Facebook had fetched the user.
        button.getUserInfoChangedCallback().onUserInfoFetched(user);
        await(() -> screen(a).equals("sgpWebviewBase") || message() != null);
    }

    @Test
    public void facebookAccountOpensWithoutLocalAccountAndSameAccountAtOnce() throws Exception {
        GameServer.Account account = new GameServer.Account("U5", "T5");
        account.facebookId = "fb5";
        server.accounts.add(account);
        SgpWebviewActivity a = start(new Intent().putExtra("from", "push"));
        facebookLogin(a, "fb5");
        assertTrue(url(a).contains("opensocial_owner_id=U5&"));
        // A second login with the same ID reaches the game screen with no confirmation dialog.
        facebookLogin(a, "fb5");
        assertEquals("sgpWebviewBase", screen(a));
        assertNull(message());
    }

    @Test
    public void otherAccountAsksFirst() throws Exception {
        app().setAuthCode("U1", null, null);
        server.accounts.add(new GameServer.Account("U1", "T1"));
        GameServer.Account other = new GameServer.Account("U6", "T6");
        other.facebookId = "fb6";
        server.accounts.add(other);
        SgpWebviewActivity a = start(new Intent().putExtra("from", "push"));
        facebookLogin(a, "fb6");
        assertEquals(a.getString(R.string.SGP_MSG_CONFIRM_FACEBOOK), message());
        // Declining closes the Facebook session and returns to the second first screen; accepting
        // below switches the saved auth code to U6.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(Session.getActiveSession().isClosed());
        assertEquals("sgpFirst2Base", screen(a));

        facebookLogin(a, "fb6");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("sgpWebviewBase", screen(a));
        assertEquals("U6", SgpUtility.loadAuthCode(app())[0]);
    }

    @Test
    public void unknownFacebookIdLinksOrStartsNewAndOtherErrorsCloseSession() throws Exception {
        app().setAuthCode("U1", null, null);
        GameServer.Account mine = new GameServer.Account("U1", "T1");
        server.accounts.add(mine);
        SgpWebviewActivity a = start(new Intent().putExtra("from", "push"));
        facebookLogin(a, "fb9");
        // With a local account, an unknown Facebook ID is linked to that account.
        assertEquals("fb9", mine.facebookId);
        assertEquals("sgpWebviewBase", screen(a));

        // With the local state cleared, an unknown ID creates a second server account holding
        // fb10, and its auth code is saved.
        app().clear();
        facebookLogin(a, "fb10");
        assertEquals("fb10", server.accounts.get(1).facebookId);
        assertEquals(server.accounts.get(1).authCode, SgpUtility.loadAuthCode(app())[0]);

        // Raising minVersion to 2 makes the flow show the new-version message and close the
        // session.
        server.minVersion = 2;
        facebookLogin(a, "fb11");
        assertEquals(a.getString(R.string.SGP_MSG_INFO_USE_NEW_VERSION), message());
        assertTrue(Session.getActiveSession().isClosed());
    }

    @Test
    public void cancelledClosedOrFailedSessionResetsFlow() {
        SgpWebviewActivity a = start(new Intent().putExtra("from", "push"));
        // actionState is set to 2 before each call so the reset to 0 can be seen; cancellation and
        // CLOSED reset quietly, while any other exception also shows its message once the looper
        // is idle.
        a.actionState = 2;
        a.onSessionStateChanged(null, SessionState.OPENING, new FacebookOperationCanceledException());
        assertEquals(0, a.actionState);
        a.actionState = 2;
        a.onSessionStateChanged(null, SessionState.CLOSED, null);
        assertEquals(0, a.actionState);
        assertNull(message());
        a.actionState = 2;
        a.onSessionStateChanged(null, SessionState.OPENING, new Exception("login failed"));
        assertEquals(0, a.actionState);
        idle();
        assertEquals("login failed", message());
    }

    @Test
    public void buttonShowsOnlyWhenFacebookEnabled() {
        SgpWebviewActivity a = start(new Intent().putExtra("from", "push"));
        View facebook = a.findViewById(R.id.sgpFirst2BtnFacebook);
        assertEquals(View.VISIBLE, facebook.getVisibility());
        assertEquals(8, ((MarginLayoutParams) facebook.getLayoutParams()).bottomMargin);

        set("FACEBOOK_APPID", "");
        // An empty FACEBOOK_APPID counts as disabled, so rebuilding the layout hides the button.
        a.showSecondFirstLayout();
        assertEquals(View.GONE, a.findViewById(R.id.sgpFirst2BtnFacebook).getVisibility());
        // The bottom margin of 8 moves to the MD button when the Facebook button is hidden.
        assertEquals(8, ((MarginLayoutParams) a.findViewById(R.id.sgpFirst2BtnMD).getLayoutParams()).bottomMargin);
    }
}
