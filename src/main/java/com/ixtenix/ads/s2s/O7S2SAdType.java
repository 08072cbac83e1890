package com.ixtenix.ads.s2s;

/**
 * The kind of ad a server-to-server presenter lays out.
 */
public enum O7S2SAdType {
    BANNER, FULLPAGE
}
