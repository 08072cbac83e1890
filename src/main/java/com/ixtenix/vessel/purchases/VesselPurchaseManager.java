/*
 * Drives in-app purchases on top of the SDK's IAP manager. onConfigurationReady parses the
 * configured packs into purchaseList and asks billing to check their ids. billingBecomesAvailable
 * then fills in localised prices and signals purchasesReady. billingPurchaseStateChange maps each
 * billing state change to a configured pack and reports it through the registered callbacks. A
 * purchase marked consumable is also consumed. Callbacks are optional: every call to them is
 * skipped while none are set.
 */
package com.ixtenix.vessel.purchases;

import android.app.Activity;

import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.talkingfriends.billing.PurchaseManager;
import com.ixtenix.talkingfriends.billing.PurchaseStateChangeData;
import com.ixtenix.vessel.ActivityTracker;
import com.ixtenix.vessel.O7Vessel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VesselPurchaseManager {

    // Private members
    private List<VesselPurchase> purchaseList;
    private VesselPurchaseManagerCallbacks managerCallbacks;
    private boolean isInitialised;
    /**
     * Records each purchase id already delivered to the callbacks, so a restore does not deliver
     * the same item twice.
     */
    private List<String> restoredPurchaseIds;


    public VesselPurchaseManager() {
        purchaseList = new ArrayList<>();
        isInitialised = false;
        restoredPurchaseIds = new ArrayList<>();
    }

    /**
     * Returns true only when the IAP manager exists and billing is available, which means the
     * request was sent, not that the purchase succeeded.
     */
    public boolean buy(String purchaseId) {
        if ((O7SDK.getIapManager() != null) && O7SDK.getIapManager().isBillingAvailable()) {
            O7SDK.getIapManager().buy(purchaseId);
            return true;
        }
        return false;
    }

    public void consume(String purchaseId) {
        if ((O7SDK.getIapManager()!= null) && O7SDK.getIapManager().isBillingAvailable()) {
            O7SDK.getIapManager().consume(purchaseId);
        }
    }

    /**
     * Returns the live list, not a copy, so callers see later price updates.
     */
    public List<VesselPurchase> getAvailablePurchases() {
        return purchaseList;
    }

    public void setManagerCallbacks(VesselPurchaseManagerCallbacks managerCallbacks) {
        this.managerCallbacks = managerCallbacks;
    }


    public void onConfigurationReady() {

        // The flag is set before parsing, so any later call returns here even if the pack string
        // was missing or failed to parse.
        if (isInitialised)
            return;
        isInitialised = true;


        // Read the IAPU packs and decode all the purchases

        Activity activity = ActivityTracker.getInstance().getCurrentRunningActivity();
        String iapuPacks = O7SDK.getIapuPacks();
        if (iapuPacks == null)
            return;

        // A JSON error partway through the array keeps the packs added before it and drops the
        // rest.
        try {
            JSONArray packsArray = new JSONArray(iapuPacks);
            for (int i = 0; i < packsArray.length(); i++) {
                VesselPurchase purchase = new VesselPurchase();
                JSONObject object = packsArray.getJSONObject(i);
                // Ids are lowercased at parse time; the lookup in billingPurchaseStateChange
                // compares ids exactly.
                purchase.purchaseId = object.getString("id").toLowerCase();
                purchase.items = new ArrayList<>();
                JSONArray rewarItems = object.getJSONArray("items");
                for (int j = 0; j < rewarItems.length(); j++)
                {
                    purchase.items.add(new VesselPurchaseRewardItem(rewarItems.getJSONObject(j).getString("name"),
                                                          rewarItems.getJSONObject(j).getInt("amount")));
                }
                // The consumable flag is optional and defaults to false when the "c" key is
                // absent.
                purchase.isConsumable = (object.has("c") && object.getBoolean("c"));
                purchaseList.add(purchase);
            }
        } catch (JSONException e) {
            Logger.error("VesselSDK", "Vessel IAP manager failed to read IAPU packs. No purchases will work.. " + e.getMessage());
        }

        // Set the remove-ads ID and check billing support for all purchase IDs
        if (O7SDK.getIapManager() != null) {
            // The remove-ads id is the app package name with ".removeads" appended, for example
            // com.example.game.removeads.
            O7Vessel.IAP_REMOVE_ADS_ID = activity.getApplicationContext().getPackageName() + ".removeads";
            O7SDK.getIapManager().checkBillingSupported(VesselPurchase.getIapIdList(purchaseList));
        }
    }

    public void billingPurchaseStateChange(PurchaseStateChangeData purchaseStateChangeData) {

        // Verify that the purchase can be found in config-based list
        VesselPurchase currentPurchase = VesselPurchase.findPurchaseById(purchaseStateChangeData.getItemId(), purchaseList);
        // State changes for ids missing from the configured list are logged and ignored, so no
        // callback fires for them.
        if (currentPurchase == null) {
            Logger.error("VPurchaseManager", "Could not find a purchase item with item ID: " + purchaseStateChangeData.getItemId() + "; skipping.");
            return;
        }


        if (purchaseStateChangeData.getPurchaseState() == PurchaseManager.PurchaseState.PURCHASED) {

            O7Vessel.setPayingUser();

            if (managerCallbacks != null) {
                Logger.debug("VPurchaseManager", "Purchase successful (or restored); item: " + currentPurchase.purchaseId);
                // On a restore, an id already delivered while this manager exists is skipped. Any
                // delivered purchase, restored or new, is recorded so that later restores skip it.
                if (purchaseStateChangeData.getJustRestore() && restoredPurchaseIds.contains(currentPurchase.purchaseId)) {
                    Logger.debug("VPurchaseManager", "Already restored item (so skipping this one): " + currentPurchase.purchaseId);
                } else {
                    restoredPurchaseIds.add(currentPurchase.purchaseId);
                    managerCallbacks.handleSuccessfulPurchase(currentPurchase);
                }
            }

            // Consumption runs on the UI thread of the current activity after the success
            // callback, so the reward is handed out before the item is consumed.
            if (currentPurchase.isConsumable) {
                final String itemId = currentPurchase.purchaseId;
                Activity activity = ActivityTracker.getInstance().getCurrentRunningActivity();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        O7Vessel.performConsume(itemId);
                    }
                });
            }
        } else {
            if (managerCallbacks != null)
                managerCallbacks.handleFailedPurchase(currentPurchase);
        }
    }

    public void billingBecomesAvailable() {

        // Update the localised price of each purchase
        for (VesselPurchase v : purchaseList) {
            // Prices are looked up by lowercased id, matching the ids passed to the billing
            // support check.
            v.localisedPrice = O7SDK.getIapManager().getPrice(v.purchaseId.toLowerCase());
        }

        if (managerCallbacks != null)
            managerCallbacks.purchasesReady();
    }
}
