/*
 * Lets one touch event reach two listeners. The secondary listener always sees it first; its
 * return value is ignored, and any Exception it throws is logged through ErrorLogger and
 * swallowed. Only the primary listener decides whether the touch counts as handled. decodeText
 * builds the log text from a slice of keyTable described by an int array. sneakyThrow lets it pass
 * on checked exceptions without declaring them.
 */
package com.dralatec.traceback.attribution;

import android.view.MotionEvent;
import android.view.View;

public final class TouchListenerPair implements View.OnTouchListener {
    private View.OnTouchListener primaryListener;
    private View.OnTouchListener secondaryListener;

    // region "decode"
    private static char[] keyTable = {};
    // endregion

    public TouchListenerPair(View.OnTouchListener primaryListener, View.OnTouchListener secondaryListener) {
        this.primaryListener = primaryListener;
        this.secondaryListener = secondaryListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            // The boolean result is discarded. Consuming the event depends on the primary listener
            // alone.
            secondaryListener.onTouch(v, event);
        } catch (Exception e) {
            ErrorLogger.logError(decodeText(new int[]{}, false, "").intern(), decodeText(new int[]{}, true, "").intern(), e, false);
        }

        // Short-circuits to false when there is no primary listener.
        return null != primaryListener && primaryListener.onTouch(v, event);
    }

    // Decodes an obfuscated string constant from keyTable, using the input's bytes as bit flags.
    private static String decodeText(int[] params, boolean reverse, String input) {
        try {
            byte[] encoded = null == input ? null : input.getBytes("");

            // params holds four values: the start index in keyTable, the length, an amount
            // subtracted from every char, and a left-rotation count.
            final int arrayLength = params[0];

            final int keyLen = params[1];

            final int mode = params[2];

            final int delta = params[3];

            char[] decoded = new char[keyLen];

            char[] copyOfKey = keyTable;

            System.arraycopy(copyOfKey, arrayLength, decoded, 0, keyLen);

            char previous = 0;
            char[] processed;

            if (null != encoded) {
                processed = new char[keyLen];

                int i = 0;
                while (i < keyLen) {
                    // Each char is built as 2 * key char + bit - previous result, where bit is 1
                    // only when the input byte equals 1. For example, key 10, bit 1 and previous 5
                    // give 16.
                    if (1 == encoded[i]) {
                        processed[i] = (char) ((decoded[i] << 1) + 1 - previous);
                    } else {
                        processed[i] = (char) ((decoded[i] << 1) - previous);
                    }

                    previous = processed[i];
                    i++;
                }
            } else {
                // With null input, the keyTable slice passes on unchanged.
                processed = decoded;
            }

            // Rotates left by delta, the same way as in ClickListenerPair.
            if (delta > 0) {
                char[] hidden = new char[keyLen];
                System.arraycopy(processed, 0, hidden, 0, keyLen);

                int offset = keyLen - delta;
                System.arraycopy(hidden, 0, processed, offset, delta);
                System.arraycopy(hidden, delta, processed, 0, offset);
            }

            char[] output;
            if (reverse) {
                output = new char[keyLen];
                int index = 0;
                while (index < keyLen) {
                    output[index] = processed[keyLen - index - 1];
                    index++;
                }
            } else {
                output = processed;
            }

            if (mode > 0) {
                int pos = 0;
                while (pos < keyLen) {
                    // Reads params[2] again, which is the same value as mode.
                    output[pos] = (char) (output[pos] - params[2]);
                    pos++;
                }
            }

            return new String(output);
        } catch (Throwable thrown) {
            // Rethrows whatever was caught, including checked exceptions from getBytes, without
            // wrapping it.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable leaves unchanged. The
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
