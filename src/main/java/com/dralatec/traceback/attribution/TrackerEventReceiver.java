package com.dralatec.traceback.attribution;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the tracker's own flush broadcast and sends the stored events.
 */
final class TrackerEventReceiver extends BroadcastReceiver {
    private final EventTracker tracker;

    TrackerEventReceiver(EventTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        EventTracker.triggerFlush(tracker);
    }
}
