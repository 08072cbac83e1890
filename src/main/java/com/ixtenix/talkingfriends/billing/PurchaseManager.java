package com.ixtenix.talkingfriends.billing;

import android.util.Pair;

import java.util.List;
import java.util.Set;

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
}
