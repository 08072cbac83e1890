// Stand-in for Google Play in-app billing (billing service, not rebuilt): what an inventory query found, the products' listings and the purchases owned.
package com.android.vending.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Inventory {

	private final Map<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();
	private final Map<String, Purchase> purchases = new LinkedHashMap<String, Purchase>();

	public Inventory() {
	}

	/**
	 * The listing of a product, or null when the query did not cover it.
	 */
	public SkuDetails getSkuDetails(String sku) {
		return skuDetails.get(sku);
	}

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(purchases.values());
	}

	/**
	 * The skus owned of one item type, "inapp" or "subs".
	 */
	public List<String> getAllOwnedSkus(String itemType) {
		List<String> skus = new ArrayList<String>();
		for (Purchase purchase : purchases.values()) {
			if (purchase.itemType.equals(itemType)) {
				skus.add(purchase.getSku());
			}
		}
		return skus;
	}

	void addSkuDetails(String sku, SkuDetails details) {
		skuDetails.put(sku, details);
	}

	void addPurchase(Purchase purchase) {
		purchases.put(purchase.getSku(), purchase);
	}
}
