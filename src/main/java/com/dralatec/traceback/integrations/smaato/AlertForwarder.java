/*
 * Alert-listener wrapper that still forwards leave-activity callbacks to the original listener.
 * When the weakly held web view is still alive and relevant to the integration, it also reports a
 * banner leave-activity event with the stored params.
 */
package com.dralatec.traceback.integrations.smaato;

import com.smaato.soma.AlertBannerStateListener;
import com.smaato.soma.internal.views.CustomWebView;
import com.dralatec.traceback.Advertising;

import org.json.JSONObject;

final class AlertForwarder extends BannerIntegration.ListenerWrapper {
    private AlertListenerRunnable owner;

    AlertForwarder(AlertListenerRunnable owner, AlertBannerStateListener listener, JSONObject params, CustomWebView view) {
        // ListenerWrapper is an inner class, so the superclass constructor must be bound to the
        // owner's BannerIntegration instance.
        owner.integration.super(listener, params, view);
        this.owner = owner;
    }

    @Override
    public final void onWillLeaveActivity() {
        super.onWillLeaveActivity();
        CustomWebView view = this.getView();
        // The view is held through a weak reference and may already have been collected, hence the
        // null check.
        if (view != null && this.owner.integration.isRelevantView(view)) {
            this.owner.integration.reportLeaveActivity(this.getParams(), Advertising.AdType.BANNER, view);
        }

    }
}
