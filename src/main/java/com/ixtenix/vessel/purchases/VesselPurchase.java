/*
 * Models one in-app purchase pack: its id, whether it is consumable, the reward items it grants
 * and a price string. Static helpers look up a pack by exact id and build the lowercased id list
 * sent for billing checks, and toString renders the pack as JSON through Gson.
 */
package com.ixtenix.vessel.purchases;

import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

public class VesselPurchase {
    String purchaseId;
    boolean isConsumable;
    List<VesselPurchaseRewardItem> items;
    String localisedPrice;

    public VesselPurchase() {
        this.items = new ArrayList<>();
    }

    public void setPurchaseId(String purchaseId) {
        this.purchaseId = purchaseId;
    }

    public void setLocalisedPrice(String localisedPrice) {
        this.localisedPrice = localisedPrice;
    }

    /**
     * Each id is lowercased, so the list matches the form billing support is checked with.
     */
    static List<String> getIapIdList(List<VesselPurchase> purchases) {
        List<String> idList = new ArrayList<>();
        for (VesselPurchase p : purchases)
            idList.add(p.purchaseId.toLowerCase());
        return idList;
    }

    public static VesselPurchase findPurchaseById(String id, List<VesselPurchase> purchaseList) {
        for (VesselPurchase p : purchaseList)
            if (p.purchaseId.equals(id))
                return p;
        return null;
    }

    public String toString() {
        return new GsonBuilder().create().toJson(this, VesselPurchase.class);
    }

}
