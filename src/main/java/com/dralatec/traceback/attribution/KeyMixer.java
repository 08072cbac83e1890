package com.dralatec.traceback.attribution;

/**
 * JsBridge's decoder calls its key-stream step by this name; the step is CharMixer's.
 */
final class KeyMixer {
    private KeyMixer() {
    }

    static void mix(char[] state, char[] carry, int i) {
        CharMixer.mix(state, carry, i);
    }
}
