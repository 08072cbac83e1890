/*
 * Adds reporting to three rewarded callbacks: after forwarding video start, completion or
 * landing-page opening, it passes the matching runnable to the owner's onCallbackReceived. The
 * other callbacks only forward.
 */
package com.dralatec.traceback.integrations.smaato;

import com.smaato.soma.video.RewardedVideoListener;
import com.smaato.soma.video.VASTView;

import org.json.JSONObject;

final class RewardedVideoCallbackWrapper extends PairTransform.RewardedVideoForwarder {

    final RewardedListenerInstaller installer;

    RewardedVideoCallbackWrapper(RewardedListenerInstaller installer, RewardedVideoListener delegate, JSONObject params, VASTView vastView) {
        // The qualified super call supplies installer.owner as the enclosing PairTransform that
        // the inner superclass needs.
        installer.owner.super(delegate, params, vastView);
        this.installer = installer;
    }

    @Override
    public final void onRewardedVideoStarted() {
        // The original listener is called first, so the app sees the callback before reporting is
        // queued.
        super.onRewardedVideoStarted();
        installer.owner.onCallbackReceived(new VideoStartedRunnable(this));
    }

    @Override
    public final void onRewardedVideoCompleted() {
        super.onRewardedVideoCompleted();
        installer.owner.onCallbackReceived(new VideoCompletedRunnable(this));
    }

    @Override
    public final void onWillOpenLandingPage() {
        super.onWillOpenLandingPage();
        installer.owner.onCallbackReceived(new LandingPageRunnable(this));
    }

}
