// Stand-in for Google Play billing (not rebuilt here): it holds no purchases, so the app is
// unpaid; only a test's own call to addPurchase gives it one.
package googleplay;

import java.util.LinkedHashMap;
import java.util.Map;

public class BillingService {

	private static final Map<String, String> purchases = new LinkedHashMap<String, String>();

	public static synchronized void addPurchase(String sku, String purchaseToken) {
		purchases.put(purchaseToken, sku);
	}

	/** The purchases not consumed yet: purchase token to SKU. */
	public static synchronized Map<String, String> getPurchases() {
		return new LinkedHashMap<String, String>(purchases);
	}

	/** @return true when the purchase was there and is now consumed */
	public static synchronized boolean consumePurchase(String purchaseToken) {
		return purchases.remove(purchaseToken) != null;
	}
}
