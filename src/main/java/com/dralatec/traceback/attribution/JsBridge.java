/*
 * Runs JavaScript in a WebView that is never drawn and delivers each script's result back to Java
 * through callbacks. callJavascript builds the script with StringFormatter, stores its callback
 * under a fresh UUID and loads the wrapped script. The page answers through the registered
 * interface's returnResultToJava, which runs on the main thread, removes the callback under that
 * id and calls onResult or onError. The callbacks map and the WebView are only read and written
 * inside runOnMainThread runnables or the runnable posted by the constructor. destroy tears the
 * WebView down, and no callJavascript may follow it.
 */
package com.dralatec.traceback.attribution;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.UUID;

public final class JsBridge {
    /**
     * Multiplied by the character index inside decodeString, so the first character of every slice
     * gets no contribution from it.
     */
    private static long decodeKey = -1852218773714566136L;
    private static char[] encodedChars = {};
    /**
     * XORed into every character produced by decodeConsoleString.
     */
    private static char consoleKey = '\u9d96';
    /**
     * Subtracted from every character in decodeRotatedString after delta is added.
     */
    private static int rotationBase = 191;
    private static char[] resultTable = {};
    private static int resultBase = 168;
    /**
     * These two flags pick the branch in decodeResultString; with decodeFromBytes true the byte
     * branch returns first.
     */
    private static boolean decodeFromBytes = true;
    private static boolean decodeFromChars = true;

    /**
     * Stays null until the constructor's posted runnable runs, and stays null for good if WebView
     * construction threw.
     */
    WebView webView;
    /**
     * Pending callbacks keyed by the UUID sent with each script; a plain HashMap is enough because
     * put and remove both run on the main thread.
     */
    HashMap<String, JsCallback> callbacks = new HashMap<String, JsCallback>();
    /**
     * Set only when the WebView constructor throws; callJavascript appends it to the error it
     * reports while webView is null.
     */
    String errorMessage;
    private Handler mainHandler;

    /**
     * The WebView is created in a posted runnable, so a callJavascript made right after
     * construction on the main thread runs inline before that runnable and reports an error with a
     * null message.
     */
    public JsBridge(final Context context) {
        synchronized (this) {
            mainHandler = new Handler(Looper.getMainLooper());
            // The WebView has to be created on the main thread
            mainHandler.post(new SafeRunnable() {
                @Override
                public void safeRun() {
                    webView = createWebView(context);
                }
            });
        }
    }

