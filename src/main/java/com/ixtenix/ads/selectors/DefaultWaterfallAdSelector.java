/*
 * Gives the generic waterfall its wait per adapter, taken from the ads config.
 */
package com.ixtenix.ads.selectors;

import android.content.Context;
import android.os.Handler;

import com.ixtenix.ads.configuration.BaseConfig;
import com.ixtenix.ads.events.BaseEventHandler;
import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.utils.AgeGateInfo;

/**
 * The waterfall with the wait per adapter the ads config gives.
 */
public class DefaultWaterfallAdSelector extends WaterfallAdSelector<BaseConfig> {

    public DefaultWaterfallAdSelector(O7AdType type, Handler uiHandler, Context context, AgeGateInfo ageGateInfo, BaseEventHandler eventHandler) {
        super(type, uiHandler, context, ageGateInfo, eventHandler);
    }

    @Override
    protected long getTimeout(BaseConfig config) {
        // Returns the config's adapter timeout unconverted. The template and click-tracker code
        // multiply the same value by 1000 to get milliseconds.
        return config.getAdapterTimeoutSeconds();
    }
}
