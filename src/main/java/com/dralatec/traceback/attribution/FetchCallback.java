/*
 * Receives the remote config result for a ValueLoader. It starts a FetchTask for one key and URL
 * only when the config is enabled and the loader's due flag is set. The due check against the
 * cache runs once per loader, guarded by the loader's refreshed flag.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.OnValueReceivedListener;

/**
 * Responds to config API callbacks
 */
final class FetchCallback implements ResultCallback {
    final ValueLoader loader;
    private OnValueReceivedListener listener;
    private String url;
    private String key;

    FetchCallback(ValueLoader loader, String key, String url, OnValueReceivedListener listener) {
        this.loader = loader;
        this.key = key;
        this.url = url;
        this.listener = listener;
    }

    @Override
    public final void onComplete(RemoteConfig config) {
        // The lock is this callback instance, so two FetchCallback objects for the same loader do
        // not exclude each other.
        synchronized (this) {
            // evaluated only on the first callback
            if (!this.loader.refreshed) {
                this.loader.hasCachedValue = this.loader.cache.isDue(this.key, config.getMaxEvents());
                this.loader.refreshed = true;
            }
        }

        // if enabled, start background data fetch
        if (config.isEnabled() && this.loader.hasCachedValue) {
            TraceUtils.executeTask(new FetchTask(this), url, key, listener);
        }
    }

}
