package com.ixtenix.ads.interfaces;

/**
 * What an ad callback tells about the ad: its type and the adapter that served it.
 */
public interface O7AdInfo {

    O7AdType getAdType();

    Adapter getAdapter();
}
