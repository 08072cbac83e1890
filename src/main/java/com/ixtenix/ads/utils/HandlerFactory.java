package com.ixtenix.ads.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Handlers for the adapters: each background one on its own started thread.
 */
public class HandlerFactory {

    public static Handler createHandler(Class<?> owner) {
        return createHandler(owner.getSimpleName());
    }

    public static Handler createHandler(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        return new Handler(thread.getLooper());
    }

    public static Handler createUiHandler() {
        return new Handler(Looper.getMainLooper());
    }
}
