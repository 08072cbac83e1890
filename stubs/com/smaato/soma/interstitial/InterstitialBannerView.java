// Stand-in for the Smaato ad SDK (outside SDK, not rebuilt): the interstitial ad view.
package com.smaato.soma.interstitial;

import android.content.Context;

import com.smaato.soma.BaseView;

public class InterstitialBannerView extends BaseView {
    public InterstitialBannerView(Context context) {
        super(context);
    }
}
