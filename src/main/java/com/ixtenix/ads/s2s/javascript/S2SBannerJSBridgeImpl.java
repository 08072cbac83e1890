/*
 * Gives the base template bridge the banner bridge interface. Loading the template, collecting
 * click trackers, recording the user agent and destroying the web view all come from the base
 * class.
 */
package com.ixtenix.ads.s2s.javascript;

import android.content.Context;
import android.os.Handler;

import com.ixtenix.ads.configuration.BaseConfig;
import com.ixtenix.ads.s2s.S2SAdapterEventCallback;
import com.ixtenix.ads.s2s.javascript.interfaces.S2SBannerJSBridge;
import com.ixtenix.ads.s2s.javascript.interfaces.S2SBaseAdapterJSInfoProvider;
import com.ixtenix.ads.utils.s2s.DeviceSizeProvider;

/**
 * The template bridge of a banner, which the full-page side uses too.
 */
public class S2SBannerJSBridgeImpl extends S2SBaseJSBridgeImpl implements S2SBannerJSBridge {

    /**
     * Forwards only the info provider, event callback, UI handler and size provider to the base
     * class.
     */
    public S2SBannerJSBridgeImpl(S2SBaseAdapterJSInfoProvider infoProvider, S2SAdapterEventCallback eventCallback, Handler uiHandler,
                                 BaseConfig config, Context context, DeviceSizeProvider deviceSizeProvider) {
        super(infoProvider, eventCallback, uiHandler, deviceSizeProvider);
    }
}
