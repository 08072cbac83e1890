package com.ixtenix.ads.utils;

import android.content.Context;

import com.ixtenix.ads.selectors.AdapterSkipReason;

/**
 * The age gate as the ads see it: the age gate's own state and checks, and whether an adapter
 * may fetch interest-based ads.
 */
public class AgeGateInfo extends com.ixtenix.funnetworks.agegate.AgeGateInfo {

    public AgeGateInfo(Context context) {
        super(context);
    }

    /**
     * The age gate's tracking checks for the provider (age gate passed, ad tracking not limited
     * on the phone or in the app, consent in a GDPR country), as the waterfall's skip reason.
     * Blocks on the advertising id: not for the main thread.
     */
    public AdapterSkipReason canTrackAndShowAgeGatePassedAds(String provider) {
        return AdapterSkipReason.valueOf(canTrackAppsFlyer(provider, mContext).name());
    }
}
