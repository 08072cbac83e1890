package com.ixtenix.ads.adapters;

import com.ixtenix.ads.interfaces.Adapter;
import com.my.target.common.MyTargetPrivacy;

/**
 * Tells the myTarget SDK the user's consent before each load.
 */
public class MytargetManager {

    /**
     * As for the other networks: consent is given only in a GDPR country, in IBA mode, with the
     * user's consent recorded for the network.
     */
    public static void updateGDPR(Adapter adapter) {
        boolean consent = false;
        if (adapter.getAgeGateInfo().isGdprCountry() && adapter.isIBAMode()) {
            consent = adapter.getAgeGateInfo().haveConsentForProvider(adapter.getNetworkName().toString());
        }
        MyTargetPrivacy.setUserConsent(consent);
    }
}
