// Stand-in for the Chartboost ad SDK (outside SDK, not rebuilt): its entry class.
package com.chartboost.sdk;

public final class Chartboost {
    public static String getSDKVersion() {
        return "8.4.3";
    }
}
