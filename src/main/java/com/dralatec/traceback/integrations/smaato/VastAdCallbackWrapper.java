/*
 * Wraps a non-rewarded VAST listener; only the landing-page callback reports, queuing a
 * ClickUrlRunnable after forwarding to the original listener.
 */
package com.dralatec.traceback.integrations.smaato;

import com.smaato.soma.video.VASTAdListener;
import com.smaato.soma.video.VASTView;

import org.json.JSONObject;

final class VastAdCallbackWrapper extends PairTransform.VastAdForwarder {

    final VastListenerInstaller installer;

    VastAdCallbackWrapper(VastListenerInstaller installer, VASTAdListener delegate, JSONObject params, VASTView vastView) {
        // installer.owner serves as the enclosing instance for the inner superclass.
        installer.owner.super(delegate, params, vastView);
        this.installer = installer;
    }

    @Override
    public final void onWillOpenLandingPage() {
        super.onWillOpenLandingPage();
        installer.owner.onCallbackReceived(new ClickUrlRunnable(this));
    }

}
