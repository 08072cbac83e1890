/*
 * Waits for a WebView to appear under one target view and hands it to the tracker. On every layout
 * change of the target it asks the tracker's findWebView for a WebView; once one is found it
 * unregisters itself and passes it to attachWebView. Throwables from either step are sent to
 * ErrorLogger and not propagated, so a failed or empty lookup leaves the listener registered for
 * the next layout pass.
 */
package com.dralatec.traceback.attribution;

import android.view.View;
import android.webkit.WebView;

/**
 * Watches view layout changes to attach WebView when it becomes available.
 */
final class LayoutChangeWatcher implements View.OnLayoutChangeListener {
    private WebViewTracker owner;
    private View target;
    private static char[] charTable = {};
    private static boolean useForward = true;
    private static boolean useTable = true;
    private static int tableOffset = 210;

    LayoutChangeWatcher(WebViewTracker owner, View target) {
        this.owner = owner;
        this.target = target;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom,
                                     int oldLeft, int oldTop, int oldRight, int oldBottom) {
        WebView wv;
        try {
            wv = owner.findWebView(target);
            // No WebView yet, so the listener stays registered and the next layout change of the
            // target retries the lookup.
            if (wv == null) return;
        } catch (Throwable t) {
            ErrorLogger.logError(decryptChars(null, "", null, 127).intern(), decryptChars(null, "", null, 127).intern(), t, false);
            return;
        }
        try {
            // The listener is removed before attaching, so if attachWebView throws, the error is
            // logged once rather than retried on every later layout.
            target.removeOnLayoutChangeListener(this);
            owner.attachWebView(wv);
        } catch (Throwable t) {
            ErrorLogger.logError(decryptChars(null, "", null, 127).intern(), decryptChars(null, "", null, 127).intern(), t, false);
        }
    }

    /**
     * Walks one source from its last element to its first: the bytes of text, the chars of table,
     * or indices, chosen by the static flags in that order. Each element is shifted by delta,
     * looked up in charTable, and reduced by tableOffset. Any throwable is rethrown unchecked
     * through rethrow.
     */
    private static String decryptChars(int[] indices, String text, String table, int delta) {
        try {
            char[] chars = table != null ? table.toCharArray() : null;
            byte[] bytes = text != null ? text.getBytes("") : null;
            char[] charTab = charTable;
            int offset = tableOffset;
            if (useForward) {
                int length = bytes.length;
                char[] result = new char[length];
                for (int i = 0; i < length; i++) {
                    result[i] = (char) (charTab[bytes[length - 1 - i] + delta] - offset);
                }
                return new String(result);
            }
            if (useTable) {
                int length = chars.length;
                char[] result = new char[length];
                for (int i = 0; i < length; i++) {
                    result[i] = (char) (charTab[chars[length - 1 - i] - delta] - offset);
                }
                return new String(result);
            }
            int length = indices.length;
            char[] result = new char[length];
            for (int i = 0; i < length; i++) {
                result[i] = (char) (charTab[indices[length - 1 - i] - delta] - offset);
            }
            return new String(result);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Generic casts are erased at runtime, so the original throwable propagates unchanged; the
        // declared return type only lets callers write "throw rethrow(t)".
        throw (T) thrown;
    }
}
