// Stand-in for the Tapjoy SDK (an ad service, not served): only what SgpAdManager reads.
package com.tapjoy;

public class TJError {
	public final String message;

	public TJError(String message) {
		this.message = message;
	}
}