    /**
     * Returns null after recording errorMessage if the WebView cannot be built; otherwise the view
     * is configured, given its console logger and result interface, and loaded before being
     * returned.
     */
    private WebView createWebView(Context context) {
        WebView webView;
        try {
            webView = new WebView(context);
        } catch (Exception e) {
            errorMessage =
                    e.getClass().getName()
                            +
                    decodeString(0, 2, (char) 0)
                               +
                    e.getLocalizedMessage();
            return null;
        }
        // The view is only used to execute script and is never drawn.
        webView.setWillNotDraw(true);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName(decodeString(2, 5, (char) 0));
        webView.setWebChromeClient(new WebChromeClient() {
            // Formats level, message, line and source into one debug log line; both console
            // overloads feed it.
            private void logConsole(String level, String sourceId, int line, String message) {
                LogUtils.LogDebug(decodeConsoleString('\ue7d9', "\0\0\0\0", "", 0, ""),
                        new StringBuilder()
                                .append(level)
                                .append(message)
                                .append(decodeConsoleString('\ue8a9', "\0\0\0\0", "", 186628515, ""))
                                .append(line)
                                .append(decodeConsoleString('\uf487', "\0\0\0\0", "", -1660910419, ""))
                                .append(sourceId)
                                .toString());
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // The level text passed on is the message level followed by a constant separator.
                logConsole(
                        new StringBuilder()
                                .append(consoleMessage.messageLevel())
                                .append(decodeConsoleString('\u7111', "\0\0\0\0", "", -1326418534, ""))
                                .toString(),
                        consoleMessage.sourceId(),
                        consoleMessage.lineNumber(),
                        consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                // This overload has no level, so an empty level is logged.
                logConsole("", sourceID, lineNumber, message);
                super.onConsoleMessage(message, lineNumber, sourceID);
            }
        });
        // The name this object is registered under is the same constant that callJavascript passes
        // into its wrapper and that destroy removes.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            @SuppressWarnings("unused")
            public void returnResultToJava(final String instanceKey, final String result) {
                // JavaScript interface methods are called off the main thread, so the work moves
                // there to touch the callbacks map safely.
                runOnMainThread(new SafeRunnable() {
                    @Override
                    public final void safeRun()
                            throws UnsupportedEncodingException {
                        // Removing the entry makes each id fire at most once; an unknown or
                        // repeated id finds nothing and is ignored.
                        JsCallback callback = callbacks.remove(instanceKey);
                        if (callback != null) {
                            if (result != null) {
                                // Results carrying the error prefix are reported as errors
                                if (result.startsWith(decodeResultString(null, "", null, 127))) {
                                    // The error text is the result with the prefix cut off; a null
                                    // result skips this check and goes to onResult as null.
                                    callback.onError(
                                            result.substring(
                                                    decodeResultString(null, "", null, 127).length()));
                                    return;
                                }
                            }
                            callback.onResult(result);
                        }
                    }
                });
            }
        },
                decodeString(7, 13, (char) 0));
        // destroy loads this same constant before tearing the view down.
        webView.loadUrl(
                decodeString(20, 11, '\u1022'));

