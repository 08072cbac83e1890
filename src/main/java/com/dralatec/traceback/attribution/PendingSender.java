package com.dralatec.traceback.attribution;

/**
 * Uploads the batch of events taken from the offline queue, then lets the next batch be taken.
 */
final class PendingSender implements Runnable {
    private final EventTracker tracker;

    PendingSender(EventTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public final void run() {
        try {
            EventTracker.uploadPending(tracker);
        } finally {
            synchronized (tracker) {
                EventTracker.clearPendingEvents(tracker);
            }
        }
    }
}
