/*
 * Callbacks the purchase manager uses to report readiness, success and failure.
 */
package com.ixtenix.vessel.purchases;

public interface VesselPurchaseManagerCallbacks {
    void purchasesReady();
    void handleSuccessfulPurchase(VesselPurchase purchase);
    void handleFailedPurchase(VesselPurchase purchase);
}
