/*
 * Wraps a single listener call in a SafeRunnable so FetchTask can post the fetched key and value
 * to the main thread; both are passed through unchanged.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.OnValueReceivedListener;
import com.dralatec.traceback.SafeRunnable;

import java.io.UnsupportedEncodingException;

/**
 * Delivers fetched value to client
 */
final class ValueDeliveryTask extends SafeRunnable {
    private String value;
    private String valueKey;
    private OnValueReceivedListener listener;
    private FetchTask parent;

    ValueDeliveryTask(FetchTask parent, OnValueReceivedListener listener, String valueKey, String value) {
        this.parent = parent;
        this.listener = listener;
        this.valueKey = valueKey;
        this.value = value;
    }

    @Override
    public final void safeRun() throws UnsupportedEncodingException {
        // valueKey is the derived cache key, not the raw request path.
        listener.onValueReceived(valueKey, value);
    }
}
