/*
 * Wraps the Google Play in-app billing helper to buy, restore, consume and cancel products and
 * subscriptions, keeping local state in a purchase database and in in-memory maps of prices,
 * purchase tokens and bought ids. checkBillingSupported starts helper setup and an inventory query
 * whose listener fills prices and replays each owned purchase; buy launches a purchase flow whose
 * listener either consumes the item or records it. Every recorded purchase goes through
 * purchaseStateChange, which writes the database and posts an event on the UI thread through the
 * event bus. Database access is serialized on the PurchaseDatabase class lock because it also
 * happens on background threads, and each helper callback quits once the helper has been disposed
 * and set to null.
 */
package com.ixtenix.talkingfriends.billing.impl;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Pair;
import android.widget.Toast;

import com.android.vending.billing.IabException;
import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Inventory;
import com.android.vending.billing.Purchase;
import com.android.vending.billing.SkuDetails;
import com.ixtenix.funnetworks.Analytics;
import com.ixtenix.funnetworks.grid.GridManager;
import com.ixtenix.funnetworks.signature.Signature;
import com.ixtenix.funnetworks.signature.SignatureType;
import com.ixtenix.funnetworks.util.Logger;
import com.google.gson.JsonObject;
import com.ixtenix.talkingfriends.billing.BillingConfigurator;
import com.ixtenix.talkingfriends.billing.PurchaseDatabase;
import com.ixtenix.talkingfriends.billing.PurchaseManager;
import com.ixtenix.talkingfriends.billing.PurchaseStateChangeData;
import com.ixtenix.talkingfriends.billing.Response;
import com.ixtenix.talkingfriends.event.ActivityResult;
import com.ixtenix.talkingfriends.event.EventBus;
import com.ixtenix.talkingfriends.event.EventListener;
import com.ixtenix.talkingfriends.event.UnSubscribeResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the event bus ids registered in the constructor through onEvent, which throws on any
 * other id.
 */
public class PurchaseManagerImpl implements PurchaseManager, EventListener {
	private static final String ANALYTICS_BILLING_PARAM_KEY = "google";

	private static final String TAG = PurchaseManagerImpl.class.getName();

	// The helper object
	private IabHelper mHelper;

	private final Activity activity;
    private final EventBus eventBus;
    private BillingPreferences preferences;

	/**
	 * Sku of the most recent buy call; used as the item id when a purchase callback arrives
	 * without a Purchase object.
	 */
	private String currentIapId;

    private boolean billingAvailable = false;
    
    /**
     * Set as soon as helper setup is started, not when it finishes, so a second
     * checkBillingSupported call never starts setup again.
     */
    private boolean init = false;
    
    /**
     * Keys are seeded with null values before the first inventory query; only keys already present
     * get a price from mGotInventoryListener.
     */
    private Map<String, String> prices = new HashMap<String, String>();
    
    /**
     * Same keys as prices, holding the numeric amount and currency code, passed to the server
     * verification and cancellation calls.
     */
    private Map<String, Pair<Float, String>> pricePairs = new HashMap<String, Pair<Float, String>>();

    /**
     * Guards against the setup callback running its body more than once.
     */
    private boolean iabSetupFinished = false;
	/**
	 * Set when an inventory query fails, so the next checkBillingSupported call after setup
	 * retries the query.
	 */
	private boolean shouldRetryInventory = false;
	/**
	 * Ids recorded as purchased; getBoughtIapIds returns this same set, so callers see later
	 * additions and removals.
	 */
	private final Set<String> boughtIapIds;
	/**
	 * Purchase token per item id, filled by purchaseStateChange and read when consuming by id or
	 * cancelling a subscription.
	 */
	private Map<String, String> tokens = new HashMap<String, String>();

	public PurchaseManagerImpl(Activity activity, EventBus eventBus) {
		this.activity = activity;
        this.eventBus = eventBus;
        this.preferences = BillingConfigurator.setUpBillingPreferences(
                activity, BillingPreferences.class);

		// Create the helper, passing it our context and the public key to
		// verify signatures with
		mHelper = new IabHelper(activity, preferences.publicKey);
		// enable debug logging (for a production application, you should set this to false).
		mHelper.enableDebugLogging(true);

        // Loads the stored purchases first, then drops canceled subscriptions whose expiry has
        // passed, so the set starts without them.
        boughtIapIds = readPurchasedItems();
		checkAndRemoveExpiredSubscriptions(boughtIapIds);

        // Registers for the four ids handled in onEvent, including -202, which this class also
        // posts through fireEvent.
        eventBus.addListener(-6, this);
        eventBus.addListener(-9, this);
		eventBus.addListener(-202, this);
		eventBus.addListener(-200, this);
	}

