/*
 * Reports the screen size in dp by dividing the pixel size by the display density.
 */
package com.ixtenix.ads.utils.s2s;

import android.content.Context;
import android.util.DisplayMetrics;

public class DeviceSizeProviderImpl implements DeviceSizeProvider {

    private final Context mContext;

    public DeviceSizeProviderImpl(Context context) {
        // Holding the application context keeps no activity alive.
        mContext = context.getApplicationContext();
    }

    @Override
    public int getScreenWidthLP() {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        // Metrics are read on each call. For example, 1080 pixels at density 2.625 is 411.43,
        // which rounds to 411.
        return Math.round(metrics.widthPixels / metrics.density);
    }

    @Override
    public int getScreenHeightLP() {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        return Math.round(metrics.heightPixels / metrics.density);
    }
}
