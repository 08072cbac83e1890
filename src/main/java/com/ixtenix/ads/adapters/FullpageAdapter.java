package com.ixtenix.ads.adapters;

import android.app.Activity;
import android.content.Context;

import com.ixtenix.ads.interfaces.O7AdType;

/**
 * An adapter whose ad covers the screen (interstitial or rewarded video). show() answers with
 * onAdShowSuccess() then onAdClosed(rewarded), or with onAdShowFail().
 */
public abstract class FullpageAdapter<P extends BaseAdapter.GridParams> extends BaseAdapter<P> {

    public FullpageAdapter(Context context, String name, O7AdType adType) {
        super(context, name, adType);
    }

    public abstract void show(Activity activity);
}
