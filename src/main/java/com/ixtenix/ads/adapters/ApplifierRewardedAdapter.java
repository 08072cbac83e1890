// Network not in this program (its SDK is not part of the build): a slot of this type that never fills.
package com.ixtenix.ads.adapters;

import android.content.Context;

import com.ixtenix.ads.interfaces.O7AdType;

public class ApplifierRewardedAdapter extends NoRewardedAdapter {

    public ApplifierRewardedAdapter(Context context, String param, O7AdType adType) {
        super(context, param, adType);
    }
}
