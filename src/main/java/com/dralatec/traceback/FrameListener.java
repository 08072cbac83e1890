package com.dralatec.traceback;

import org.json.JSONObject;

/**
 * Receives frame (layout) data sent on to the connectors.
 */
public interface FrameListener {
    void onFrame(JSONObject frame);
}
