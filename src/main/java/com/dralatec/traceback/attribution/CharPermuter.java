package com.dralatec.traceback.attribution;

/**
 * The character permutation of this package's string decoders: the same one the Smaato
 * integration's decoders use, so it is that class's.
 */
final class CharPermuter {
    private CharPermuter() {
    }

    static char[] permuteChars(long key, char[] data) {
        return com.dralatec.traceback.integrations.smaato.CharPermuter.permuteChars(key, data);
    }
}
