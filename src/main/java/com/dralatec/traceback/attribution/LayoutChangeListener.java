/*
 * Forwards each layout change of a watched View to a ConnectorDispatcher.LayoutWatcher, passing
 * only the view. Any Throwable from the watcher is caught and sent to ErrorLogger.logError with
 * the flag false, so the failure does not propagate out of the layout callback. decodeString
 * supplies that call's two text arguments.
 */
package com.dralatec.traceback.attribution;

import android.view.View;

final class LayoutChangeListener implements View.OnLayoutChangeListener {
    /**
     * Watcher that receives every layout change. It is set once in the constructor.
     */
    private com.dralatec.traceback.attribution.ConnectorDispatcher.LayoutWatcher overlay;

    LayoutChangeListener(com.dralatec.traceback.attribution.ConnectorDispatcher.LayoutWatcher layoutWatcher) {
        overlay = layoutWatcher;
    }

    @Override
    public final void onLayoutChange(View source, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int i = sequenceState + 43;
        sequenceIndex = i % 128;
        boolean odd = i % 2 != 0;
        try {
            if (!odd) {
                overlay.handleLayoutChange(source);
                int quotient = 20 / 0;
            } else {
                overlay.handleLayoutChange(source);
            }
        } catch (Throwable ex) {
            ErrorLogger.logError(decodeString("").intern(), decodeString("").intern(), ex, false);
            return;
        }
        int i2 = sequenceIndex + 37;
        sequenceState = i2 % 128;
        if (i2 % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    // Decodes a string: permutes the chars, then XORs each one after the four-char header.
    private static String decodeString(String preserveCase) {
        Object source = preserveCase;
        // A null input is passed to permuteChars unchanged.
        if (preserveCase != null) {
            int i = sequenceIndex + 119;
            sequenceState = i % 128;
            if (i % 2 == 0) {
                source = preserveCase.toCharArray();
            } else {
                source = preserveCase.toCharArray();
                ((LayoutChangeListener) null).superHashCode();
            }
        }
        char[] chars = CharPermuter.permuteChars(xorKey, (char[]) source);
        int i2 = sequenceState + 107;
        sequenceIndex = i2 % 128;
        // The first four chars act as a key header. Each later char is XORed with header char i3 %
        // 4 and with (i3 - 4) * xorKey, truncated to 16 bits.
        for (int i3 = 4; i3 < chars.length; i3++) {
            int i4 = sequenceIndex + 13;
            sequenceState = i4 % 128;
            chars[i3] = (char) (int) (chars[i3] ^ chars[i3 % 4] ^ (i3 - 4) * xorKey);
        }
        // Drops the header, so the input must hold at least four chars.
        return new String(chars, 4, chars.length - 4);
    }

    private int superHashCode() {
        return super.hashCode();
    }

    private static int sequenceState;
    private static int sequenceIndex = 1;
    private static long xorKey = 270692457452565344L;
}
