package com.ixtenix.talkingfriends.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;

import com.ixtenix.funnetworks.FunNetworks;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.funnetworks.util.RESTClient;
import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.talkingfriends.event.EventBus;

import java.io.IOException;
import java.util.Collections;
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

		private static final String TAG = "PurchaseManager";
		private static final String IAP_PATH = "/rest/iap/";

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

		/**
		 * Asks the game server to verify a fresh purchase. A verified subscription drops its
		 * stored cancellation (which mustVerify keeps until then); anything else is only logged.
		 */
		public static void verifyIap(Activity activity, EventBus eventBus, String itemId, String token, Pair<Float, String> price,
				String sigMagic) {
			Response response = post(activity, "verify", itemId, token, price, sigMagic);
			boolean verified = response.getCode() == 200 && response.getBody() != null
					&& "VERIFIED".equals(response.getBody().optString("status"));
			Logger.debug(TAG, "purchase of %s %s (%s)", itemId, verified ? "verified" : "not verified", response.getCode());
			if (verified && isSubscription(itemId)) {
				synchronized (PurchaseDatabase.class) {
					PurchaseDatabase db = new PurchaseDatabase(activity);
					db.deleteCanceledSubscription(itemId);
					db.close();
				}
			}
		}

		public static Response cancelSubscription(Context context, String id, String token, Pair<Float, String> price, String sigMagic) {
			return post(context, "subscription/cancel", id, token, price, sigMagic);
		}

		/**
		 * The body holds the subscription's state (cancelReason, autoRenewing, expiryTimeMillis),
		 * flat or under "sI".
		 */
		public static Response getSubscriptionInfo(Context context, String id, String token, Pair<Float, String> price, String sigMagic) {
			return post(context, "subscription/info", id, token, price, sigMagic);
		}

		/**
		 * A signed request to the game server the grid named. Without the app's signature magic,
		 * or without a server, nothing is sent and the answer is "not verified": code -1, no body.
		 */
		private static Response post(Context context, String action, String itemId, String token, Pair<Float, String> price,
				String sigMagic) {
			String baseUrl = FunNetworks.getBaseUrl(context);
			if (sigMagic == null || baseUrl == null) {
				return new Response(-1, null);
			}
			StringBuilder code = new StringBuilder();
			try {
				JSONObject request = new JSONObject().put("udid", FunNetworks.getUDID()).put("packageName", context.getPackageName())
						.put("productId", itemId).put("token", token).put("signature", sigMagic);
				if (price != null) {
					request.put("price", price.first.doubleValue()).put("currency", price.second);
				}
				JSONObject body = RESTClient.getJSONObject(baseUrl + IAP_PATH + action, request.toString(), RESTClient.RequestType.POST,
						FunNetworks.getUserAgent(), code, false, Collections.singletonMap("Content-Type", "application/json"), false);
				return new Response(Integer.parseInt(code.toString()), body);
			} catch (IOException | JSONException | NumberFormatException e) {
				Logger.error(TAG, "%s of %s not sent: %s", action, itemId, e);
				return new Response(-1, null);
			}
		}
	}
}
