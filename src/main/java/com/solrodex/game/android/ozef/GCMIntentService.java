/*
 * Supplies a fixed sender ID to the shared GCM intent service base class.
 */
package com.solrodex.game.android.ozef;

public class GCMIntentService extends com.solrodex.sgp.gcm.GCMIntentService {

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}
}
