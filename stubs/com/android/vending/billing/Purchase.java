// Stand-in for Google Play in-app billing (billing service, not rebuilt): one purchase, the store's purchase data (JSON) and the store's signature of it.
package com.android.vending.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

	final String itemType;
	final String originalJson;
	final String signature;
	private final String orderId;
	private final String sku;
	private final long purchaseTime;
	private final String developerPayload;
	private final String token;

	/**
	 * itemType is "inapp" or "subs"; json holds orderId, productId, purchaseTime,
	 * developerPayload and the purchase token (as "token" or "purchaseToken").
	 */
	public Purchase(String itemType, String json, String signature) throws JSONException {
		this.itemType = itemType;
		this.originalJson = json;
		this.signature = signature;
		JSONObject o = new JSONObject(json);
		orderId = o.optString("orderId");
		sku = o.optString("productId");
		purchaseTime = o.optLong("purchaseTime");
		developerPayload = o.optString("developerPayload");
		token = o.optString("token", o.optString("purchaseToken"));
	}

	public String getOrderId() {
		return orderId;
	}

	public String getSku() {
		return sku;
	}

	public long getPurchaseTime() {
		return purchaseTime;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getToken() {
		return token;
	}

	@Override
	public String toString() {
		return "Purchase(type:" + itemType + "): " + originalJson;
	}
}
