package com.dralatec.traceback.attribution;

/**
 * The grid positions of EventTracker's pair decoder.
 * The library's hidden strings are not decoded here, so this step is not joined to the like
 * step of another file: calling it stops the decoder.
 */
final class PairCipher {
    private PairCipher() {
    }

    static int rowOf(int cell, int size) {
        throw new UnsupportedOperationException("PairCipher: the hidden-string decoder is not part of this build");
    }

    static int columnOf(int cell, int size) {
        throw new UnsupportedOperationException("PairCipher: the hidden-string decoder is not part of this build");
    }

    static int shift(int index, int size) {
        throw new UnsupportedOperationException("PairCipher: the hidden-string decoder is not part of this build");
    }

    static int cellIndex(int column, int row, int size) {
        throw new UnsupportedOperationException("PairCipher: the hidden-string decoder is not part of this build");
    }
}
