/*
 * Reads the Kochava SDK's attribution string once, on the main thread, flattens its top-level JSON
 * into a string map and hands that to the EventTracker under the source name.
 */
package com.dralatec.traceback.attribution;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.kochava.base.Tracker;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Attribution from the Kochava SDK, when the app has it: its attribution JSON is sent to the
 * tracker as a map once known.
 */
final class AttributionTracker implements AttributionStarter {
    /**
     * Source name for the tracker map and tag for logged parse errors.
     */
    static final String SOURCE = "kochava";

    private AttributionTracker() {
    }

    static AttributionStarter create() {
        return new AttributionTracker();
    }

    @Override
    public final void start(final Context context, final EventTracker tracker) {
        // The read runs later on the main looper, so start returns before any attribution is read.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String attribution = Tracker.getAttribution();
                // Nothing is sent when no attribution is available yet, and nothing here retries.
                if (attribution == null || attribution.isEmpty()) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(attribution);
                    Map<String, String> map = new HashMap<>();
                    for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        // optString turns nested values into text, e.g. an object value becomes
                        // its JSON string, so every map value is a String.
                        map.put(key, json.optString(key));
                    }
                    tracker.sendMapIfChanged(SOURCE, map);
                } catch (JSONException e) {
                    ErrorLogger.logError(SOURCE, "attribution", e, false);
                }
            }
        });
    }
}
