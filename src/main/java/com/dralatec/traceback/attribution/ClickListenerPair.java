/*
 * Lets one view click reach two listeners. The secondary listener runs first, and any Exception it
 * throws is logged through ErrorLogger and swallowed. The primary listener then runs if it is
 * present. decodeText builds the two text arguments for the log call at run time.
 */
package com.dralatec.traceback.attribution;

import android.view.View;

public final class ClickListenerPair implements View.OnClickListener {
    private View.OnClickListener primaryListener;
    private View.OnClickListener secondaryListener;

    // region "decode"
    private static int stateCounter = 91;
    // endregion

    public ClickListenerPair(View.OnClickListener primaryListener, View.OnClickListener secondaryListener) {
        this.primaryListener = primaryListener;
        this.secondaryListener = secondaryListener;
    }

    @Override
    public void onClick(View v) {
        try {
            // Runs before the primary listener. A null secondaryListener raises
            // NullPointerException, which is an Exception, so it lands in the catch below.
            secondaryListener.onClick(v);
        } catch (final Exception e) {
            ErrorLogger.logError(decodeText(24, true, "", 6, 180).intern(), decodeText(28, false, "", 21, 188).intern(), e, false);
        }

        // Only the primary may be null. In that case the click ends after the secondary listener.
        if (null != primaryListener) {
            primaryListener.onClick(v);
        }
    }

    // region "decode"
    // Decodes an obfuscated string constant: shift, rotate, optionally reverse.
    private static String decodeText(int len, boolean reverse, final String src, int extra, final int delta) {
        char[] operand = null == src ? null : src.toCharArray();
        char[] data = new char[len];

        int counter = 0;
        while (counter < len) {
            // len must not exceed src's length. Each char moves by delta minus stateCounter, for
            // example 180 - 91 = +89.
            data[counter] = (char) (operand[counter] + delta);
            data[counter] = (char) (data[counter] - stateCounter);
            counter++;
        }

        // Rotates left by extra, so with len 5 and extra 2, abcde becomes cdeab. extra must not
        // exceed len.
        if (extra > 0) {
            char[] hidden = new char[len];
            System.arraycopy(data, 0, hidden, 0, len);
            int offset = len - extra;
            System.arraycopy(hidden, 0, data, offset, extra);
            System.arraycopy(hidden, extra, data, 0, offset);
        }

        // With reverse set, a fresh array receives data back to front. Otherwise data is returned
        // as is.
        char[] output = reverse ? new char[len] : data;
        if (reverse) {
            int index = 0;
            while (index < len) {
                output[index] = data[len - index - 1];
                index++;
            }
        }
        return new String(output);
    }
    // endregion
}
