package com.dralatec.traceback.attribution;

/**
 * The tracker's view of the app session, kept by ActivityTracker2: a session is active while an
 * activity of the app is started. Coming back to the foreground restarts the tracker's threads.
 */
final class SessionManager implements Updatable {
    private final ActivityTracker2 activities;
    private final EventTracker tracker;

    SessionManager(ActivityTracker2 activities, EventTracker tracker) {
        this.activities = activities;
        this.tracker = tracker;
        activities.addListener(this);
    }

    final boolean hasActiveSession() {
        return activities.isInForeground();
    }

    final void unregister() {
        activities.unregister();
    }

    @Override
    public final void refresh() {
        EventTracker.onForeground(tracker);
    }
}
