package com.ixtenix.ads.interfaces;

/**
 * Why an adapter's load ended without an ad.
 */
public enum O7LoadStatus {
    NO_FILL, OTHER, TIMEOUT
}
