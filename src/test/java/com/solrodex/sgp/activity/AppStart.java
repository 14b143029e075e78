/*
 * Single Robolectric run that starts GameServer on the port of the configured SERVER_URL, launches
 * whichever activity the manifest marks as launcher, and prints what it reached: the screen name,
 * the visible buttons, the web view's URL when the game screen opens, and any dialog message. It
 * makes no assertions of its own and stops the server at the end.
 */
package com.solrodex.sgp.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The README's start command: the game server stand-in on the port the settings name, then the
 * manifest's launcher activity as a device starts it; prints the screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Reports external storage as mounted so checks through checkExternalStorage pass.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        GameServer server = new GameServer(android.net.Uri.parse(Sgp.app().getConfig().getServerUrl()).getPort());
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(Sgp.app().getPackageName());
        ResolveInfo launcher = Sgp.app().getPackageManager().queryIntentActivities(main, 0).get(0);
        // The launcher must be SgpWebviewActivity or a subclass of it; otherwise asSubclass throws
        // ClassCastException.
        Class<? extends SgpWebviewActivity> type = Class.forName(launcher.activityInfo.name).asSubclass(SgpWebviewActivity.class);
        SgpWebviewActivity a = Robolectric.buildActivity(type, main).setup().get();
        Sgp.await(() -> !Sgp.screen(a).equals("wait"));
        System.out.println("launcher: " + type.getName());
        System.out.println("screen: " + Sgp.screen(a));
        // The first child of the content frame is the layout's root, and only its direct children
        // are scanned for buttons.
        ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            if (v.getVisibility() == View.VISIBLE && (v instanceof ImageButton || v instanceof Button)) {
                // Prints the view's ID resource name, plus the label for Buttons; ImageButton is
                // not a Button, so it shows only its name.
                System.out.println("button: " + a.getResources().getResourceEntryName(v.getId())
                        + (v instanceof Button ? " \"" + ((Button) v).getText() + "\"" : ""));
            }
        }
        if (Sgp.screen(a).equals("sgpWebviewBase")) {
            System.out.println("web view: " + Sgp.url(a));
        }
        System.out.println("dialog: " + Sgp.message());
        server.stop();
    }
}
