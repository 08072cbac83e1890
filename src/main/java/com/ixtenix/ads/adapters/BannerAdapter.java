package com.ixtenix.ads.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import com.ixtenix.ads.interfaces.O7AdType;

/**
 * An adapter whose ad is a view the banner manager places on the screen.
 */
public abstract class BannerAdapter<P extends BaseAdapter.GridParams> extends BaseAdapter<P> {

    public BannerAdapter(Context context, String name, O7AdType adType) {
        super(context, name, adType);
    }

    /**
     * The loaded ad's view, or null when none is loaded.
     */
    public abstract View getView();

    /**
     * Banner width in dp: a leaderboard (728) on tablets, else a phone banner (320).
     */
    protected int getWidth() {
        return isTablet() ? 728 : 320;
    }

    protected boolean isTablet() {
        Configuration configuration = getApplicationContext().getResources().getConfiguration();
        return configuration.smallestScreenWidthDp >= 600;
    }
}
