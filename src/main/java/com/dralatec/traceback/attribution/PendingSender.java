package com.dralatec.traceback.attribution;

/**
 * Uploads the batch of events taken from the offline queue, takes an uploaded batch out of the
 * queue, then lets the next batch be taken.
 */
final class PendingSender implements Runnable {
    private final EventTracker tracker;

    PendingSender(EventTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public final void run() {
        try {
            if (EventTracker.uploadPending(tracker)) {
                for (Object record : EventTracker.getPendingEvents(tracker)) {
                    EventTracker.getOfflineQueue(tracker).remove((SessionRecord) record);
                }
            }
        } finally {
            synchronized (tracker) {
                EventTracker.clearPendingEvents(tracker);
            }
        }
    }
}
