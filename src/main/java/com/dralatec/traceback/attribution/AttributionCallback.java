/*
 * Runnable that forwards a single call to dispatchAttribution with the stored listener. start
 * posts it to the main looper for the first attempt.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.SafeRunnable;

final class AttributionCallback extends SafeRunnable {
    private EventTracker listener;
    private AdjustAttributionFetcher owner;

    AttributionCallback(AdjustAttributionFetcher owner, EventTracker listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public final void safeRun() {
        owner.dispatchAttribution(listener);
    }
}
