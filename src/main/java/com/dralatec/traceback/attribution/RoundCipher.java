package com.dralatec.traceback.attribution;

/**
 * The block step of the string decoder in AdEventPoster and CallFunctionTask. No other file has this step and the library's
 * hidden strings are not decoded here, so it is not written: calling it stops the decoder.
 */
final class RoundCipher {
    private RoundCipher() {
    }

    static void processBlock(char[] block, int[] roundKeys, boolean encrypt) {
        throw new UnsupportedOperationException("RoundCipher: the hidden-string decoder is not part of this build");
    }
}
