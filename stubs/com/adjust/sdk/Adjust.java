// Stand-in for the Adjust attribution SDK (outside SDK, not rebuilt): its entry class.
package com.adjust.sdk;

public final class Adjust {
    private static final AdjustInstance DEFAULT = new AdjustInstance();

    public static AdjustInstance getDefaultInstance() {
        return DEFAULT;
    }

    public static String getAdid() {
        return DEFAULT.getAdid();
    }
}
