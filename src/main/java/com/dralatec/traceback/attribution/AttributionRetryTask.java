/*
 * Repeats the attribution request while the fetcher has Singular enabled and no result has
 * arrived. retryCount is raised before each request, and a RuntimeException reposts this task
 * after 5000 ms until retryCount reaches 20, so this task makes at most 20 requests.
 */
package com.dralatec.traceback.attribution;

import android.os.Handler;

import com.dralatec.traceback.SafeRunnable;

final class AttributionRetryTask extends SafeRunnable {

    private AttributionFetcher fetcher;
    private EventTracker listener;

    AttributionRetryTask(AttributionFetcher fetcher, EventTracker tracker) {
        this.fetcher = fetcher;
        this.listener = tracker;
    }

    @Override
    public final void safeRun() {
        if (!this.fetcher.singularEnabled) {
            return;
        }
        if (!this.fetcher.attributionReceived) {
            try {
                this.fetcher.retryCount = this.fetcher.retryCount + 1;
                this.fetcher.requestAttribution(this.listener);
                return;
            } catch (Exception e) {
                if ((e instanceof RuntimeException) && this.fetcher.retryCount < 20) {
                    // A Handler built without a Looper binds to the current thread's looper.
                    new Handler().postDelayed(this, 5000);
                }
                return;
            }
        }
    }
}
