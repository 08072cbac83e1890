package com.ixtenix.ads.interfaces;

/**
 * Ad results for the app. onAdClosed's flag is true when the user earned the reward.
 */
public interface O7AdCallbacks {

    void onAdShowSuccess(O7AdInfo adInfo);

    void onAdShowFail(O7AdType adType);

    void onAdLoadSuccess(O7AdInfo adInfo);

    void onAdLoadFail(O7AdType adType);

    void onAdClosed(O7AdInfo adInfo, boolean rewarded);

    void onAdClicked(O7AdInfo adInfo);
}
