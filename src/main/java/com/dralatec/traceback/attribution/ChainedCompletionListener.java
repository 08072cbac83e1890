/*
 * Forwards a MediaPlayer completion event to two stored listeners in a fixed order: the second
 * listener runs first inside a try block, and the first runs after it, but only when it is not
 * null. An exception from the second listener is passed to ErrorLogger rather than thrown, so the
 * first listener still gets the event. The two static counters are shared by all instances and are
 * rewritten on each call. The private decoder produces the two strings handed to the logger.
 */
package com.dralatec.traceback.attribution;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;

public final class ChainedCompletionListener implements MediaPlayer.OnCompletionListener {
    /**
     * Both counters are written only as a value modulo 128, so after the first write they stay in
     * 0..127; their parity picks between branches in unscramble and onCompletion.
     */
    private static int opCounter;
    private static int opCounterAlt;

    /**
     * May be null; onCompletion tests it before calling, whereas second is called with no null
     * test.
     */
    private OnCompletionListener first;
    private OnCompletionListener second;

    private static char[] charTable = null;
    private static char cipherKey = 0;
    static {
        // Passed as the last argument to every IntArithmetic call in unscramble, where the same
        // value is used for the division, the remainder and the recombination.
        cipherKey = 5;
        charTable = new char[]{};
        opCounter = 1;
        opCounterAlt = 0;
    }

    // Decodes a string scrambled pairwise over a character grid.
    private static String unscramble(String input, byte id, int end) {
        int step = opCounter + 1;
        opCounterAlt = step % 128;
        char[] in = null;
        if (step % 2 != 0) {
            int length = ((Object[]) null).length;
            if (input != null) {
                in = input.toCharArray();
            }
        } else if (input != null) {
            in = input.toCharArray();
        }
        char[] alpha = charTable;
        char decodeCharInt = cipherKey;
        char[] out = new char[end];
        if ((end % 2 == 0)) {
        } else {
            end -= 1;
            out[end] = (char) (in[end] - id);
        }
        if ((end > 1)) {
            opCounter = (opCounterAlt + 113) % 128;
            for (int index = 0; index < end; index += 2) {
                opCounterAlt = (opCounter + 1) % 128;
                char char1 = in[index];
                char char2 = in[index + 1];
                // A pair of identical characters bypasses the table and is only shifted down by
                // id.
                if ((char1 == char2 ? 1 : 0) == 1) {
                    out[index] = (char) (char1 - id);
                    out[index + 1] = (char) (char2 - id);
                } else {
                    int char1Mode = IntArithmetic.remainder(char1, decodeCharInt);
                    int char1Int = IntArithmetic.divide(char1, decodeCharInt);
                    int char2Mode = IntArithmetic.remainder(char2, decodeCharInt);
                    int char2Int = IntArithmetic.divide(char2, decodeCharInt);
                    // If both characters give the same quotient, each remainder goes through
                    // modDecrement and is recombined with that shared quotient to index alpha.
                    if ((char1Int == char2Int)) {
                        int intA = IntArithmetic.modDecrement(char1Mode, decodeCharInt);
                        int intB = IntArithmetic.modDecrement(char2Mode, decodeCharInt);

                        int newChar1Int = IntArithmetic.multiplyAdd(intA, char1Int, decodeCharInt);
                        int newChar2Int = IntArithmetic.multiplyAdd(intB, char2Int, decodeCharInt);
                        out[index] = alpha[newChar1Int];
                        out[index + 1] = alpha[newChar2Int];
                    } else if (((char1Mode == char2Mode) ? 1 : 0) == 1) {
                        int intA = IntArithmetic.modDecrement(char1Int, decodeCharInt);
                        int intB = IntArithmetic.modDecrement(char2Int, decodeCharInt);
                        int newChar1Int = IntArithmetic.multiplyAdd(char1Mode, intA, decodeCharInt);
                        int newChar2Int = IntArithmetic.multiplyAdd(char2Mode, intB, decodeCharInt);
                        out[index] = alpha[newChar1Int];
                        out[index + 1] = alpha[newChar2Int];
                    } else {
                        int newChar1Int = IntArithmetic.multiplyAdd(char1Mode, char2Int, decodeCharInt);
                        int newChar2Int = IntArithmetic.multiplyAdd(char2Mode, char1Int, decodeCharInt);
                        out[index] = alpha[newChar1Int];
                        out[index + 1] = alpha[newChar2Int];
                    }
                }
            }
        }
        return new String(out);
    }

    /**
     * The listeners are stored without checks; note that listener2 becomes second, which is the
     * one called first.
     */
    public ChainedCompletionListener(OnCompletionListener listener1, OnCompletionListener listener2) {
        this.first = listener1;
        this.second = listener2;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        opCounter = (opCounterAlt + 111) % 128;
        try {
            // Runs before first, so first always sees the event after second has handled it or
            // failed.
            this.second.onCompletion(mediaPlayer);
        } catch (Exception e) {
            // The caught exception and the last argument, false, go to ErrorLogger along with the
            // two decoded strings, and control falls through to first.
            ErrorLogger.logError(unscramble("", (byte) 112, 29).intern(), unscramble("", (byte) 79, 33).intern(), e, false);
        }
        if ((this.first != null ? 73 : 50) == 73) {
            int step = opCounterAlt + 9;
            opCounter = step % 128;
            if (step % 2 == 0) {
                this.first.onCompletion(mediaPlayer);
                int length = ((Object[]) null).length;
            } else {
                this.first.onCompletion(mediaPlayer);
            }
        }
    }
}
