/*
 * Waits for the local event that FetchTask registers when the device is offline. When the event
 * fires, it unregisters its own broadcast receiver to stop further deliveries. It then queues a
 * fresh FetchCallback with the same key, URL and listener on the loader's RemoteConfig.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.OnValueReceivedListener;

import org.json.JSONObject;

/**
 * Retries the fetch once the local event fires
 */
final class RetryFetchEvent extends LocalEvent {
    private String key;
    private String url;
    private OnValueReceivedListener listener;
    private FetchTask parent;

    RetryFetchEvent(FetchTask parent, String key, String url, OnValueReceivedListener listener) {
        this.parent = parent;
        this.key = key;
        this.url = url;
        this.listener = listener;
    }

    @Override
    public final void onEvent(JSONObject extra, Object... args) {
        BroadcastRouter.getInstance(this.parent.callback.loader.appContext)
                .unregister(this.getBroadcastReceiver());
        // The new callback goes through onComplete again, so the fetch restarts only if the config
        // is enabled and the loader's due flag is set.
        this.parent.callback.loader.requestQueue
                .addListener(new FetchCallback(this.parent.callback.loader, this.key, this.url, this.listener));
    }
}
