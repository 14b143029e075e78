// Stand-in for the AppAdForce SDK (an ad tracking service, not served): logs what SgpAdManager sends.
package jp.appAdForce.android;

import android.content.Context;
import android.util.Log;

public class AnalyticsManager {
	public static void sendStartSession(Context context) {
		Log.i("AppAdForce", "sendStartSession");
	}
}
