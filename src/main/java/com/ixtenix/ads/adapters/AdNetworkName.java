package com.ixtenix.ads.adapters;

/**
 * The networks whose consent the waterfall checks; toString() is the provider name the consent
 * tool knows.
 */
public enum AdNetworkName {
    ADMOB, ADX, APPLOVIN, FACEBOOK, INMOBI, MYTARGET, O7HB, SMAATO, WELRENEX
}
