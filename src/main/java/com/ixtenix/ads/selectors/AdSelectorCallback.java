package com.ixtenix.ads.selectors;

import com.ixtenix.ads.utils.AgeGateInfo;

/**
 * What an adapter reports to the selector that fetches it.
 */
public interface AdSelectorCallback {

    void adLoadSuccess(String adapter);

    void adLoadFailed(String adapter);

    AgeGateInfo getAgeGateInfo();
}
