/*
 * Bridges the ironSource demand-only interstitial API to the FullpageAdapter lifecycle. setup
 * initialises the SDK through SupersonicManager and registers this object as the interstitial
 * listener. fetch and show then call the SDK, keyed by the instance id taken from the grid params.
 * The SDK's listener callbacks are turned into the base class's load, show, click and close
 * notifications. setup has to run before fetch, or the load results are not sent to this adapter.
 */
package com.ixtenix.ads.adapters;

import android.app.Activity;
import android.content.Context;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.interfaces.O7LoadStatus;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.funnetworks.util.NonObfuscatable;

public class SupersonicNonRewardedAdapter extends FullpageAdapter<SupersonicNonRewardedAdapter.GridParams> implements ISDemandOnlyInterstitialListener {

    // Constants ==========================================================================================================

    private static final String TAG = Logger.createTag(SupersonicNonRewardedAdapter.class);

    // Static =============================================================================================================

    private static boolean mIsInitialised = false;

    // Constructor ========================================================================================================

    public SupersonicNonRewardedAdapter(Context context, String networkName, O7AdType adType) {
        super(context, networkName, adType);
    }

    // Public =============================================================================================================

    @Override
    public void setup(Activity activity) {
        super.setup(activity);
        Logger.debug(TAG, "setup()");
        if (!mIsInitialised) {
            SupersonicManager.init(this, activity, getAppId(), IronSource.AD_UNIT.INTERSTITIAL);
            mIsInitialised = true;
        }
        // The listener is set on every setup, not only the first, so the instance set up most
        // recently receives the callbacks.
        IronSource.setISDemandOnlyInterstitialListener(this);
    }

    @Override
    public void fetch(Activity activity) {
        Logger.debug(TAG, "fetch()");
        // If the SDK already holds a ready ad for this instance id, success is reported at once
        // and no new load starts. Otherwise the result arrives later through onInterstitialAdReady
        // or onInterstitialAdLoadFailed.
        if (IronSource.isISDemandOnlyInterstitialReady(getInstanceId())) {
            super.onAdLoadSuccess();
        } else {
            IronSource.loadISDemandOnlyInterstitial(getInstanceId());
        }
    }

    @Override
    public void show(Activity activity) {
        Logger.debug(TAG, "show()");
        // Readiness is checked again at show time, so a cached ad that is no longer ready fails
        // right away. A successful show is reported later, from onInterstitialAdShowSucceeded.
        if (IronSource.isISDemandOnlyInterstitialReady(getInstanceId())) {
            IronSource.showISDemandOnlyInterstitial(getInstanceId(), getPlacement());
        } else {
            super.onAdShowFail();
        }
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        Logger.debug(TAG, "onResume()");
        // Passes the activity lifecycle on to the SDK after the base class has handled it.
        IronSource.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        Logger.debug(TAG, "onPause()");
        IronSource.onPause(activity);
    }

    // Interface implementation ===========================================================================================

    @Override
    public void onInterstitialAdReady(String instanceId) {
        Logger.debug(TAG, "onInterstitialAdReady()");
        super.onAdLoadSuccess();
    }

    @Override
    public void onInterstitialAdLoadFailed(String instanceId, IronSourceError error) {
        Logger.debug(TAG, "onInterstitialAdLoadFailed()");
        // Only error code 509 maps to NO_FILL. Any other code, for example 510, is reported as
        // OTHER.
        int errorNoFill = 509;
        super.onAdLoadFailed(error.getErrorCode() == errorNoFill ? O7LoadStatus.NO_FILL : O7LoadStatus.OTHER);
    }

    @Override
    public void onInterstitialAdOpened(String instanceId) {
        // Only logged; show success is reported from onInterstitialAdShowSucceeded, not from here.
        Logger.debug(TAG, "onInterstitialAdOpened()");
    }

    @Override
    public void onInterstitialAdClosed(String instanceId) {
        Logger.debug(TAG, "onInterstitialAdClosed()");
        // An interstitial never grants a reward, so the close always passes false.
        super.onAdClosed(false);
    }

    @Override
    public void onInterstitialAdShowSucceeded(String instanceId) {
        Logger.debug(TAG, "onInterstitialAdShowSucceeded()");
        super.onAdShowSuccess();
    }

    @Override
    public void onInterstitialAdShowFailed(String instanceId, IronSourceError error) {
        Logger.debug(TAG, "onInterstitialAdShowFailed()");
        super.onAdShowFail();
    }

    @Override
    public void onInterstitialAdClicked(String instanceId) {
        Logger.debug(TAG, "onInterstitialAdClicked()");
        super.onAdClicked();
    }

    // Private ============================================================================================================

    private String getAppId() {
        return getGridParams().appId;
    }

    private String getInstanceId() {
        // instanceId is stored as an int; concatenating it with an empty string turns, for
        // example, 3 into "3", the string form the SDK calls take.
        return getGridParams().instanceId + "";
    }

    private String getPlacement() {
        return getGridParams().placement;
    }

    @Override
    public String getPlacementId() {
        return getGridParams().appId;
    }

    // Inner classes ======================================================================================================

    @Override
    protected GridParams newGridParams() {
        return new GridParams();
    }

    /**
     * Holds the per-adapter configuration read through getGridParams. The no-argument constructor
     * used by newGridParams leaves instanceId at 0 and placement at its default.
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