    @Override
    public void checkBillingSupported(final List<String> skus) {
        if (mHelper == null) {
            // Example: user left the app during setup
            return;
        }

		// Splits the skus by isSubscription because the inventory query takes in-app and
		// subscription lists separately; a null list leaves both empty.
		final List<String> skusIap = new ArrayList<String>();
		final List<String> skusSub = new ArrayList<String>();
		if (skus != null) {
			for(String sku : skus) {
				if (!PurchaseManager.Util.isSubscription(sku)) {
					skusIap.add(sku);
				} else {
					skusSub.add(sku);
				}
			}
		}

		// After the first call only a failed inventory query is retried; otherwise later calls do
		// nothing, even with a different sku list.
		if(init) {
			if(shouldRetryInventory) {
				shouldRetryInventory = false;
				mHelper.queryInventoryAsync(true, skusIap, skusSub, mGotInventoryListener);
			}
		} else {
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					// Returns if this callback already ran once, so prices are seeded and
					// inventory is queried at most once per setup.
					if (iabSetupFinished) {
						return;
					}

					iabSetupFinished = true;

					Logger.debug(TAG, "Setup finished");

					if (!result.isSuccess()) {
						// Oh noes, there was a problem.
						return;
					}

					// Have we been disposed of in the meantime? If so, quit.
					if (mHelper == null) {
						return;
					}

					// IAB is fully set up. Now, let's get an inventory of stuff we own.
					Logger.debug(TAG, "Setup successful. Querying inventory");

					// Getting prices
					if (skus != null) {
						for (String sku : skus) {
							// Seeds each sku with a null price so that mGotInventoryListener,
							// which walks the keys of prices, knows which skus to fill in.
							prices.put(sku, null);
							pricePairs.put(sku, null);
						}
					}

					mHelper.queryInventoryAsync(true, skusIap, skusSub, mGotInventoryListener);
				}
			});
			// Set right after starting setup, before the callback arrives, so an early second call
			// neither starts setup twice nor queries inventory.
			init = true;
		}
    }

	@Override
	public void onEvent(int eventId, Object data) {
		switch (eventId) {
			// Disposes of the helper and sets it to null; every helper callback checks for null
			// and quits, and any exception from dispose is dropped.
			case -6: {
				if (mHelper != null) {
					try {
						mHelper.dispose();
					} catch (Exception e) {
						// ignored
					}
					mHelper = null;
				}
				break;
			}
			case -9: {
				ActivityResult activityResult = (ActivityResult) data;

				// Pass on the activity result to the helper for handling
				if (mHelper != null) {
					try {
						// When the helper accepts the result as its own, its async operation is
						// flagged as ended so another one can start.
						if (mHelper.handleActivityResult(activityResult.getRequestCode(),
								activityResult.getResultCode(), activityResult.getData())) {
							mHelper.flagEndAsync();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			}
			// Sets the "iape" flag in the private "prefs" preferences the first time this event
			// arrives; it stays true afterwards.
			case -200: {
				SharedPreferences sharedPreferences = activity
						.getSharedPreferences("prefs",
								Context.MODE_PRIVATE);
				boolean iapeUsed = sharedPreferences
						.getBoolean("iape", false);
				if (!iapeUsed) {
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putBoolean("iape", true);
					editor.apply();
				}
				break;
			}
			case -202: {
				// Handles the events purchaseStateChange and deleteSubscription post; restored
				// purchases (justRestore true) skip analytics and verification.
				final PurchaseStateChangeData purchaseStateChangeData = (PurchaseStateChangeData) data;
				final String itemid = purchaseStateChangeData.getItemId();
				switch (purchaseStateChangeData.getPurchaseState()) {
					case PURCHASED:
						if(!purchaseStateChangeData.getJustRestore()) {
							Analytics.logEvent(
									"InAppPurchaseCompleted",
									new Object[]{ANALYTICS_BILLING_PARAM_KEY, itemid});
							// Builds a JSON receipt with order id, package name, product id and,
							// when present, the token, and posts it as an (item id, JSON text)
							// pair under -205.
							JsonObject result = new JsonObject();
							result.addProperty("orderId", purchaseStateChangeData.getOrderId());
							result.addProperty("packageName", activity.getPackageName());
							result.addProperty("productId", itemid);
							if (purchaseStateChangeData.getPurchaseToken() != null) {
								result.addProperty("token", purchaseStateChangeData.getPurchaseToken());
							}
							fireEvent(-205, new Pair<String, String>(itemid, result.toString()));
							(new Thread() {
								@Override
								public void run() {
									// Server verification runs on a new thread so the UI-thread
									// handler is not blocked; it passes the cached price pair,
									// which is null if prices were never loaded for the item.
									PurchaseManager.Util.verifyIap(
											activity, eventBus, itemid, purchaseStateChangeData.getPurchaseToken(), getPricePair(itemid),
											Signature.getSignatureMagic(SignatureType.IAP, activity.getApplicationContext()));
								}
							}).start();
						}
						break;
					case CANCELED:
						Analytics.logEvent(
								"InAppPurchaseCanceled",
								new Object[]{ANALYTICS_BILLING_PARAM_KEY, itemid});
						break;
					default:
						break;
				}
				break;
			}
			default:
				throw new IllegalStateException("Unknown eventId=" + eventId);
		}
	}

	private Set<String> readPurchasedItems() {
		// Same lock as every other database access in this class, since writes also happen from
		// background threads.
		synchronized (PurchaseDatabase.class) {
			PurchaseDatabase db = new PurchaseDatabase(activity);
			try {
				Cursor c = db.queryAllPurchasedItems();
				Set<String> iabMap = new HashSet<String>();
				// A null cursor yields an empty set; the database is still closed by the outer
				// finally.
				if (c == null) {
					return iabMap;
				}

				try {
					// Each row's "_id" column holds an item id; duplicate ids collapse into one
					// entry of the set.
					int indexItemId = c.getColumnIndexOrThrow("_id");
					while (c.moveToNext()) {
						String itemId = c.getString(indexItemId);
					
						iabMap.add(itemId);
					}
				} finally {
					c.close();
				}
				return iabMap;
			} finally {
				db.close();
			}
		}
	}
	
	@Override
	public List<PurchaseStateChangeData> readAllOrders() {
		synchronized (PurchaseDatabase.class) {
			PurchaseDatabase db = new PurchaseDatabase(activity);
			try {
				// Reads the order history table; each row becomes a PurchaseStateChangeData with
				// justRestore false, and a null cursor gives an empty list.
				Cursor c = db.queryAllHistoryItems();
				List<PurchaseStateChangeData> iabList = new LinkedList<PurchaseStateChangeData>();

				if (c == null) {
					return iabList;
				}

				try {
					int indexOrderId = c.getColumnIndexOrThrow("_id");
					int indexItemId = c.getColumnIndexOrThrow("productId");
					int indexPurchaseState = c.getColumnIndexOrThrow("state");
					int indexPurchaseTime = c.getColumnIndexOrThrow("purchaseTime");
					int indexDeveloperPayload = c.getColumnIndexOrThrow("developerPayload");
	
					while (c.moveToNext()) {
						String orderId = c.getString(indexOrderId);
						String itemId = c.getString(indexItemId);
						// The stored integer state is mapped back to a PurchaseState through
						// valueOf.
						PurchaseState purchaseState = PurchaseState.valueOf(c.getInt(indexPurchaseState));
						long purchaseTime = c.getLong(indexPurchaseTime);
						String developerPayload = c.getString(indexDeveloperPayload);
	
						PurchaseStateChangeData item = new PurchaseStateChangeData(
								orderId, purchaseState, itemId, indexDeveloperPayload, purchaseTime, developerPayload, false);
						iabList.add(item);
					}
				} finally {
					c.close();
				}

				return iabList;
			} finally {
				db.close();
			}
		}
	}

	@Override
	public boolean buy(String iapId) {
		return buy(iapId, null);
	}
	
	@Override
	public boolean buy(String iapId, String developerPayload) {
		try {
			// Stored before launching so a purchase callback that delivers no Purchase object can
			// still name the item.
			this.currentIapId = iapId;
			// The item type follows the id: "subs" for subscriptions, "inapp" otherwise; 10001 is
			// the request code that the activity result later carries back to
			// handleActivityResult.
			mHelper.launchPurchaseFlow(activity, iapId, (!PurchaseManager.Util.isSubscription(iapId) ? "inapp" : "subs"),
					10001, mPurchaseFinishedListener, developerPayload);
			Analytics.logEvent("InAppPurchaseStarted",
					new Object[]{ANALYTICS_BILLING_PARAM_KEY, iapId});
		} catch (Exception e) {
			// Any exception from launching is reported as an ERROR state change on the UI thread
			// for currentIapId, and false is returned to the caller.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					purchaseStateChange(PurchaseState.ERROR, null, false);
				}
			});
			return false;
		}
		return true;
	}

	/**
	 * Shorthand with skipVerify and consumed both false.
	 */
	private void purchaseStateChange(
			PurchaseState state, Purchase purchase, boolean justRestore) {
		purchaseStateChange(state, purchase, justRestore, false, false);
	}
	
	private void purchaseStateChange(
			PurchaseState state, Purchase purchase, boolean justRestore, boolean skipVerify, boolean consumed) {
		// Without a Purchase object the item comes from currentIapId and the time is the current
		// clock.
		String itemId = (purchase != null) ? purchase.getSku() : currentIapId;
		long purchaseTime = (purchase != null ? purchase.getPurchaseTime() : System.currentTimeMillis());
		// A missing or empty order id is replaced by item id plus purchase time, e.g. item "gold"
		// at time 12345 gives "gold_12345", so the row still has a key.
		String orderId = (purchase != null && purchase.getOrderId() != null && !purchase.getOrderId().equals("")) ?
				purchase.getOrderId() : itemId + "_" + purchaseTime;
		String developerPayload = purchase != null ? purchase.getDeveloperPayload() : null;
		
		// Stays 0 unless a PURCHASED state is written; the count returned by updatePurchase goes
		// into the posted event.
		int updated = 0;
		if (state == PurchaseState.PURCHASED) {
			if(purchase != null) {
				tokens.put(itemId, purchase.getToken());
			}
			// For a subscription, a non-restore purchase with mustVerify off (or skipVerify on)
			// calls deleteCanceledSubscription first; then a stored expiry that has already passed
			// deletes the subscription and returns before anything is written or posted as
			// PURCHASED.
			if (PurchaseManager.Util.isSubscription(itemId)) {
				if ((!preferences.mustVerify || skipVerify) && !justRestore) {
					synchronized (PurchaseDatabase.class) {
						PurchaseDatabase db = new PurchaseDatabase(activity);
						db.deleteCanceledSubscription(itemId);
						db.close();
					}
				}
				final long expiryTime = queryDataBaseExpirationTime(itemId);
				if (isExpired(expiryTime)) {
					deleteSubscription(itemId);
					return;
				}
			}
			// Records the purchase in the database and in the bought set under the shared lock.
			synchronized (PurchaseDatabase.class) {
				PurchaseDatabase db = new PurchaseDatabase(activity);
				updated = db.updatePurchase(
						orderId, itemId, state, purchaseTime, developerPayload);
				boughtIapIds.add(itemId);
				db.close();
			}

		}
		// Any state that reaches this point ends in a -202 event, carrying the token only when a
		// Purchase is present.
		fireEvent(-202, new PurchaseStateChangeData(
				orderId, state, itemId, updated, purchaseTime, developerPayload, justRestore, purchase != null ? purchase.getToken() : null));
	}

	@Override
	public boolean isBillingAvailable() {
		return billingAvailable;
	}

	@Override
	public Set<String> getBoughtIapIds() {
		return boughtIapIds;
	}

	/**
	 * Called by the helper when a launched purchase flow ends; the helper's async flag is cleared
	 * first so later operations can start.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, final Purchase purchase) {
			Logger.debug(TAG, "Purchase finished: %s, purchase: %s", result, purchase);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null) {
				return;
			}
			
			mHelper.flagEndAsync();

			if (result.isFailure()) {
				// Failures map by response code: 6 and -1002 become ERROR, -1005 becomes CANCELED,
				// and 7 depends on whether the item is consumable; any other failure code posts
				// nothing.
				if (result.getResponse() == 6 ||
						result.getResponse() == -1002) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							purchaseStateChange(PurchaseState.ERROR, purchase, false);
						}
					});
				} else if (result.getResponse() == -1005) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							purchaseStateChange(PurchaseState.CANCELED, purchase, false);
						}
					});
				} else if (result.getResponse() == 7) {
					// A consumable with this response is reported as ERROR; a non-consumable is
					// restored through a fresh inventory query instead.
					if(PurchaseManager.Util.isConsumable(purchase != null ? purchase.getSku() : currentIapId)) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								purchaseStateChange(PurchaseState.ERROR, purchase, false);
							}
						});
					} else {
						// Restore the owned item from the signed purchases in the inventory
						mHelper.queryInventoryAsync(mGotInventoryListener);
					}
				}
				return;
			}
			
			Logger.debug(TAG, "Purchase successful");
			
			// With autoConsume on, a consumable is consumed first and recorded only once
			// mConsumeFinishedListener sees success; anything else is recorded right away as
			// PURCHASED on the UI thread.
			if (preferences.autoConsume &&
					PurchaseManager.Util.isConsumable(purchase.getSku())) {
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			} else {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						purchaseStateChange(PurchaseState.PURCHASED, purchase, false, false, true);
					}
				});
			}

		}
	};

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(final Purchase purchase, IabResult result) {
			Logger.debug(TAG, "Consumption finished. Purchase: %s, result: %s", purchase, result);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null) {
				return;
			}
			
			mHelper.flagEndAsync();


			// A successful consume of a non-consumable, as the debug path in consume(null) does,
			// only shows a toast; a successful consume of a consumable records it as PURCHASED; a
			// failed consume posts nothing.
			if (result.isSuccess() && !PurchaseManager.Util.isConsumable(purchase.getSku())) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(activity, "Removed " + purchase.getSku(), Toast.LENGTH_LONG).show();
					}
				});
			} else if(result.isSuccess()) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						purchaseStateChange(PurchaseState.PURCHASED, purchase, false);
					}
				});
			}

		}
	};
	
	// Called when all multi consumption is complete
	IabHelper.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {
		@Override
		public void onConsumeMultiFinished(List<Purchase> purchases,
				List<IabResult> results) {
			// Pairs purchases and results by index and feeds each pair to the single-item
			// listener.
			for (int i = 0; i < purchases.size(); i++) {
				mConsumeFinishedListener.onConsumeFinished(purchases.get(i), results.get(i));
			}
		}
	};

	@Override
	public void consumeDebug() {
		// Passing null takes the debug branch of consume, which consumes owned items that are
		// neither consumable nor subscriptions.
		consume(null);
	}

	@Override
	public void consume(final String iapId) {
		if (iapId != null) {
			// Ids that are not consumable are ignored.
			if (!PurchaseManager.Util.isConsumable(iapId)) {
				return;
			}

			(new Thread(new Runnable() {
				@Override
				public void run() {
					// Runs off the UI thread; a Purchase is rebuilt from the product id and the
					// token remembered in tokens, and any error is only printed.
					try {
						JSONObject json = new JSONObject();
						json.put("productId", iapId);
						json.put("purchaseToken", tokens.get(iapId));
						Purchase purchase = new Purchase("inapp", json.toString(), null);
						mHelper.consume(purchase);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			})).start();

		} else {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, "Please wait...", Toast.LENGTH_SHORT).show();
				}
			});

			// The debug listener then consumes every owned item that is neither consumable nor a
			// subscription.
			mHelper.queryInventoryAsync(mGotInventoryListenerDebug);
		}
	}
	
	// Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListenerDebug = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Logger.debug(TAG, "Query inventory finished");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) {
            	return;
            }
            
            mHelper.flagEndAsync();

            // Is it a failure?
            if (result.isFailure()) {
                return;
            }

            Logger.debug(TAG, "Query inventory was successful");
            
			// Collects owned items that are neither consumable nor subscriptions; consumables and
			// subscriptions are left alone.
			final List<Purchase> l = new ArrayList<Purchase>();
			List<Purchase> purchases = inventory
					.getAllPurchases();
			for (Purchase purchase : purchases) {
				if (!PurchaseManager.Util.isConsumable(purchase.getSku())
						&& !PurchaseManager.Util.isSubscription(purchase.getSku())) {
					l.add(purchase);
				}
			}

			if (l.size() > 0) {
				// Consumption is started asynchronously while the database and the bought set are
				// updated right away, without waiting for its results.
				mHelper.consumeAsync(l,
						mConsumeMultiFinishedListener);

				synchronized (PurchaseDatabase.class) {
					PurchaseDatabase db = new PurchaseDatabase(activity);
					for (Purchase purchase : l) {
						String iapId = purchase.getSku();
						// Writes 0 for the item in the purchased-items table and drops it from the
						// bought set.
						db.updatePurchasedItem(iapId, 0);
						boughtIapIds.remove(iapId);
					}
					db.close();
				}
				
			} else {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(activity, "Nothing to remove", Toast.LENGTH_LONG).show();
					}
				});
			}
        }
    };

    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
    	Logger.debug(TAG, "Query inventory finished");

    	// Have we been disposed of in the meantime? If so, quit.
    	if (mHelper == null) {
    		return;
    	}

    	mHelper.flagEndAsync();

    	// Is it a failure?
    	if (result.isFailure()) {
    		// Remembered so the next checkBillingSupported call retries; prices and
    		// billingAvailable stay as they were.
    		shouldRetryInventory = true;
    		return;
    	}

    	Logger.debug(TAG, "Query inventory was successful");

    	// Updating prices
    	for (String sku : prices.keySet()) {
    		SkuDetails skuDetails = inventory.getSkuDetails(sku);
			if (skuDetails != null) {
				prices.put(sku, skuDetails.getPrice());
				// The amount is divided by one million, so 1990000 becomes 1.99, and paired with
				// the currency code.
				pricePairs.put(sku, new Pair<Float, String>(skuDetails.getPriceAmount() / 1000000f,
						skuDetails.getPriceCurrency()));
			}
    	}

    	// Set only after a successful inventory query; nothing in this class sets it back to
    	// false.
    	billingAvailable = true;

		List<String> ownedSubSkus = inventory.getAllOwnedSkus("subs");
		// Posts the owned subscription skus; this class's own -200 handler sets the "iape"
		// preference.
		fireEvent(-200, ownedSubSkus);

		List<Purchase> purchases = inventory.getAllPurchases();
		final List<Purchase> purchasesToConsume = new ArrayList<Purchase>();
		// Auto-consumed consumables are gathered for one batch consume; every other owned purchase
		// is replayed as a restored PURCHASED change, which also refreshes its token and database
		// row.
		for (final Purchase purchase : purchases) {
			if (preferences.autoConsume &&
					PurchaseManager.Util.isConsumable(purchase.getSku())) {
				purchasesToConsume.add(purchase);
			} else {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						purchaseStateChange(PurchaseState.PURCHASED, purchase, true);
					}
				});
			}
		}

		if (purchasesToConsume.size() > 0) {
			mHelper.consumeAsync(purchasesToConsume, mConsumeMultiFinishedListener);
		}
    }};
    
	@Override
	public void cancelSubscriptions(List<String> subsList) {
		// A null or empty list posts NOTHING under -206 and stops.
		if (subsList == null || subsList.isEmpty()) {
			Logger.warning(TAG, "Unsubscribe - Cancel subscription on null or empty list");
			fireEvent(-206, UnSubscribeResponse.NOTHING);
			return;
		}

		for (String id : subsList) {
			// Only ids with a known token are canceled; an id without one is logged and gets no
			// -206 event.
			String token = tokens.get(id);
			if (token != null) {
				cancelSubscription(id, token);
			} else {
				Logger.warning(TAG, "Unsubscribe - Token is null");
			}
		}
	}

	private void cancelSubscription(final String subscriptionId, final String purchasesSubscriptionToken) {
		// Each check posts its own -206 reason and returns before any network call.
		if (subscriptionId == null || subscriptionId.equals("")) {
			Logger.warning(TAG, "Unsubscribe - Cancel null or empty subscription");
			fireEvent(-206, UnSubscribeResponse.NOTHING);
			return;
		}
		if (!PurchaseManager.Util.isSubscription(subscriptionId)) {
			Logger.warning(TAG, "Unsubscribe - ID: '%s' is not a subscription", subscriptionId);
			fireEvent(-206, UnSubscribeResponse.NOT_SUBSCRIPTION);
			return;
		}
		if (purchasesSubscriptionToken == null || purchasesSubscriptionToken.equals("")) {
			Logger.error(TAG, "Unsubscribe - Null or empty token");
			fireEvent(-206, UnSubscribeResponse.NO_TOKEN);
			return;
		}

		(new Thread() {
			@Override
			public void run() {
				// The network calls run on a new thread; results come back as -206 events through
				// fireEvent, which switches to the UI thread.
				Response response = PurchaseManager.Util.cancelSubscription(activity.getBaseContext(), subscriptionId, purchasesSubscriptionToken,
						getPricePair(subscriptionId),
						Signature.getSignatureMagic(SignatureType.IAP, activity.getApplicationContext()));
				Logger.debug(TAG, "Unsubscribe - Received response: '%s'", response.getCode());

				// Only code 200 counts as success; any other code is passed to
				// UnSubscribeResponse.fail.
				if (response.getCode() == 200) {
					Logger.debug(TAG, "Unsubscribe - Subscription '%s successfully canceled", subscriptionId);
					fireEvent(-206, UnSubscribeResponse.SUCCESS);

					// After a successful cancel the subscription info is fetched for its expiry; a
					// found expiry is stored with the canceled record and, if it has already
					// passed, the subscription is deleted at once, while -1 stores nothing.
					Response infoResponse = PurchaseManager.Util.getSubscriptionInfo(activity.getBaseContext(), subscriptionId, purchasesSubscriptionToken,
							getPricePair(subscriptionId),
							Signature.getSignatureMagic(SignatureType.IAP, activity.getApplicationContext()));

					if(infoResponse.getCode() == 200) {
						long expiryTime = getExpiryTimeFromResponse(infoResponse.getBody());
						if (expiryTime != -1) {
							synchronized (PurchaseDatabase.class) {
								PurchaseDatabase db = new PurchaseDatabase(activity);
								db.addCanceledSubscription(subscriptionId, expiryTime);
								db.close();
							}
							Logger.debug(TAG, "Unsubscribe - Subscription info - Received response: '%s'", response);
							if (isExpired(expiryTime)) {
								deleteSubscription(subscriptionId);
							}
						}
					} else {
						Logger.warning(TAG, "Unsubscribe - Unable to get subscription status");
					}
				} else {
					Logger.error(TAG, "Unsubscribe - Failed responseCode: %s", response.getCode());
					fireEvent(-206, UnSubscribeResponse.fail(response.getCode()));
				}
			}
		}).start();
	}

	private long queryDataBaseExpirationTime(String subscriptionId) {
		// Stays -1 when no canceled record matches; isExpired treats -1 as not expired.
		long expiryTime = -1L;
		synchronized (PurchaseDatabase.class) {
			PurchaseDatabase db = new PurchaseDatabase(activity);
			try {
				Cursor c = db.queryAllCanceledSubscriptions();
				if (c == null) {
					return -1;
				}
				try {
					int indexItemId = c.getColumnIndexOrThrow("_id");
					int indexExpiryTime = c.getColumnIndexOrThrow("expiration");
					while (c.moveToNext()) {
						if (c.getString(indexItemId).equals(subscriptionId)) {
							// Keeps the latest expiry among all canceled rows for the id, e.g.
							// rows with 500 and 800 give 800.
							expiryTime = Math.max(expiryTime, c.getLong(indexExpiryTime));
						}
					}
				} finally {
					c.close();
				}
			} finally {
				db.close();
			}
		}
		return expiryTime;
	}

	private long getExpiryTimeFromResponse(JSONObject jsonObject) {
		if (jsonObject == null) {
			return -1;
		}
		JSONObject json = jsonObject;
		try {
			// The fields may sit under a nested "sI" object or at the top level.
			if (json.has("sI")) {
				json = json.getJSONObject("sI");
			}
			// Returns an expiry only when cancelReason is 0 or 3, autoRenewing is present and
			// false, and expiryTimeMillis is present; anything else, or a JSON error, gives -1.
			if (json.has("cancelReason") &&
					(json.getInt("cancelReason") == 0 || json.getInt("cancelReason") == 3) &&
					json.has("autoRenewing") && !json.getBoolean("autoRenewing") &&
					json.has("expiryTimeMillis")) {
				return json.getLong("expiryTimeMillis");
			}
		} catch (JSONException e) {
			Logger.warning(TAG, "Unsubscribe - Unable to extract expiration timestamp. Json: %s", json, e);
		}
		return -1;
	}

	/**
	 * Called from the constructor on the freshly read set; each canceled subscription whose expiry
	 * has passed is deleted from the purchased items and removed from the set.
	 */
	private void checkAndRemoveExpiredSubscriptions(Set<String> boughtSet) {
		synchronized (PurchaseDatabase.class) {
			PurchaseDatabase db = new PurchaseDatabase(activity);
			try {
				Cursor c = db.queryAllCanceledSubscriptions();
				if (c == null) {
					return;
				}

				try {
					int indexItemId = c.getColumnIndexOrThrow("_id");
					int indexExpiryTime = c.getColumnIndexOrThrow("expiration");
					while (c.moveToNext()) {
						String id = c.getString(indexItemId);
						if (isExpired(c.getLong(indexExpiryTime))) {
							db.deletePurchasedItem(id);
							boughtSet.remove(id);
						}
					}
				} finally {
					c.close();
				}
			} finally {
				db.close();
			}
		}
	}

	/**
	 * Compares against the later of the device clock and the GridManager timestamp (0 when null),
	 * e.g. expiry 1000, clock 900, grid 1200: 1000 <= 1200, so it is expired even though the clock
	 * is earlier.
	 */
	private boolean isExpired(long expiryTime) {
		if (expiryTime == -1) {
			return false;
		}
		Long gtsTimestamp = GridManager.getGts(activity.getBaseContext());
		return expiryTime <= Math.max(System.currentTimeMillis(), gtsTimestamp != null ? gtsTimestamp : 0);
	}
	
	/**
	 * Removes the item from the database and all in-memory maps, then posts a CANCELED change with
	 * justRestore true, which onEvent logs as a cancellation.
	 */
	private void deleteSubscription(String itemId) {
		synchronized (PurchaseDatabase.class) {
			PurchaseDatabase db = new PurchaseDatabase(activity);
			db.deletePurchasedItem(itemId);
			db.close();
			boughtIapIds.remove(itemId);
			prices.remove(itemId);
			pricePairs.remove(itemId);
			tokens.remove(itemId);
		}
		fireEvent(-202,
				new PurchaseStateChangeData(null, PurchaseState.CANCELED, itemId, 0, -1, null, true));
	}

	/**
	 * Null until an inventory query or updatePrices has filled the sku, or if the sku was never
	 * requested.
	 */
	@Override
	public String getPrice(String iapId) {
		return prices.get(iapId);
	}

	@Override
	public Pair<Float, String> getPricePair(String iapId) {
		return pricePairs.get(iapId);
	}
	
	/**
	 * Queries in-app price details on a new thread; a non-zero response or any exception is
	 * printed and leaves the prices unchanged.
	 */
	@Override
	public void updatePrices(final List<String> iids) {
		(new Thread(new Runnable() {
			@Override
			public void run() {
				Inventory inv = new Inventory();
				try {
					int response = mHelper.querySkuDetails("inapp", inv, iids);
					if (response != 0) {
						throw new IabException(response, "Error querying prices of items.");
					}
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}

				for (String iid : iids) {
					SkuDetails skuDetails = inv.getSkuDetails(iid);
					if (skuDetails != null) {
						prices.put(iid, skuDetails.getPrice());
						pricePairs.put(iid, new Pair<Float, String>(skuDetails.getPriceAmount() / 1000000f,
								skuDetails.getPriceCurrency()));
					}
				}
			}
		})).start();
	}

    /**
     * Posts to the event bus on the UI thread, so listeners run there whichever thread called
     * this.
     */
    private void fireEvent(final int eventId, final Object eventData) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                eventBus.fireEvent(eventId, eventData);
            }
        });
    }

	/**
	 * Same store name as the analytics key used for billing events.
	 */
	@Override
	public String getStoreName() {
		return "google";
	}

	/**
	 * Always false for this store.
	 */
	@Override
	public boolean quitWithCustomAd() {
		return false;
	}

}
