// Stand-in for Google Play in-app billing (billing service and its helper library, not rebuilt): set-up, inventory queries, purchase flows answered through the activity-result path, consumption, and the check of the store's signature with the app's public key. The store (Store) answers unpaid unless a test puts in a paying one.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class IabHelper {

	private static final String TAG = "IabHelper";
	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	private static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";

	/**
	 * The billing service of the device. The program never sets it; a test may put in a paying
	 * store.
	 */
	public static volatile Store sStore = new Store(false);

	private final String mSignatureBase64;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog = false;
	private volatile boolean mSetupDone = false;
	private boolean mDisposed = false;
	private boolean mAsyncInProgress = false;
	private String mAsyncOperation = "";
	private int mRequestCode;
	private String mPurchasingItemType;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	/**
	 * base64PublicKey is the app's public key (X.509, base64) that checks the store's signature of
	 * each purchase; without one no purchase passes.
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/**
	 * Binds to the billing service; the listener hears on the main thread.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		if (mSetupDone) {
			throw new IllegalStateException("IAB helper is already set up.");
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mDisposed) {
					return;
				}
				mSetupDone = true;
				listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
			}
		});
	}

	public void dispose() {
		mSetupDone = false;
		mDisposed = true;
		mPurchaseListener = null;
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		queryInventoryAsync(true, null, null, listener);
	}

	/**
	 * The owned purchases, and with querySkuDetails the listings of those and of the skus named.
	 * An owned purchase whose signature fails the check fails the whole query.
	 */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus, final List<String> moreSubsSkus,
			final QueryInventoryFinishedListener listener) {
		checkSetupDone("queryInventory");
		flagStartAsync("refresh inventory");
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				IabResult result = new IabResult(0, "Inventory refresh successful.");
				Inventory inv = null;
				try {
					inv = queryInventory(querySkuDetails, moreItemSkus, moreSubsSkus);
				} catch (IabException e) {
					result = e.getResult();
				}
				flagEndAsync();
				if (!mDisposed) {
					listener.onQueryInventoryFinished(result, inv);
				}
			}
		});
	}

	private Inventory queryInventory(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus) throws IabException {
		Inventory inv = new Inventory();
		for (String itemType : new String[] {"inapp", "subs"}) {
			boolean verificationFailed = false;
			for (Purchase purchase : sStore.owned(itemType)) {
				if (verifyPurchase(mSignatureBase64, purchase.originalJson, purchase.signature)) {
					inv.addPurchase(purchase);
				} else {
					logDebug("Purchase signature verification FAILED for sku " + purchase.getSku());
					verificationFailed = true;
				}
			}
			if (verificationFailed) {
				throw new IabException(-1003, "Error refreshing inventory (querying owned items).");
			}
			if (querySkuDetails) {
				querySkuDetails(itemType, inv, itemType.equals("inapp") ? moreItemSkus : moreSubsSkus);
			}
		}
		return inv;
	}

	/**
	 * Adds to inv the listings of the owned skus of this type and of moreSkus; returns the
	 * store's response code.
	 */
	public int querySkuDetails(String itemType, Inventory inv, List<String> moreSkus) {
		List<String> skus = new ArrayList<String>(inv.getAllOwnedSkus(itemType));
		if (moreSkus != null) {
			skus.addAll(moreSkus);
		}
		for (String sku : skus) {
			inv.addSkuDetails(sku, sStore.listing());
		}
		return 0;
	}

	/**
	 * Opens the store's payment screen; its answer comes back to act's onActivityResult, which
	 * must hand it to handleActivityResult.
	 */
	public void launchPurchaseFlow(final Activity act, String sku, String itemType, final int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		checkSetupDone("launchPurchaseFlow");
		flagStartAsync("launchPurchaseFlow");
		mRequestCode = requestCode;
		mPurchaseListener = listener;
		mPurchasingItemType = itemType;
		final Intent answer = sStore.purchase(act.getPackageName(), sku, itemType, extraData);
		final int resultCode = answer.getIntExtra(RESPONSE_CODE, 0) == 1 ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
		// When the payment screen closes, Android hands its result to the activity that opened it.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					onActivityResult.setAccessible(true);
					onActivityResult.invoke(act, requestCode, resultCode, answer);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}

	/**
	 * True when the result was the purchase flow's; its listener then hears the outcome.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		flagEndAsync();
		if (data == null) {
			listener.onIabPurchaseFinished(new IabResult(-1002, "Null data in IAB result"), null);
			return true;
		}
		int responseCode = data.getIntExtra(RESPONSE_CODE, 0);
		String purchaseData = data.getStringExtra(INAPP_PURCHASE_DATA);
		String dataSignature = data.getStringExtra(INAPP_DATA_SIGNATURE);
		if (resultCode == Activity.RESULT_OK && responseCode == 0) {
			if (purchaseData == null || dataSignature == null) {
				listener.onIabPurchaseFinished(new IabResult(-1008, "IAB returned null purchaseData or dataSignature"), null);
				return true;
			}
			Purchase purchase;
			try {
				purchase = new Purchase(mPurchasingItemType, purchaseData, dataSignature);
			} catch (JSONException e) {
				listener.onIabPurchaseFinished(new IabResult(-1002, "Failed to parse purchase data."), null);
				return true;
			}
			if (!verifyPurchase(mSignatureBase64, purchaseData, dataSignature)) {
				listener.onIabPurchaseFinished(new IabResult(-1003, "Signature verification failed for sku " + purchase.getSku()), purchase);
				return true;
			}
			listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
		} else if (resultCode == Activity.RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchasing item."), null);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(-1005, "User canceled."), null);
		} else {
			listener.onIabPurchaseFinished(new IabResult(-1006, "Unknown purchase response."), null);
		}
		return true;
	}

	public void consume(Purchase purchase) throws IabException {
		checkSetupDone("consume");
		if (!purchase.itemType.equals("inapp")) {
			throw new IabException(-1010, "Items of type '" + purchase.itemType + "' can't be consumed.");
		}
		String token = purchase.getToken();
		if (token == null || token.isEmpty()) {
			throw new IabException(-1007, "PurchaseInfo is missing token for sku: " + purchase.getSku());
		}
		int response = sStore.consume(token);
		if (response != 0) {
			throw new IabException(response, "Error consuming sku " + purchase.getSku());
		}
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		consumeAsyncInternal(Collections.singletonList(purchase), listener, null);
	}

	public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener) {
		consumeAsyncInternal(purchases, null, listener);
	}

	private void consumeAsyncInternal(final List<Purchase> purchases, final OnConsumeFinishedListener single,
			final OnConsumeMultiFinishedListener multi) {
		checkSetupDone("consume");
		flagStartAsync("consume");
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				List<IabResult> results = new ArrayList<IabResult>();
				for (Purchase purchase : purchases) {
					try {
						consume(purchase);
						results.add(new IabResult(0, "Successful consume of sku " + purchase.getSku()));
					} catch (IabException e) {
						results.add(e.getResult());
					}
				}
				flagEndAsync();
				if (mDisposed) {
					return;
				}
				if (single != null) {
					single.onConsumeFinished(purchases.get(0), results.get(0));
				}
				if (multi != null) {
					multi.onConsumeMultiFinished(purchases, results);
				}
			}
		});
	}

	private void checkSetupDone(String operation) {
		if (!mSetupDone) {
			throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
		}
	}

	private synchronized void flagStartAsync(String operation) {
		if (mAsyncInProgress) {
			throw new IllegalStateException("Can't start async operation (" + operation + ") because another async operation ("
					+ mAsyncOperation + ") is in progress.");
		}
		mAsyncOperation = operation;
		mAsyncInProgress = true;
	}

	public synchronized void flagEndAsync() {
		mAsyncOperation = "";
		mAsyncInProgress = false;
	}

	/**
	 * Checks the store's SHA1withRSA signature of the purchase data with the app's public key.
	 */
	private static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
		if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
			return false;
		}
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}

	private void logDebug(String msg) {
		if (mDebugLog) {
			Log.d(TAG, msg);
		}
	}

	/**
	 * The store side: the account's purchases and the answers of the payment screen. An unpaid
	 * store's user leaves every payment screen without paying. A paying store charges and reports
	 * the purchase; it cannot sign it (the app's private key is the real store's), so it sends an
	 * empty signature. Every product is listed at one price, 0.99 in the user's currency.
	 */
	public static class Store {

		private static final long LIST_PRICE_MICROS = 990000;

		private final boolean paid;
		private final Map<String, Purchase> owned = new LinkedHashMap<String, Purchase>();

		public Store(boolean paid) {
			this.paid = paid;
		}

		/**
		 * The payment screen's answer: RESPONSE_CODE 7 when the sku is owned, else 1 (the user
		 * canceled) or, paid, 0 with the purchase data.
		 */
		synchronized Intent purchase(String packageName, String sku, String itemType, String developerPayload) {
			Intent answer = new Intent();
			if (owned.containsKey(sku)) {
				return answer.putExtra(RESPONSE_CODE, 7);
			}
			if (!paid) {
				return answer.putExtra(RESPONSE_CODE, 1);
			}
			try {
				long now = System.currentTimeMillis();
				String json = new JSONObject().put("orderId", "GPA." + now + "-" + owned.size()).put("packageName", packageName)
						.put("productId", sku).put("purchaseTime", now).put("purchaseState", 0)
						.put("developerPayload", developerPayload).put("purchaseToken", UUID.randomUUID().toString()).toString();
				owned.put(sku, new Purchase(itemType, json, ""));
				return answer.putExtra(RESPONSE_CODE, 0).putExtra(INAPP_PURCHASE_DATA, json).putExtra(INAPP_DATA_SIGNATURE, "");
			} catch (JSONException e) {
				return answer.putExtra(RESPONSE_CODE, 6);
			}
		}

		synchronized List<Purchase> owned(String itemType) {
			List<Purchase> list = new ArrayList<Purchase>();
			for (Purchase purchase : owned.values()) {
				if (purchase.itemType.equals(itemType)) {
					list.add(purchase);
				}
			}
			return list;
		}

		/**
		 * 0 when the token's purchase was owned and is now used up, 8 (not owned) otherwise.
		 */
		synchronized int consume(String token) {
			for (Map.Entry<String, Purchase> entry : owned.entrySet()) {
				if (token.equals(entry.getValue().getToken())) {
					owned.remove(entry.getKey());
					return 0;
				}
			}
			return 8;
		}

		SkuDetails listing() {
			NumberFormat format = NumberFormat.getCurrencyInstance();
			return new SkuDetails(format.format(LIST_PRICE_MICROS / 1000000.0), LIST_PRICE_MICROS,
					format.getCurrency().getCurrencyCode());
		}
	}

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnConsumeMultiFinishedListener {
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}
}
