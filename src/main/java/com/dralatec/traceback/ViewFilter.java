package com.dralatec.traceback;

import org.json.JSONObject;

/**
 * Decides which views of a view tree are reported.
 */
public interface ViewFilter {
    boolean accept(JSONObject view);
}
