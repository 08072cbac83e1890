package com.ixtenix.ads.utils.s2s;

/**
 * The screen size in logical pixels (dp).
 */
public interface DeviceSizeProvider {

    int getScreenWidthLP();

    int getScreenHeightLP();
}
