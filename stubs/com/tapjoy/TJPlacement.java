// Stand-in for the Tapjoy SDK (an ad service, not served): logs each call and answers its listener
// as the SDK does when the ad server has content.
package com.tapjoy;

import android.content.Context;
import android.util.Log;

public class TJPlacement {
	private final String name;
	private final TJPlacementListener listener;
	private boolean contentReady = false;

	public TJPlacement(Context context, String name, TJPlacementListener listener) {
		this.name = name;
		this.listener = listener;
		Log.i("Tapjoy", "placement " + name);
	}

	public String getName() {
		return name;
	}

	/**
	 * Succeeds at once, before returning; the Tapjoy SDK fetches content asynchronously and may
	 * fail.
	 */
	public void requestContent() {
		Log.i("Tapjoy", "requestContent " + name);
		contentReady = true;
		listener.onRequestSuccess(this);
		listener.onContentReady(this);
	}

	public boolean isContentAvailable() {
		return contentReady;
	}

	public boolean isContentReady() {
		return contentReady;
	}

	public void showContent() {
		Log.i("Tapjoy", "showContent " + name);
		listener.onContentShow(this);
	}
}
