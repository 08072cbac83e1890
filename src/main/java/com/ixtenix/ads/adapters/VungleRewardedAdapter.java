/*
 * Runs Vungle rewarded ads through the FullpageAdapter lifecycle. On its first fetch, each
 * instance asks VungleManager to start the SDK. Every fetch then refreshes the GDPR consent and
 * requests a load, whose result comes back through loadAdCallback. show checks canPlayAd and plays
 * the ad with playAdCallback. Playback start counts as show success, the end closes the ad with a
 * reward only if Vungle reports the video completed, and errors count as show failure. In test
 * mode, a fixed test app id and placement are used.
 */
package com.ixtenix.ads.adapters;

import android.app.Activity;
import android.content.Context;

import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.interfaces.O7LoadStatus;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.funnetworks.util.NonObfuscatable;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;

public class VungleRewardedAdapter extends FullpageAdapter<VungleRewardedAdapter.GridParams> {

    // Constants ==========================================================================================================

    private static final String TAG = Logger.createTag(VungleRewardedAdapter.class);

    // Dynamic ============================================================================================================

    private boolean initialized = false;

    // Constructor ========================================================================================================

    public VungleRewardedAdapter(Context context, String networkName, O7AdType adType) {
        super(context, networkName, adType);
    }

    // Public =============================================================================================================

    @Override
    public void fetch(Activity activity) {
        if (!this.initialized) {
            // The init result is not awaited; loadAd is called right after, within the same fetch.
            VungleManager.getInstance().init(activity, getAppId(), getPlacementId());
            this.initialized = true;
        }

        // Consent is sent on every fetch, before the load, so it reflects the latest age-gate
        // data.
        VungleManager.getInstance().setGDPR(this);

        Vungle.loadAd(getPlacementId(), loadAdCallback);
    }

    @Override
    public void show(Activity activity) {
        String method = "show";
        Logger.debug(TAG, "[%s]%s()", getAdType(), method);

        String placementId = getPlacementId();

        // A placement that cannot play makes the show fail at once, with no SDK call.
        if (Vungle.canPlayAd(placementId)) {
            Vungle.playAd(placementId, null, playAdCallback);
        } else {
            super.onAdShowFail();
        }
    }

    // Interface implementation ===========================================================================================

    @Override
    public String getPlacementId() {
        // Test mode replaces the configured placement with a fixed test id, for both loading and
        // playing.
        if (isTestMode()) {
            return "REWARDE35675";
        }

        return getGridParams().placement;
    }

    @Override
    protected GridParams newGridParams() {
        return new GridParams();
    }

    public String getAppId() {
        // Test mode replaces the configured app id with a fixed test value.
        if (isTestMode()) {
            return "com.example.testapp";
        }

        return getGridParams().appId;
    }

    // Inner classes ======================================================================================================

    public static class GridParams extends BaseAdapter.GridParams implements NonObfuscatable {

        public GridParams() {
            super();
        }

        public GridParams(String appId, String placement) {
            this.appId = appId;
            this.placement = placement;
        }

        public String appId;

        public String placement;

        @Override
        protected String getParams() {
            // Builds a readable summary of the two configured values.
            return "placement=" + placement + ", appId=" + appId;
        }

    }

    /**
     * Load callbacks for this instance; success and failure go to the base class's load
     * notifications.
     */
    private final LoadAdCallback loadAdCallback = new LoadAdCallback() {
        @Override
        public void onAdLoad(final String id) {
            String fnName = "[REWARDED] onAdLoad()";
            Logger.debug(TAG, fnName);
            onAdLoadSuccess();
        }

        @Override
        public void onError(final String id, final Throwable error) {
            String fnName = "[REWARDED] onAdLoadError()";
            // Logs the error's message with a leading space, or the function name when the message
            // is missing.
            String err = VungleManager.getInstance().isThrowableMessage(error) ? " " + error.getMessage() : fnName;

            Logger.debug(err);

            // Every load error is reported as NO_FILL, whatever its cause.
            onAdLoadFailed(O7LoadStatus.NO_FILL);
        }
    };

    private final PlayAdCallback playAdCallback = new PlayAdCallback() {
        @Override
        public void onAdStart(String placementId) {
            String fnName = "[INTERSTITIAL] onAdStart(), wasSuccesfulShow";
            Logger.debug(TAG, fnName);
            // The start of playback counts as a successful show.
            onAdShowSuccess();
        }

        @Override
        public void onAdEnd(String id, boolean completed, boolean isCTAClicked) {
            String fnName = "[REWARDED] onAdEnd(), wasSuccessfulView = %s";
            Logger.debug(TAG, fnName, completed);
            // The reward follows the completed flag. Example: a user who skips early gets
            // completed false, so onAdClosed(false); watching to the end gives onAdClosed(true).
            // isCTAClicked is ignored.
            onAdClosed(completed);
        }

        @Override
        public void onError(String id, Throwable exception) {
            String reason = "no-reason";
            // Falls back to "no-reason" when the exception or its message is null.
            if (VungleManager.getInstance().isThrowableMessage(exception)) {
                reason = exception.getMessage();
            }
            String fnName = "[REWARDED] onError(), reason = %s";
            Logger.debug(TAG, fnName, reason);
            onAdShowFail();
        }
    };
}
