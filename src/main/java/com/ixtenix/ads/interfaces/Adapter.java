package com.ixtenix.ads.interfaces;

import com.ixtenix.ads.adapters.AdNetworkName;
import com.ixtenix.ads.utils.AgeGateInfo;

/**
 * One ad network adapter, as seen from outside the ads package.
 */
public interface Adapter {

    /**
     * The adapter's provider name as the config names it, for example "o7offline".
     */
    String getName();

    /**
     * The user's age gate and consent state, as the waterfall that fetches the adapter knows it.
     */
    AgeGateInfo getAgeGateInfo();

    /**
     * True for adapters that may show interest-based ads, which the waterfall fetches only when
     * tracking is allowed.
     */
    boolean isIBAMode();

    /**
     * The network whose consent governs the adapter, or null when none was named.
     */
    AdNetworkName getNetworkName();
}