        return webView;
    }

    /**
     * Posts when called off the main thread and runs inline on it; if the handler were null the
     * runnable would be dropped without running.
     */
    final void runOnMainThread(Runnable runnable) {
        Handler handler = getMainHandler();
        if (handler != null) {
            if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
                handler.post(runnable);
            } else {
                runnable.run();
            }
        }
    }

    /**
     * Results arrive asynchronously on the main thread through the callback; an empty script
     * leaves the callback uncalled and unregistered.
     */
    final void callJavascript(final JsCallback callback, String methodName,
                              Object... arguments) {
        final String script = StringFormatter.format(methodName, arguments);
        runOnMainThread(new SafeRunnable() {
            @Override
            public final void safeRun() {
                if (!TextUtils.isEmpty(script)) {
                    String instanceID = UUID.randomUUID().toString();
                    // Registered before the script loads so a reply cannot arrive ahead of its
                    // entry.
                    callbacks.put(instanceID, callback);
                    if (webView != null) {
                        // Four replacements applied in this order escape the script before it is
                        // embedded in the wrapper text.
                        String escapedScript =
                                        script.replace(
                                        decodeString(31, 1, '\u9a2d'),
                                        decodeString(32, 2, '\u9f09'))
                                .replace(
                                        decodeString(34, 1, '\ud16e'),
                                        decodeString(35, 2, (char) 0))
                                .replace(
                                        decodeString(37, 2, (char) 0),
                                        decodeString(39, 3, (char) 0))
                                .replace(
                                        decodeString(42, 1, '\u5506'),
                                        decodeString(43, 3, (char) 0));
                        // The interface name and the id each appear twice among the arguments,
                        // tying the injected code to the interface registered in createWebView and
                        // to this callbacks entry.
                        String execJs = String.format(
                                decodeString(46, 126, (char) 0),
                                decodeString(7, 13, (char) 0),
                                instanceID, escapedScript,
                                decodeString(172, 22, '\u79f1'),
                                decodeString(7, 13, (char) 0),
                                instanceID,
                                decodeString(172, 22, '\u79f1'));
                        webView.loadUrl(
                                decodeRotatedString(11,
                                        true,
                                        "", 10, 294)
                                                 +
                                        execJs);
                    } else {
                        // The message is a constant prefix followed by errorMessage, which is null
                        // when no construction failure was recorded.
                        callback.onError(
                                decodeRotatedString(28, false, "", 14, 279) +
                                        errorMessage);
                    }
                }
            }
        });
    }

    private synchronized Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Calls WebView methods directly, so it has to be called on the main thread; callbacks still
     * waiting in the map are not notified.
     */
    public final void destroy() {
        if (webView != null) {
            webView.removeJavascriptInterface(decodeString(7, 13, (char) 0));
            webView.loadUrl(decodeString(20, 11, '\u1022'));
            webView.stopLoading();
            // freeMemory is only called below API level 19.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                webView.freeMemory();
            }
            webView.clearHistory();
            webView.removeAllViews();
            webView.destroyDrawingCache();
            webView.destroy();
            webView = null;
        }
    }

    // Decodes an obfuscated string constant from encodedChars
    private static String decodeString(int pIdx, int len, char k) {
        // Character i of the slice starting at pIdx is (decodeKey * i) XOR encodedChars[pIdx + i]
        // XOR k, truncated to 16 bits, so at i = 0 it is just the table character XOR k.
        char[] strr = new char[len];
        for (int i = 0; i < len; ++i) {
            strr[i] = (char) ((decodeKey * i) ^ encodedChars[i + pIdx] ^ k);
        }
        return new String(strr);
    }

    // Decodes an obfuscated string constant using a key stream advanced by KeyMixer
    private static String decodeConsoleString(char keyChar, String state, String data, int seed, String key) {
        char[] keyChars = key != null ? key.toCharArray() : null;
        char[] dataChars = data != null ? data.toCharArray() : null;
        char[] stateChars = state != null ? state.toCharArray() : null;
        // Working copies keep the caller's key and state arrays untouched while KeyMixer changes
        // them.
        char[] mixedKey = keyChars.clone();
        char[] mixedState = stateChars.clone();
        mixedKey[0] = (char) (keyChar ^ mixedKey[0]);
        // The seed is truncated to a char before being added to the third state character.
        mixedState[2] += (char) seed;
        int length = dataChars.length;
        char[] decoded = new char[length];
        for (int i = 0; i < length; i++) {
            KeyMixer.mix(mixedKey, mixedState, i);
            // KeyMixer advances the key for each index, and the character at (i + 3) % 4 is used,
            // so index 0 reads key slot 3 and index 1 reads slot 0.
            decoded[i] = (char) ((dataChars[i] ^ mixedKey[(i + 3) % 4]) ^ consoleKey);
        }
        return new String(decoded);
    }

    // Decodes an obfuscated string constant by shifting, rotating and optionally reversing its chars
    private static String decodeRotatedString(int length, boolean reverse, String data, int rotation, int delta) {
        char[] chars = data != null ? data.toCharArray() : null;
        char[] shifted = new char[length];
        for (int i = 0; i < length; i++) {
            // Each character moves by delta minus rotationBase; at the first call site in
            // callJavascript that is 294 − 191 = 103.
            shifted[i] = (char) (chars[i] + delta);
            shifted[i] -= rotationBase;
        }
        if (rotation > 0) {
            char[] copy = new char[length];
            System.arraycopy(shifted, 0, copy, 0, length);
            // A left rotation: with length 5 and rotation 2, [a b c d e] becomes [c d e a b].
            int split = length - rotation;
            System.arraycopy(copy, 0, shifted, split, rotation);
            System.arraycopy(copy, rotation, shifted, 0, split);
        }
        char[] decoded;
        if (!reverse) {
            decoded = shifted;
        } else {
            // When reversing, output i takes shifted[length − 1 − i].
            decoded = new char[length];
            for (int i = 0; i < length; i++) {
                decoded[i] = shifted[length - i - 1];
            }
        }
        return new String(decoded);
    }

    // Decodes an obfuscated string constant by looking its codes up in resultTable in reverse order
    private static String decodeResultString(int[] codes, String bytes, String chars, int offset)
            throws UnsupportedEncodingException {
        char[] charCodes = chars != null ? chars.toCharArray() : null;
        // ISO-8859-1 turns each char up to 255 into one byte, and Java bytes are signed, so chars
        // above 127 become negative.
        byte[] byteCodes = bytes != null ? bytes.getBytes("ISO-8859-1") : null;
        char[] table = resultTable;
        int base = resultBase;
        if (decodeFromBytes) {
            int length = byteCodes.length;
            char[] decoded = new char[length];
            for (int i = 0; i < length; i++) {
                // Characters are read from the end backwards; offset 127 maps byte 0 to index 127
                // and byte −1 (char 255) to index 126 before resultBase is subtracted.
                decoded[i] = (char) (table[byteCodes[length - 1 - i] + offset] - base);
            }
            return new String(decoded);
        }
        // The two later branches subtract offset from the int or char codes instead of adding it.
        if (!decodeFromChars) {
            int length = codes.length;
            char[] decoded = new char[length];
            for (int i = 0; i < length; i++) {
                decoded[i] = (char) (table[codes[length - 1 - i] - offset] - base);
            }
            return new String(decoded);
        }
        int length = charCodes.length;
        char[] decoded = new char[length];
        for (int i = 0; i < length; i++) {
            decoded[i] = (char) (table[charCodes[length - 1 - i] - offset] - base);
        }
        return new String(decoded);
    }

    static final class StringFormatter {
        /**
         * Same scheme as decodeString, using this class's own key and table.
         */
        private static String decodeFormatString(int pIdx, int len, char k) {
            char[] strr = new char[len];

            for (int i = 0; i < len; ++i) {
                strr[i] = (char) ((formatKey * i) ^ formatChars[i + pIdx] ^ k);
            }
            return new String(strr);
        }
        private static final long formatKey = 433797626349011056L;
        private static final char[] formatChars = {};
        public static String format(String format, Object... arguments) {
            // Non-null arguments are joined with a separator added whenever something is already
            // built, so (1, null, 2) yields two separators between 1 and 2 while (null, 2) yields
            // just 2.
            StringBuilder builder = new StringBuilder();
            for (Object arg : arguments) {
                if (builder.length() > 0) {
                    builder.append(decodeFormatString(0, 2, (char) 0));
                }

                if (arg != null) {
                    builder.append(formatArgument(arg));
                }
            }

            // The method name and the joined argument list are combined through one constant
            // template.
            return String.format(decodeFormatString(2, 6, '\u6b85'), format, builder);
        }

        private static String formatArgument(Object argument) {
            String result = "";
            // A non-string survives only if its toString parses as a double: Integer 5 gives "5",
            // Boolean true gives an empty string, and "NaN" or "Infinity" pass through.
            if (!(argument instanceof String)) {
                try {
                    Double.parseDouble(argument.toString());
                    result = argument.toString();
                } catch (NumberFormatException e) {
                    // non-numeric values become an empty argument
                }
            } else {
                // Four replacements applied in this order escape the string before it is wrapped.
                String jsEscaped = ((String) argument)
                        .replace(decodeFormatString(8, 1, (char) 0),
                                decodeFormatString(9, 2, (char) 0))
                        .replace(decodeFormatString(11, 1, '\u68b1'),
                                decodeFormatString(12, 2, '\u5bc4'))
                        .replace(decodeFormatString(14, 1, (char) 0),
                                decodeFormatString(15, 2, '\u6c95'))
                        .replace(decodeFormatString(17, 1, (char) 0),
                                decodeFormatString(18, 2, (char) 0));

                // The escaped text is placed into a four-character template.
                result = String.format(decodeFormatString(20, 4, '\u0697'), jsEscaped);
            }

            return result;
        }

    }
}
