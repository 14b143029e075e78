// Stand-in for the IGAWorks SDK (an ad service, not served): logs what SgpAdManager sends.
package com.igaworks;

import android.content.Context;
import android.util.Log;

public class IgawCommon {
	public static void startApplication(Context context) {
		Log.i("IGAWorks", "startApplication " + context.getPackageName());
	}

	public static void startSession(Context context) {
		Log.i("IGAWorks", "startSession");
	}

	public static void endSession() {
		Log.i("IGAWorks", "endSession");
	}

	public static void setUserId(String userId) {
		Log.i("IGAWorks", "setUserId " + userId);
	}
}
