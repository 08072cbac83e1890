package com.dralatec.traceback;

import org.json.JSONObject;

/**
 * Adds data to an event before it is dispatched.
 */
public interface EventExpander {
    JSONObject getDataToExpand(JSONObject event);
}
