// Network not in this program (its SDK is not part of the build): a slot of this type that never fills.
package com.ixtenix.ads.adapters;

import android.content.Context;
import android.os.Handler;

import com.ixtenix.ads.configuration.BaseConfig;
import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.utils.s2s.DeviceSizeProvider;

public class S2SFullpageAdapter extends NoNonRewardedAdapter {

    public S2SFullpageAdapter(Context context, String gridName, O7AdType adType, Handler uiHandler, String templateName,
                              BaseConfig config, DeviceSizeProvider deviceSizeProvider) {
        super(context, gridName, adType);
    }
}
