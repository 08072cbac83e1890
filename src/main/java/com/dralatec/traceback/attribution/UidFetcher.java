package com.dralatec.traceback.attribution;

import android.content.Context;

import com.dralatec.traceback.UidReadyCallback;

/**
 * Finds a user id when the host gave none (the device id: advertising id, else Android id) and
 * hands it to the callback.
 */
final class UidFetcher implements Runnable {
    private final Context context;
    private final UidReadyCallback callback;

    UidFetcher(EventTracker tracker, Context context, UidReadyCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void run() {
        callback.onUidReady(DeviceInfo.getDeviceId(context));
    }
}
