// Stand-in for the Smaato ad SDK (outside SDK, not rebuilt): the banner ad view.
package com.smaato.soma;

import android.content.Context;

public class BannerView extends BaseView {
    public BannerView(Context context) {
        super(context);
    }
}
