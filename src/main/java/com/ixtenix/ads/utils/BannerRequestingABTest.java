package com.ixtenix.ads.utils;

/**
 * Test groups of what a forced stop does to a running banner waterfall.
 */
public enum BannerRequestingABTest {
    GROUP_A, GROUP_B, GROUP_C
}
