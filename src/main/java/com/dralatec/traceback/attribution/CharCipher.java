package com.dralatec.traceback.attribution;

/**
 * The character permutation step of BroadcastRouter's string decoder.
 * The library's hidden strings are not decoded here, so this step is not joined to the like
 * step of another file: calling it stops the decoder.
 */
final class CharCipher {
    private CharCipher() {
    }

    static char[] decode(long key, char[] data) {
        throw new UnsupportedOperationException("CharCipher: the hidden-string decoder is not part of this build");
    }
}
