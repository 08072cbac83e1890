// Stand-in for the Kochava attribution SDK (outside SDK, not rebuilt): its tracker.
package com.kochava.base;

public final class Tracker {
    private static String attribution;

    public static String getAttribution() {
        return attribution;
    }
}
