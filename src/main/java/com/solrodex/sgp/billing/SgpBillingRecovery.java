/*
 * Consumes every purchase BillingService still reports and tells the listener which ones
 * succeeded. The loop runs on the calling thread, and the listener is called from it after all
 * purchases have been tried.
 */
package com.solrodex.sgp.billing;

import com.solrodex.sgp.SgpBaseActivity;

import googleplay.BillingService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 未消費の購入を消費して復旧する
 */
public class SgpBillingRecovery {

	/**
	 * 復旧した商品の通知
	 */
	public interface BillingRecoveryListener {
		void onRecovered(List<SkuDetails> recovered);
	}

	private final SgpBaseActivity activity;

	public SgpBillingRecovery(SgpBaseActivity activity) {
		this.activity = activity;
	}

	public void recover(BillingRecoveryListener listener) {
		List<SkuDetails> recovered = new ArrayList<SkuDetails>();
		for (Map.Entry<String, String> purchase : BillingService.getPurchases().entrySet()) {
			// The map's key is what gets consumed and its value becomes the reported SKU; a failed
			// consumption is left out of the list and not retried.
			if (BillingService.consumePurchase(purchase.getKey())) {
				activity.getConfig().log("SgpBillingRecovery", "recovered: " + purchase.getValue());
				recovered.add(new SkuDetails(purchase.getValue()));
			}
		}
		// With a null listener the purchases are still consumed, only the report is dropped.
		if (listener != null) {
			listener.onRecovered(recovered);
		}
	}
}
