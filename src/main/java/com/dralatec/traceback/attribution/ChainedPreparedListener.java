/*
 * Forwards a MediaPlayer prepared callback to two listeners in turn. The first is called only when
 * it is non-null. The second is called inside a try block, so any exception it throws is reported
 * through ErrorLogger instead of reaching the media player. A private static decoder builds the
 * two strings passed to the logger, advancing a working key state with CharMixer for every output
 * character.
 */
package com.dralatec.traceback.attribution;

import android.media.MediaPlayer;

/**
 * Executes two callbacks when the media player is ready.
 */
public final class ChainedPreparedListener implements MediaPlayer.OnPreparedListener {
    /**
     * May be null; onPrepared then skips straight to the second listener.
     */
    private MediaPlayer.OnPreparedListener firstListener;
    /**
     * Not checked for null; a null here throws inside the try below and is reported as a logged
     * error.
     */
    private MediaPlayer.OnPreparedListener secondListener;
    private static int counter = 0;
    private static int guard = 1;
    private static final long xorSeed = -7496831411278201356L;

    public ChainedPreparedListener(MediaPlayer.OnPreparedListener first, MediaPlayer.OnPreparedListener second) {
        firstListener = first;
        secondListener = second;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        if (firstListener != null) {
            int step = guard + 25;
            counter = step % 128;
            if (step % 2 == 0) {
                this.firstListener.onPrepared(mediaPlayer);
            } else {
                this.firstListener.onPrepared(mediaPlayer);
                int crash = 72 / 0;
            }
        }

        // An exception from the second listener is logged, and the method returns early without
        // the counter update at the end.
        try {
            this.secondListener.onPrepared(mediaPlayer);
        } catch (Exception e) {
            ErrorLogger.logError(decodeString('\u059b', "",
                    "",
                    -1808181375, "").intern(),
                    decodeString('\u1702', "",
                            "",
                            -1205216015, "").intern(), e, false);
            return;
        }

        int step = guard + 7;
        counter = step % 128;
    }

    /**
     * Decodes an obfuscated string
     */
    private static String decodeString(char firstKey, String mixSeed, String data, int mixShift, String keySeed) {
        // keySeed, mixSeed and data must all be non-null: the clone and length steps below
        // dereference every array. keySeed needs at least four characters and mixSeed at least
        // three.
        char[] keyChars = null;
        if (keySeed != null) {
            int step = guard + 71;
            counter = step % 128;
            if (step % 2 != 0) {
                keyChars = keySeed.toCharArray();
                int crash = ((Object[]) null).length;
            } else {
                keyChars = keySeed.toCharArray();
            }
        }

        char[] dataChars = (data != null) ? data.toCharArray() : null;

        char[] mixChars = null;
        if (mixSeed != null) {
            int step = guard + 99;
            counter = step % 128;
            mixChars = mixSeed.toCharArray();
        }

        // Working copies are made, so only the clones are changed when firstKey is XORed into the
        // first key char and mixShift is added to the third mix char.
        char[] state = keyChars.clone();
        char[] mixState = mixChars.clone();
        state[0] = (char) (firstKey ^ state[0]);
        mixState[2] += (char) mixShift;
        int length = dataChars.length;
        char[] decoded = new char[length];

        // CharMixer.mix advances the state before each output char is made. That char is the data
        // char XORed with state[(i+3)%4] and with xorSeed, and the cast keeps only the low 16
        // bits. For example, i=0 reads state[3] and i=1 reads state[0].
        for (int i = 0; i < length; i++) {
            int step = counter + 87;
            guard = step % 128;
            CharMixer.mix(state, mixState, i);
            decoded[i] = (char) (int) (dataChars[i] ^ state[(i + 3) % 4] ^ xorSeed);
        }

        return new String(decoded);
    }
}
