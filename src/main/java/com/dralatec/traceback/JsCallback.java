package com.dralatec.traceback;

/**
 * Receives the outcome of a JavaScript call.
 */
public interface JsCallback {
    void onResult(String result);

    void onError(String reason);
}
