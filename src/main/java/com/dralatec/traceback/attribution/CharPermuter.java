package com.dralatec.traceback.attribution;

/**
 * The character permutation step of the string decoders in ActivityTracker2, FetchTask and
 * LayoutChangeListener.
 * The library's hidden strings are not decoded here, so this step is not joined to the like
 * step of another file: calling it stops the decoder.
 */
final class CharPermuter {
    private CharPermuter() {
    }

    static char[] permuteChars(long key, char[] data) {
        throw new UnsupportedOperationException("CharPermuter: the hidden-string decoder is not part of this build");
    }
}
