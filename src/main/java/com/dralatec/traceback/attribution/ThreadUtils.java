/*
 * Tells whether the calling thread is not the main thread; threads without a Looper count as
 * background.
 */
package com.dralatec.traceback.attribution;

import android.os.Looper;

final class ThreadUtils {
    private ThreadUtils() {
    }

    /** True off the main thread. */
    static boolean isBackgroundThread() {
        return Looper.myLooper() != Looper.getMainLooper();
    }
}
