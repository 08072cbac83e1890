package com.dralatec.traceback.attribution;

/**
 * The block step of the string decoder in EventTracker. No other file has this step and the library's
 * hidden strings are not decoded here, so it is not written: calling it stops the decoder.
 */
final class BlockCipher {
    private BlockCipher() {
    }

    static void process(char[] block, int[] roundKeys, boolean encrypt) {
        throw new UnsupportedOperationException("BlockCipher: the hidden-string decoder is not part of this build");
    }
}
