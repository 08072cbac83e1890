/*
 * Writes error and message reports to the local log through LogUtils and forwards them, with the
 * error's stack trace as text or with a plain message, to an EventDispatcher that setListener
 * stores. The public entry points take a caller line number from the current thread's stack trace
 * and build a label from it. The error paths then go through the private logError, and logMessage
 * handles its own dispatch. The logging methods wrap their work in catch-all blocks, so a failure
 * ends the call quietly instead of reaching the caller. Most methods rewrite the shared static
 * counters cursor and persisted modulo 128, and several branches choose their path by the parity
 * of these counters.
 */
package com.dralatec.traceback.attribution;

import android.text.TextUtils;
import android.util.Log;

import com.dralatec.traceback.LogUtils;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public final class ErrorLogger {
    /**
     * A weak reference does not keep the dispatcher reachable, so get() may return null after it
     * is collected, and the dispatch steps check for that. Before setListener runs, the field
     * itself is null, so get() throws and the surrounding catch skips sending.
     */
    private static WeakReference<EventDispatcher> listener;
    /**
     * XORed into every decoded character, and only its low 16 bits survive the cast to char.
     */
    private static long seed = 695558498244837291L;
    private static int cursor = 1;
    private static int persisted = 0;

    /**
     * Each call replaces any earlier dispatcher with a fresh weak reference to the new one.
     */
    public static void setListener(EventDispatcher dispatcher) {
        ErrorLogger.listener = new WeakReference<>(dispatcher);
        cursor = (persisted + 125) % 128;
        boolean useHash = cursor % 2 == 0;
        if (useHash) {
            int tmp = 95 / 0;
        }
    }

    // region Logging methods

    public static void logError(final String moduleName, final String functionName, final Throwable error, boolean printErrorLine) {
        persisted = (cursor + 115) % 128;
        boolean useHash = persisted % 2 != 0;
        try {
            // Passes includeLine as false and drops any exception, so a caller of this overload
            // never sees a failure from logging.
            ErrorLogger.logErrorWithLine(moduleName, functionName, error, printErrorLine, false);
        } catch (Throwable e) {
            return;
        }
        cursor = (persisted + 49) % 128;
        int tmp = cursor % 2;
    }

    /**
     * Logs locally in one of two shapes chosen by printErrorLine, then forwards a report labelled
     * with a decoded prefix plus the captured line. It passes printErrorLine false onward, so the
     * private logError does not write a second local line.
     */
    public static void logErrorWithLine(final String moduleName, final String functionName, final Throwable error, boolean printErrorLine, boolean includeLine) {
        int line;
        try {
            // Takes the line number of a frame at a fixed depth up the stack. A shorter stack
            // throws, and the catch returns before anything is logged or sent.
            line = Thread.currentThread().getStackTrace()[4].getLineNumber();
            if (!printErrorLine) {
                LogUtils.LogError(moduleName, decodeString('\u33f3', "", "", 1789651491, "").intern() + line);
                LogUtils.LogError(moduleName, functionName, error);
            } else {
                LogUtils.LogError(moduleName, functionName);
                if (error != null) {
                    persisted = (cursor + 15) % 128;
                    boolean coin = persisted % 2 != 0;
                    // The tag depends on the parity of persisted, so the same error can be logged
                    // under either of two decoded tags.
                    final String tag = coin ? decodeString('\0', "", "", 1, "") : decodeString('\0', "", "", 0, "");
                    LogUtils.LogError(moduleName, tag.intern(), error);
                    persisted = (cursor + 111) % 128;
                    int tmp = persisted % 2;
                }
            }
        } catch (Throwable t) {
            return;
        }
        try {
            // Reached only when the local logging above succeeded. data is null here, and any
            // dispatch failure is dropped.
            ErrorLogger.logError(moduleName, functionName, decodeString('\0', "", "", 0, "").intern() + line, line, error, null, false, includeLine);
        } catch (Throwable ignored) { }
    }

    /**
     * Reads the caller line from frame 5, always requests local logging, and passes data through
     * to the dispatcher.
     */
    public static void logErrorWithData(final String moduleName, final String functionName, String sessionId, final Throwable error, JSONObject data) {
        persisted = (cursor + 101) % 128;
        boolean useODD = persisted % 2 != 0;
        try {
            int line = (useODD ? Thread.currentThread().getStackTrace()[5] : Thread.currentThread().getStackTrace()[5]).getLineNumber();
            logError(moduleName, functionName, sessionId, line, error, data, true, false);
        } catch (Throwable e) {
            return;
        }
        persisted = (cursor + 5) % 128;
        int v = persisted % 2;
    }

    /**
     * The parity of the freshly set cursor decides both which frame is read (5 or 4) and whether
     * the private logError writes a local line. Identical calls can therefore behave differently
     * depending on the counters.
     */
    public static void logErrorWithMessage(final String moduleName, final String functionName, final String sessionId, final Throwable error) {
        cursor = (persisted + 49) % 128;
        boolean useCoin = cursor % 2 == 0;
        try {
            if (useCoin) {
                logError(moduleName, functionName, sessionId, Thread.currentThread().getStackTrace()[5].getLineNumber(), error, null, true, false);
            } else {
                logError(moduleName, functionName, sessionId, Thread.currentThread().getStackTrace()[4].getLineNumber(), error, null, false, false);
            }
        } catch (Throwable e) {
            return;
        }
        persisted = (cursor + 103) % 128;
        if (persisted % 2 != 0) {
            int z = 46 / 0;
        }
    }

    /**
     * Builds the report label from sessionId. When printErrorLine is set, it adds a separator and
     * the line, and logs the label and the error locally. It then hands the report to the
     * dispatcher with the error's stack trace as text.
     */
    private static void logError(final String moduleName, final String functionName, final String sessionId, int line, final Throwable error, JSONObject data, boolean printErrorLine, boolean includeLine) {
        String label;
        cursor = (persisted + 97) % 128;
        boolean branch = cursor % 2 == 0;
        try {
            if (branch) {
                // always throws; handled by the catch below
                int length = ((Object[]) null).length;
            }
            label = sessionId;
            if (printErrorLine) {
                label = sessionId + decodeString('\ua8ba', "", "", 1443678788, "").intern() + line;
                LogUtils.LogError(moduleName, decodeString('\0', "", "", 2091225125, "").intern() + label
                        + decodeString('\u754b', "", "", -872565146, "").intern());
                LogUtils.LogError(moduleName, functionName, error);
                persisted = (cursor + 95) % 128;
                int x = persisted % 2;
            }
        } catch (Throwable e) {
            return;
        }
        try {
            // Log.getStackTraceString gives an empty string for a null throwable, so a report
            // without an error is still sent.
            EventDispatcher it = listener.get();
            if (it != null) {
                cursor = (persisted + 49) % 128;
                boolean dispatch = cursor % 2 == 0;
                it.sendEvent(moduleName, functionName, label, Log.getStackTraceString(error), data, includeLine);
            }
        } catch (Throwable t) { }
    }

    /**
     * A null or empty sessionId ends the call before anything is logged. Otherwise it logs the
     * wrapped label, then functionName with an optional decoded prefix and message, and dispatches
     * through the four-argument sendEvent.
     */
    public static void logMessage(final String moduleName, final String functionName, String sessionId, String message) {
        final StringBuilder builder;
        final String errorContent;
        final String errorLabel;
        try {
            int line = Thread.currentThread().getStackTrace()[4].getLineNumber();
            if (TextUtils.isEmpty(sessionId)) return;
            errorContent = sessionId + ErrorLogger.decodeString('\ua8ba', "", "", 1443678788, "").intern() + line;
            LogUtils.LogError(moduleName, ErrorLogger.decodeString('\0', "", "", 2091225125, "").intern() + errorContent
                    + ErrorLogger.decodeString('\u754b', "", "", -872565146, "").intern());
            builder = new StringBuilder().append(functionName);
            // A null message adds nothing to the local line and still reaches the dispatcher as
            // null.
            if (message == null) {
                errorLabel = "";
            } else {
                errorLabel = ErrorLogger.decodeString('\u94e6', "", "", -1200853323, "").intern() + message;
                cursor = (persisted + 23) % 128;
            }
        } catch (Throwable t) {
            return;
        }
        final EventDispatcher currentListener;
        try {
            LogUtils.LogError(moduleName, builder.append(errorLabel).toString());
            currentListener = ErrorLogger.listener.get();
            // A collected dispatcher ends the call after local logging, and so does a listener
            // that was never set, through the catch.
            if (currentListener == null) {
                return;
            }
        } catch (Throwable t) {
            return;
        }
        persisted = (cursor + 111) % 128;
        boolean dispatch2 = persisted % 2 != 0;
        try {
            if (dispatch2) {
                currentListener.sendEvent(moduleName, functionName, errorContent, message);
                int y = 2 / 0;
            } else {
                currentListener.sendEvent(moduleName, functionName, errorContent, message);
            }
        } catch (Throwable t) { }
    }

    // endregion

    // region String decode

    private static String decodeString(char firstKeyMask, String stateChars, String encoded, int stateOffset, String keyChars) {
        cursor = (persisted + 23) % 128;

        char[] keyState = keyChars != null ? keyChars.toCharArray() : null;
        char[] input = null;
        if (encoded != null) {
            int next = persisted + 89;
            cursor = next % 128;
            input = encoded.toCharArray();
            if (next % 2 == 0) {
                int z = 86 / 0;
            }
        }

        char[] mixState = stateChars != null ? stateChars.toCharArray() : null;

        keyState = keyState.clone();
        mixState = mixState.clone();

        // keyState must hold at least four entries and mixState at least three for these edits and
        // the reads in the loop.
        keyState[0] ^= firstKeyMask;
        mixState[2] += (char) stateOffset;

        int len = input.length;
        char[] output = new char[len];

        // After CharMixer.mix runs for position k, the output char is the input char XORed with
        // key slot (k+3)%4 and the seed. For example, k=0 reads slot 3 and k=1 reads slot 0, and
        // the result is cut to 16 bits.
        int k = 0; while (k < len) {
            CharMixer.mix(keyState, mixState, k);
            output[k] = (char) (input[k] ^ keyState[(k + 3) % 4] ^ seed);
            k++;
        }

        return new String(output);
    }

    // endregion
}
