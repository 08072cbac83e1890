/*
 * Main-thread task that installs an AlertForwarder on a full-screen banner, keeping the banner's
 * current alert listener as the delegate the forwarder passes callbacks to.
 */
package com.dralatec.traceback.integrations.smaato;

import com.smaato.soma.AlertBannerStateListener;
import com.smaato.soma.FullScreenBanner;
import com.smaato.soma.internal.views.CustomWebView;
import com.dralatec.traceback.SafeRunnable;

import org.json.JSONObject;

final class AlertListenerRunnable extends SafeRunnable {
    private JSONObject params;
    private CustomWebView view;
    private FullScreenBanner banner;
    /**
     * Not private because AlertForwarder reaches the integration through its owner reference.
     */
    final BannerIntegration integration;

    AlertListenerRunnable(BannerIntegration integration, FullScreenBanner banner, JSONObject params, CustomWebView view) {
        super();
        this.integration = integration;
        this.banner = banner;
        this.params = params;
        this.view = view;
    }

    @Override
    public final void safeRun() {
        AlertBannerStateListener listener = this.banner.getAlertBannerStateListener();
        // Skipping listeners that are already wrappers keeps repeated runs from nesting wrappers
        // and reporting one leave-activity event more than once.
        if (!(listener instanceof BannerIntegration.ListenerWrapper)) {
            this.banner.setAlertBannerStateListener(new AlertForwarder(this, listener, this.params, this.view));
        }

    }
}
