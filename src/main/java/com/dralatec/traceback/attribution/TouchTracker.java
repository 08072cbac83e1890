package com.dralatec.traceback.attribution;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the touches (attribution events) the tracker queued since the last processing, and the
 * last touch session they make, as JSON.
 */
final class TouchTracker {
    private final List<Object> items = new ArrayList<>();
    private JSONObject session = new JSONObject();

    TouchTracker(HttpClient network) {
    }

    /** The queued touches; callers add to it. */
    final synchronized List<Object> getItems() {
        return items;
    }

    /** Makes the queued touches the current session and empties the queue. */
    final synchronized void process() {
        if (items.isEmpty()) {
            return;
        }
        JSONObject next = new JSONObject();
        try {
            next.put("touches", new JSONArray(items));
        } catch (JSONException e) {
            return;
        }
        session = next;
        items.clear();
    }

    /** A copy of the last touch data. */
    final synchronized JSONObject getSessionData() {
        try {
            return new JSONObject(session.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    final synchronized JSONObject toJson() {
        return getSessionData();
    }
}
