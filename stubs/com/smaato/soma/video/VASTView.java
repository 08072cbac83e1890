// Stand-in for the Smaato ad SDK (outside SDK, not rebuilt): the view playing a VAST video ad.
package com.smaato.soma.video;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Only holds the ad, the rewarded flag and two listeners; unlike Smaato's view, it plays no video
 * and never calls a listener.
 */
public class VASTView extends FrameLayout {
    private final VastAd vastAd;
    private final boolean rewardedVideo;
    private VASTAdListener vastAdListener;
    private RewardedVideoListener rewardedVideoListener;

    public VASTView(Context context, VastAd vastAd, boolean rewardedVideo) {
        super(context);
        this.vastAd = vastAd;
        this.rewardedVideo = rewardedVideo;
    }

    public VastAd getVastAd() {
        return vastAd;
    }

    public boolean isRewardedVideo() {
        return rewardedVideo;
    }

    public VASTAdListener getVastAdListener() {
        return vastAdListener;
    }

    public void setVastAdListener(VASTAdListener listener) {
        this.vastAdListener = listener;
    }

    public RewardedVideoListener getRewardedVideoListener() {
        return rewardedVideoListener;
    }

    public void setRewardedVideoListener(RewardedVideoListener listener) {
        this.rewardedVideoListener = listener;
    }
}
