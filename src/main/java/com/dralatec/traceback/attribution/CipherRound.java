package com.dralatec.traceback.attribution;

import com.dralatec.traceback.integrations.smaato.BlockMixer;

/**
 * WebViewTracker's decoder calls its key-stream step by this name; the step is the Smaato
 * integration's BlockMixer.
 */
final class CipherRound {
    private CipherRound() {
    }

    static void advance(char[] state, char[] carry, int i) {
        BlockMixer.mixBlock(state, carry, i);
    }
}
