/*
 * Immutable holder for one purchased item's SKU string.
 */
package com.solrodex.sgp.billing;

/**
 * 購入中の商品
 */
public class SkuDetails {

	private final String sku;

	public SkuDetails(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
