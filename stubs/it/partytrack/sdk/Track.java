// Stand-in for the PartyTrack SDK (an ad tracking service, not served): logs what SgpAdManager sends.
package it.partytrack.sdk;

import android.content.Context;
import android.util.Log;

public class Track {
	public static void setDebugMode(boolean debug) {
		Log.i("PartyTrack", "setDebugMode " + debug);
	}

	public static void start(Context context, int appId, String appKey) {
		Log.i("PartyTrack", "start " + appId + " " + appKey);
	}

	public static void setOptionalparam(String name, String value) {
		Log.i("PartyTrack", "param " + name + "=" + value);
	}

	public static void event(int eventId) {
		Log.i("PartyTrack", "event " + eventId);
	}

	public static void payment(String item, int price, String currency, int quantity) {
		Log.i("PartyTrack", "payment " + item + " " + price + " " + currency + " x" + quantity);
	}
}
