/*
 * Bridges the ironSource demand-only rewarded video API to the FullpageAdapter lifecycle, and also
 * receives SDK log lines through LogListener. setup initialises the SDK once per process for this
 * class and registers this object as the rewarded listener. fetch does not start a load; it only
 * reports whether the SDK already has a video available for the instance id. A reward flag links
 * the callbacks: show clears it, onRewardedVideoAdRewarded sets it, and onRewardedVideoAdClosed
 * reads and clears it to decide whether the close grants a reward.
 */
package com.ixtenix.ads.adapters;

import android.app.Activity;
import android.content.Context;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.LogListener;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;
import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.interfaces.O7LoadStatus;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.funnetworks.util.NonObfuscatable;

public class SupersonicRewardedAdapter extends FullpageAdapter<SupersonicRewardedAdapter.GridParams> implements ISDemandOnlyRewardedVideoListener, LogListener {

    // Constants ==========================================================================================================

    private static final String TAG = Logger.createTag(SupersonicRewardedAdapter.class);

    // Static =============================================================================================================

    private static boolean mIsInitialised = false;

    // Dynamic ============================================================================================================

    private boolean gotReward;

    // Constructor ========================================================================================================

    public SupersonicRewardedAdapter(Context context, String networkName, O7AdType adType) {
        super(context, networkName, adType);
    }

    // Public =============================================================================================================

    @Override
    public void setup(Activity activity) {
        super.setup(activity);
        Logger.debug(TAG, "setup()");
        if (!mIsInitialised) {
            SupersonicManager.init(this, activity, getAppId(), IronSource.AD_UNIT.REWARDED_VIDEO);
            mIsInitialised = true;
        }
        // Re-registered on every setup, so the instance set up most recently receives the rewarded
        // callbacks.
        IronSource.setISDemandOnlyRewardedVideoListener(this);
    }

    @Override
    public void fetch(Activity activity) {
        Logger.debug(TAG, "fetch()");
        // No load call is made here. Availability decides the result at once, and anything not yet
        // available is reported as NO_FILL.
        if (IronSource.isISDemandOnlyRewardedVideoAvailable(getInstanceId())) {
            super.onAdLoadSuccess();
        } else {
            super.onAdLoadFailed(O7LoadStatus.NO_FILL);
        }
    }

    @Override
    public void show(Activity activity) {
        Logger.debug(TAG, "show()");
        // Cleared before each show, so a reward flag left over from an earlier show cannot carry
        // into this one.
        gotReward = false;
        if (IronSource.isISDemandOnlyRewardedVideoAvailable(getInstanceId())) {
            IronSource.showISDemandOnlyRewardedVideo(getInstanceId(), getPlacement());
            // Show success is reported as soon as the show call returns, without waiting for a
            // callback. A later onRewardedVideoAdShowFailed still reports a failure.
            super.onAdShowSuccess();
        } else {
            super.onAdShowFail();
        }
    }

    // Interface implementation ===========================================================================================

    @Override
    public void onRewardedVideoAdOpened(String instanceId) {
        Logger.debug(TAG, "onRewardedVideoAdOpened()");
    }

    @Override
    public void onRewardedVideoAdClosed(String instanceId) {
        Logger.debug(TAG, "onRewardedVideoAdClosed()");
        // the reward flag is consumed once per close
        if (gotReward) {
            // Example: a reward callback followed by a close gives onAdClosed(true); a close with
            // no reward callback gives onAdClosed(false).
            gotReward = false;
            super.onAdClosed(true);
        } else {
            super.onAdClosed(false);
        }
    }

    @Override
    public void onRewardedVideoAvailabilityChanged(String instanceId, boolean available) {
        Logger.debug(TAG, "onRewardedVideoAvailabilityChanged()");
    }

    @Override
    public void onRewardedVideoAdRewarded(String instanceId, Placement placement) {
        Logger.debug(TAG, "onRewardedVideoAdRewarded()");
        // Only records the reward; the base class hears of it when the ad closes.
        gotReward = true;
    }

    @Override
    public void onRewardedVideoAdShowFailed(String instanceId, IronSourceError error) {
        Logger.debug(TAG, "onRewardedVideoAdShowFailed()");
        super.onAdShowFail();
    }

    @Override
    public void onRewardedVideoAdClicked(String instanceId, Placement placement) {
        // Clicks are only logged, not forwarded to the base class.
        Logger.debug(TAG, "onRewardedVideoAdClicked()");
    }

    @Override
    public void onLog(IronSourceLogger.IronSourceTag tag, String message, int logLevel) {
        // Sends SDK log output to the app's debug log under this class's tag.
        Logger.debug(TAG, "supersonic tag: %s message: %s logLevel: %s", tag, message, logLevel);
    }

    @Override
    public String getPlacementId() {
        // Returns the app id, not the placement field.
        return getGridParams().appId;
    }

    // Private ============================================================================================================

    private String getAppId() {
        return getGridParams().appId;
    }

    private String getInstanceId() {
        // Converts the int instance id to the string form the SDK calls take, for example 0
        // becomes "0".
        return getGridParams().instanceId + "";
    }

    private String getPlacement() {
        return getGridParams().placement;
    }

    // Inner classes ======================================================================================================

    @Override
    protected GridParams newGridParams() {
        return new GridParams();
    }

    /**
     * Per-adapter configuration. The default constructor leaves instanceId at 0 and placement at
     * its default name.
     */
    public static class GridParams extends BaseAdapter.GridParams implements NonObfuscatable {

        public GridParams() {
            super();
        }

        public GridParams(String appId, int instanceId, String placement) {
            this.appId = appId;
            this.instanceId = instanceId;
            this.placement = placement;
        }

        public String appId;

        public int instanceId = 0;

        public String placement = "DefaultRewardedVideo";

        @Override
        protected String getParams() {
            // Builds a readable summary of the three configured values.
            return "appId=" + appId + ", instanceId=" + instanceId + ", placement=" + placement;
        }

    }
}
