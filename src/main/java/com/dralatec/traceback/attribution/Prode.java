package com.dralatec.traceback.attribution;

/**
 * Probes whether the attribution SDKs are linked into the app under their own names; if so the
 * library reaches them directly (AttributionManager.LinkedSdkClasses), else by name.
 */
final class Prode {
    private Prode() {
    }

    static boolean isSdkLinked() {
        try {
            return com.adjust.sdk.Adjust.class != null || com.appsflyer.AppsFlyerLib.class != null;
        } catch (LinkageError e) {
            return false;
        }
    }

    /** Whether the probe found the SDKs linked: what IAgent.isProde reports. */
    static boolean isActive() {
        return isSdkLinked();
    }
}
