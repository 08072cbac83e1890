package com.dralatec.traceback.integrations.smaato;

/**
 * The grid positions of VideoCompletedRunnable's pair decoder.
 * The library's hidden strings are not decoded here, so this step is not joined to the like
 * step of another file: calling it stops the decoder.
 */
final class CharGrid {
    private CharGrid() {
    }

    static int row(int cell, int size) {
        throw new UnsupportedOperationException("CharGrid: the hidden-string decoder is not part of this build");
    }

    static int column(int cell, int size) {
        throw new UnsupportedOperationException("CharGrid: the hidden-string decoder is not part of this build");
    }

    static int previous(int index, int size) {
        throw new UnsupportedOperationException("CharGrid: the hidden-string decoder is not part of this build");
    }

    static int index(int row, int column, int size) {
        throw new UnsupportedOperationException("CharGrid: the hidden-string decoder is not part of this build");
    }
}
