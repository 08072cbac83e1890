// Stand-in for the Smaato ad SDK (outside SDK, not rebuilt): the ad view base, holding the banner it shows.
package com.smaato.soma;

import android.content.Context;
import android.widget.FrameLayout;

import com.smaato.soma.internal.ReceivedBanner;

public class BaseView extends FrameLayout {
    private ReceivedBanner currentBanner;

    public BaseView(Context context) {
        super(context);
    }
}
