package com.dralatec.traceback.attribution;

import org.json.JSONObject;

/**
 * Builds the record of one event and queues it for the worker thread, starting the worker if
 * it is not running.
 */
final class EventTask implements Runnable {
    private final EventTracker tracker;
    private final String name;
    private final JSONObject prepared;
    private final JSONObject data;
    private final JSONObject params;

    EventTask(EventTracker tracker, String name, JSONObject prepared, JSONObject data, JSONObject params) {
        this.tracker = tracker;
        this.name = name;
        this.prepared = prepared;
        this.data = data;
        this.params = params;
    }

    @Override
    public final void run() {
        SessionRecord record = EventTracker.createEvent(tracker, name, prepared, params, data);
        if (record != null) {
            EventTracker.getEventQueue(tracker).add(record);
            EventTracker.launchWorker(tracker);
        }
    }
}
