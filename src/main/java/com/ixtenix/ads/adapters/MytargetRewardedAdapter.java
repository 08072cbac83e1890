/*
 * Loads and shows a myTarget full-screen ad and reports a rewarded close only when its video plays
 * to the end. fetch applies GDPR settings, builds a new InterstitialAd for the placement and
 * starts loading it. show clears the completion flag before display. The shared listener then
 * turns the SDK callbacks into the base adapter's load, show, click and close reports. The
 * videoCompleted flag is shared between show, onVideoCompleted and onDismiss, so that each showing
 * yields exactly one close report.
 */
package com.ixtenix.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.my.target.ads.InterstitialAd;
import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.interfaces.O7LoadStatus;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.funnetworks.util.NonObfuscatable;

/**
 * Rewarded adapter built on the myTarget InterstitialAd. The rewarded close is reported only
 * when the video completes; an earlier dismissal reports an unrewarded close.
 */
public class MytargetRewardedAdapter extends FullpageAdapter<MytargetRewardedAdapter.GridParams> {
    private static final String TAG = Logger.createTag(MytargetRewardedAdapter.class);
    private static final int TEST_PLACEMENT_STATIC = 6896;
    private static final int TEST_PLACEMENT_VIDEO = 10138;

    private InterstitialAd rewardedAd;
    /**
     * Set when the video finishes, so that the dismiss that follows does not report a second
     * close. Reset at each show.
     */
    private boolean videoCompleted;

    public MytargetRewardedAdapter(Context context, String param, O7AdType adType) {
        super(context, param, adType);
    }

    @Override
    public void fetch(final Activity activity) {
        // GDPR state is applied through MytargetManager before the ad object exists, so it is in
        // place for the load that follows.
        MytargetManager.updateGDPR(MytargetRewardedAdapter.this);
        // Test mode uses the fixed test video placement. Otherwise the grid's appid is used. Each
        // fetch replaces any earlier ad object.
        rewardedAd = new InterstitialAd(isTestMode() ? TEST_PLACEMENT_VIDEO : getGridParams().appid, activity);
        rewardedAd.setListener(listener);
        rewardedAd.load();
    }

    @Override
    public void show(Activity activity) {
        // Does nothing if fetch has never run, because there is no ad object to show yet.
        if (rewardedAd != null) {
            // Without this reset, a completion from an earlier showing would stop onDismiss from
            // reporting an early close now.
            videoCompleted = false;
            rewardedAd.show();
        }
    }

    private InterstitialAd.InterstitialAdListener listener = new InterstitialAd.InterstitialAdListener() {
        @Override
        public void onLoad(@NonNull InterstitialAd interstitialAd) {
            Logger.debug(TAG, "onLoad");
            onAdLoadSuccess();
        }

        @Override
        public void onNoAd(@NonNull String reason, @NonNull InterstitialAd interstitialAd) {
            Logger.debug(TAG, "onNoAd");
            onAdLoadFailed(O7LoadStatus.OTHER);
        }

        @Override
        public void onClick(@NonNull InterstitialAd interstitialAd) {
            Logger.debug(TAG, "onClick");
            onAdClicked();
        }

        @Override
        public void onDismiss(@NonNull InterstitialAd interstitialAd) {
            // A completed video has already reported its close from onVideoCompleted, so only
            // closing before the end reports an unrewarded close here.
            Logger.debug(TAG, "onDismiss");
            if (!videoCompleted) {
                onAdClosed(false);
            }
        }

        @Override
        public void onVideoCompleted(@NonNull InterstitialAd interstitialAd) {
            Logger.debug(TAG, "onVideoCompleted");
            // The flag is set before the close report, so the later onDismiss sees it and stays
            // silent.
            videoCompleted = true;
            onAdClosed(true);
        }

        @Override
        public void onDisplay(@NonNull InterstitialAd interstitialAd) {
            Logger.debug(TAG, "onDisplay");
            onAdShowSuccess();
        }
    };

    @Override
    public String getPlacementId() {
        // Turns the int into a string. An unset appid gives "0".
        return getGridParams().appid + "";
    }

    @Override
    protected GridParams newGridParams() {
        return new GridParams();
    }

    public static class GridParams extends BaseAdapter.GridParams implements NonObfuscatable {
        /**
         * Stays 0 when the grid supplies no appid.
         */
        public int appid = 0;

        public GridParams() {
        }

        public GridParams(int appid) {
            this.appid = appid;
        }

        @Override
        protected String getParams() {
            // For example, appid 42 gives "appid=42".
            return "appid=" + appid;
        }
    }
}
