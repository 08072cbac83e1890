package com.ixtenix.talkingfriends.billing;

import android.util.Pair;

import com.ixtenix.o7sdk.O7SDK;

import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * In-app billing as the game sees it. Results come back on the EventBus: -200 billing available,
 * -202 a PurchaseStateChangeData.
 */
public interface PurchaseManager {

	/**
	 * The state of one purchase. The int form is the ordinal, as stored in the purchase history.
	 */
	enum PurchaseState {
		PURCHASED, CANCELED, ERROR;

		public static PurchaseState valueOf(int index) {
			PurchaseState[] values = values();
			if (index < 0 || index >= values.length) {
				return ERROR;
			}
			return values[index];
		}
	}

	void checkBillingSupported(List<String> skus);

	List<PurchaseStateChangeData> readAllOrders();

	boolean buy(String iapId);

	boolean buy(String iapId, String developerPayload);

	boolean isBillingAvailable();

	Set<String> getBoughtIapIds();

	void consumeDebug();

	void consume(String iapId);

	void cancelSubscriptions(List<String> subsList);

	String getPrice(String iapId);

	Pair<Float, String> getPricePair(String iapId);

	void updatePrices(List<String> iids);

	String getStoreName();

	boolean quitWithCustomAd();

	class Util {

		/**
		 * A subscription's product id says so: it contains "subscription", for example
		 * "com.example.app.subscription.monthly".
		 */
		public static boolean isSubscription(String iapId) {
			return iapId != null && iapId.toLowerCase().contains("subscription");
		}

		/**
		 * Consumable are the packs the configuration's iapuPacks mark "c": true (ids compared
		 * without case).
		 */
		public static boolean isConsumable(String iapId) {
			String packs = O7SDK.getIapuPacks();
			if (iapId == null || packs == null) {
				return false;
			}
			try {
				JSONArray array = new JSONArray(packs);
				for (int i = 0; i < array.length(); i++) {
					JSONObject pack = array.getJSONObject(i);
					if (iapId.equalsIgnoreCase(pack.optString("id"))) {
						return pack.optBoolean("c", false);
					}
				}
			} catch (JSONException e) {
				return false;
			}
			return false;
		}
	}
}
