// Stand-in for the key-value library the attribution library uses (outside library, not rebuilt): its settings.
package com.dralatec.keeva;

/**
 * Settings of the key-value store.
 */
public final class KeevaConfig {
    /** Debug logging of the store. */
    public static boolean logDebug = false;

    private KeevaConfig() {
    }
}
