package com.dralatec.traceback;

/**
 * Receives a value fetched by key.
 */
public interface OnValueReceivedListener {
    void onValueReceived(String key, String value);
}
