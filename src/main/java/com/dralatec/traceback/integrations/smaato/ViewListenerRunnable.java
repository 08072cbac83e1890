package com.dralatec.traceback.integrations.smaato;

import android.view.View;

import com.dralatec.traceback.Advertising;
import com.smaato.soma.internal.views.CustomWebView;

import org.json.JSONObject;

/**
 * Wraps the ad view's click listener (through the agent, which keeps the view's own) so a click
 * is reported as an ad click of the integration.
 */
final class ViewListenerRunnable implements Runnable {
    private final AbstractIntegration integration;
    private final View adView;
    private final JSONObject params;
    private final CustomWebView webView;

    ViewListenerRunnable(AbstractIntegration integration, View adView, JSONObject params, CustomWebView webView) {
        this.integration = integration;
        this.adView = adView;
        this.params = params;
        this.webView = webView;
    }

    @Override
    public void run() {
        integration.getAgent().replaceOnClickListener(adView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                integration.sendEvent(integration.EVENT_AD_CLICKED, params, Advertising.AdType.BANNER, webView);
            }
        });
    }
}
