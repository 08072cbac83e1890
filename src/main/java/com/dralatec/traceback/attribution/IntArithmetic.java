package com.dralatec.traceback.attribution;

import com.dralatec.traceback.integrations.smaato.IntMath;

/**
 * The grid arithmetic of this package's pair decoders; the Smaato integration has the same
 * helpers as IntMath, so these are those.
 */
final class IntArithmetic {
    private IntArithmetic() {
    }

    static int divide(int p, int q) {
        return IntMath.divide(p, q);
    }

    static int remainder(int x, int m) {
        return IntMath.remainder(x, m);
    }

    static int modDecrement(int i, int m) {
        return IntMath.previousIndex(i, m);
    }

    static int multiplyAdd(int a, int b, int c) {
        return IntMath.multiplyAdd(a, b, c);
    }
}
