package com.dralatec.traceback.attribution;

import android.content.Context;

/**
 * The attribution part of a tracker: starts the attribution SDK trackers found in the app.
 */
final class TrackerModule {
    private final AttributionManager attribution;

    TrackerModule(Context context, EventTracker tracker) {
        this.attribution = EventTracker.getSettings(tracker);
        this.attribution.startTrackers(context, tracker);
    }

    final AttributionManager getAttribution() {
        return attribution;
    }
}
