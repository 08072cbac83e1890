package com.dralatec.traceback.attribution;

/**
 * The grid arithmetic of CallbackHandler's pair decoder.
 * The library's hidden strings are not decoded here, so this step is not joined to the like
 * step of another file: calling it stops the decoder.
 */
final class IntArithmetic {
    private IntArithmetic() {
    }

    static int divide(int p, int q) {
        throw new UnsupportedOperationException("IntArithmetic: the hidden-string decoder is not part of this build");
    }

    static int remainder(int x, int m) {
        throw new UnsupportedOperationException("IntArithmetic: the hidden-string decoder is not part of this build");
    }

    static int modDecrement(int i, int m) {
        throw new UnsupportedOperationException("IntArithmetic: the hidden-string decoder is not part of this build");
    }

    static int multiplyAdd(int a, int b, int c) {
        throw new UnsupportedOperationException("IntArithmetic: the hidden-string decoder is not part of this build");
    }
}
