package com.dralatec.traceback.attribution;

/**
 * The sender thread: every upload interval, while the app is in the foreground, it flushes the
 * offline queue if a batch is due. It ends when interrupted or when the tracker stops.
 */
final class SenderLoop implements Runnable {
    private final EventTracker tracker;

    SenderLoop(EventTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public final void run() {
        try {
            while (!Thread.currentThread().isInterrupted() && !tracker.isStopped()) {
                RemoteConfig config = EventTracker.getAdSettings(tracker);
                Thread.sleep(config != null ? config.getUploadInterval() * 1000L : 30000L);
                if (!EventTracker.isBelowBatchSize(tracker)) {
                    EventTracker.triggerFlush(tracker);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            synchronized (tracker) {
                EventTracker.clearPendingSendThread(tracker);
            }
        }
    }
}
