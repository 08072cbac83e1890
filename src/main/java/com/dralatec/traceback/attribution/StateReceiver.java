package com.dralatec.traceback.attribution;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the session broadcast EventTracker registers it for: the app went to the background,
 * so pending events are sent.
 */
final class StateReceiver extends BroadcastReceiver {
    private final EventTracker tracker;

    StateReceiver(EventTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        EventTracker.onBackground(tracker);
    }
}
