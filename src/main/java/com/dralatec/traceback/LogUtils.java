package com.dralatec.traceback;

import android.util.Log;

/**
 * Log output of the library. Debug and info lines are written only while debug logging is on;
 * the "Ext" variants are meant for the host developer and are always written.
 */
public final class LogUtils {
    /** Debug logging on or off; also read into the key-value store's own debug flag. */
    public static boolean logDebug = false;

    private LogUtils() {
    }

    public static void LogDebug(String tag, String message, Object... args) {
        if (logDebug) {
            Log.d(tag, args.length == 0 ? message : message + " " + java.util.Arrays.toString(args));
        }
    }

    public static void LogWarning(String tag, String message) {
        Log.w(tag, message);
    }

    public static void LogError(String tag, String message) {
        Log.e(tag, message);
    }

    public static void LogError(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }

    public static void ExtLogError(String tag, String message) {
        Log.e(tag, message);
    }

    public static void ExtLogInfo(String tag, String message) {
        Log.i(tag, message);
    }
}
