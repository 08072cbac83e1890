package com.dralatec.traceback.attribution;

/**
 * BroadcastRouter's decoder calls this step under another name; it is the same character
 * permutation as CharPermuter's.
 */
final class CharCipher {
    private CharCipher() {
    }

    static char[] decode(long key, char[] data) {
        return CharPermuter.permuteChars(key, data);
    }
}
