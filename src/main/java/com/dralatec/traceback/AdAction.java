package com.dralatec.traceback;

import org.json.JSONObject;

/**
 * One ad action sent by the server.
 */
public interface AdAction {
    JSONObject getAction();
}
