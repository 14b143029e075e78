// Stand-in for the Tapjoy SDK (an ad service, not served): only what SgpAdManager calls.
package com.tapjoy;

public interface TJConnectListener {
	void onConnectSuccess();

	void onConnectFailure();
}
