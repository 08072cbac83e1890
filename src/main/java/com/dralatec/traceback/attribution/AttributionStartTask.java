/*
 * Posted to the main looper by AttributionFetcher.start, it requests attribution at once and then
 * schedules an AttributionRetryTask on the main looper 5000 ms later.
 */
package com.dralatec.traceback.attribution;

import android.os.Handler;
import android.os.Looper;

import com.dralatec.traceback.SafeRunnable;

final class AttributionStartTask extends SafeRunnable {

    private AttributionFetcher fetcher;
    private EventTracker listener;

    AttributionStartTask(AttributionFetcher fetcher, EventTracker tracker) {
        this.fetcher = fetcher;
        this.listener = tracker;
    }

    @Override
    public final void safeRun() {
        this.fetcher.requestAttribution(this.listener);
        // Try again after 5 seconds in case no attribution data has arrived yet
        new Handler(Looper.getMainLooper())
                .postDelayed(new AttributionRetryTask(this.fetcher, this.listener), 5000);
    }
}
