/*
 * Checks three features under Robolectric: the opening-movie activity reached from the first
 * screen, the push service turning a received message into a notification that opens the launcher,
 * and the recovery of purchases left pending in googleplay.BillingService, both at launch and
 * through recoverBilling.
 */
package com.solrodex.sgp.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.VideoView;

import com.solrodex.game.android.ozef.GCMIntentService;
import com.solrodex.sgp.R;
import com.solrodex.sgp.billing.SkuDetails;

import googleplay.BillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Issue 7: the opening movie, push messages and billing recovery. */
@RunWith(RobolectricTestRunner.class)
public class MoviePushBillingTest extends Sgp {

    @Test
    public void movieButtonReturnsToCallerAndLaunchMovieGoesOnToGame() {
        set("OPENING_MOVIE", "file:///sdcard/opening.mp4");
        SgpWebviewActivity a = launch(null);
        a.findViewById(R.id.sgpFirstBtnMovie).performClick();
        Intent request = shadowOf(a).getNextStartedActivity();
        // The movie button is expected to start SgpMovieActivity with request_code 1. Building the
        // movie from that intent and firing completion finishes it without starting anything, so
        // control returns to the caller.
        assertEquals(1, request.getIntExtra("request_code", 0));
        SgpMovieActivity movie = Robolectric.buildActivity(SgpMovieActivity.class, request).setup().get();
        shadowOf((VideoView) ((android.view.ViewGroup) movie.findViewById(android.R.id.content)).getChildAt(0))
                .getOnCompletionListener().onCompletion(null);
        assertTrue(movie.isFinishing());
        assertNull(shadowOf(movie).getNextStartedActivity());

        // Built without the request intent, the movie has no request_code, and a touch on its view
        // is expected to go on to the launcher instead.
        movie = Robolectric.buildActivity(SgpMovieActivity.class).setup().get();
        ((android.view.ViewGroup) movie.findViewById(android.R.id.content)).getChildAt(0)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(SgpWebviewActivity.class.getName(), shadowOf(movie).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pushMessageNotifiesAndOpensLauncher() {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent push = new Intent(com.solrodex.sgp.gcm.GCMIntentService.ACTION_RECEIVE).putExtra("message", "New event!");
        // The action constant comes from the sgp GCMIntentService, while the service run is the
        // game package's GCMIntentService; await lets the notification arrive after startCommand
        // returns.
        Robolectric.buildService(GCMIntentService.class, push).create().startCommand(0, 1);
        await(() -> shadowOf(manager).size() == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New event!", shadowOf(notification).getContentText());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SgpWebviewActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void pendingBillingIsRecoveredOnLaunchAndForCallers() {
        set("LAUNCH_TYPE", "2");
        BillingService.addPurchase("gem", "token-1");
        app().setBuyingSku(new SkuDetails("gem"));
        SgpWebviewActivity a = launch(null);
        // LAUNCH_TYPE 2, with a stored purchase and a buying SKU, is expected to be settled during
        // launch: nothing stays pending, and the purchase leaves the list.
        assertFalse(app().hasBillingPending());
        assertTrue(BillingService.getPurchases().isEmpty());

        List<String> recovered = new ArrayList<String>();
        // The callback appends to one list across both calls: the first adds nothing because
        // nothing is pending, and the second adds only the new coin purchase.
        a.recoverBilling(skus -> skus.forEach(s -> recovered.add(s.getSku())));
        assertTrue(recovered.isEmpty());
        BillingService.addPurchase("coin", "token-2");
        a.recoverBilling(skus -> skus.forEach(s -> recovered.add(s.getSku())));
        assertEquals(List.of("coin"), recovered);
    }
}
