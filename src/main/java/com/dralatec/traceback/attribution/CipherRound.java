package com.dralatec.traceback.attribution;

/**
 * The key-stream step of WebViewTracker's string decoder.
 * The library's hidden strings are not decoded here, so this step is not joined to the like
 * step of another file: calling it stops the decoder.
 */
final class CipherRound {
    private CipherRound() {
    }

    static void advance(char[] state, char[] carry, int i) {
        throw new UnsupportedOperationException("CipherRound: the hidden-string decoder is not part of this build");
    }
}
