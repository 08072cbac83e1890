// Stand-in for the Smaato ad SDK (outside SDK, not rebuilt): listener of a rewarded video ad.
package com.smaato.soma.video;

public interface RewardedVideoListener extends VASTAdListener {
    void onRewardedVideoStarted();

    void onFirstQuartileCompleted();

    void onSecondQuartileCompleted();

    void onThirdQuartileCompleted();

    void onRewardedVideoCompleted();
}
