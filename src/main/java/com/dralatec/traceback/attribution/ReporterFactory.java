/*
 * Picks the AttributionManager variant: LinkedSdkClasses when Prode.isSdkLinked() returns true,
 * otherwise NamedSdkClasses.
 */
package com.dralatec.traceback.attribution;

public final class ReporterFactory {

    public static AttributionManager createReporter() {
        if (Prode.isSdkLinked()) {
            return new AttributionManager.LinkedSdkClasses();
        }
        return new AttributionManager.NamedSdkClasses();
    }
}
