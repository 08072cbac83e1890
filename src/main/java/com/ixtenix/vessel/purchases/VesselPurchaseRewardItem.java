package com.ixtenix.vessel.purchases;

/**
 * One reward of a purchase pack from the IAPU config. The field names are the keys of the JSON
 * that VesselPurchase.toString() sends to the engine.
 */
public class VesselPurchaseRewardItem {
    String name;
    int amount;

    public VesselPurchaseRewardItem(String name, int amount) {
        this.name = name;
        this.amount = amount;
    }
}
