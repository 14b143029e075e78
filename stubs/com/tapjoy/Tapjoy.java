// Stand-in for the Tapjoy SDK (an ad service, not served): logs each call and connects at once.
package com.tapjoy;

import android.content.Context;
import android.util.Log;

import java.util.Hashtable;

public class Tapjoy {
	private static boolean connected = false;

	/**
	 * Calls onConnectSuccess before returning; the Tapjoy SDK connects asynchronously.
	 */
	public static void connect(Context context, String sdkKey, Hashtable<String, String> flags, TJConnectListener listener) {
		Log.i("Tapjoy", "connect " + sdkKey + " " + flags);
		connected = true;
		listener.onConnectSuccess();
	}

	public static boolean isConnected() {
		return connected;
	}

	public static void setUserID(String userId) {
		Log.i("Tapjoy", "setUserID " + userId);
	}

	public static void setDebugEnabled(boolean enabled) {
		Log.i("Tapjoy", "setDebugEnabled " + enabled);
	}
}
