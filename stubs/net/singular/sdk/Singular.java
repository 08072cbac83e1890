// Stand-in for the Singular attribution SDK (outside SDK, not rebuilt): its entry class; the library reads its initialised flag by reflection.
package net.singular.sdk;

public final class Singular {
    private static boolean initialized;

    public static void getAttributionData(AttributionDataHandler handler) {
    }
}
