// Stand-in for the AppAdForce SDK (an ad tracking service, not served): logs what SgpAdManager sends.
package jp.appAdForce.android;

import android.content.Context;
import android.util.Log;

public class AdManager {
	public AdManager(Context context) {
		Log.i("AppAdForce", "AdManager " + context.getPackageName());
	}

	public static void updateFrom2_10_4g() {
		Log.i("AppAdForce", "updateFrom2_10_4g");
	}

	public void sendConversion(String url) {
		Log.i("AppAdForce", "sendConversion " + url);
	}

	public void sendConversion(String url, String buid) {
		Log.i("AppAdForce", "sendConversion " + url + " " + buid);
	}
}
