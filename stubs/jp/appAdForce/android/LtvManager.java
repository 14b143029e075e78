// Stand-in for the AppAdForce SDK (an ad tracking service, not served): logs what SgpAdManager sends.
package jp.appAdForce.android;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class LtvManager {
	private final Map<String, Object> params = new LinkedHashMap<String, Object>();

	public LtvManager(AdManager manager) {
	}

	public void addParam(String name, Object value) {
		params.put(name, value);
	}

	public void sendLtvConversion(int ltvId, String buid) {
		Log.i("AppAdForce", "sendLtvConversion " + ltvId + " " + buid + " " + params);
	}
}
