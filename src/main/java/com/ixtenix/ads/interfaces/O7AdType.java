/*
 * The ad formats that the callbacks, adapters and debug provider lists are keyed by.
 */
package com.ixtenix.ads.interfaces;

public enum O7AdType {
    BANNER, INTERSTITIAL, REWARDED, NATIVE_AD
}
