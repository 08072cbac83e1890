// Network not in this program (its SDK is not part of the build): a slot of this type that never fills.
package com.ixtenix.ads.adapters;

import android.content.Context;

import com.ixtenix.ads.interfaces.O7AdType;

public class ChartboostNonRewardedAdapter extends NoNonRewardedAdapter {

    public ChartboostNonRewardedAdapter(Context context, String param, O7AdType adType, ChartboostCall call) {
        super(context, param, adType);
    }
}
