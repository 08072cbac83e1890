/*
 * Performs one in-place mixing step on two four-slot char arrays: state times 32718 plus a carry,
 * kept modulo 65535 in state and as a quotient in carry.
 */
package com.dralatec.traceback.attribution;

public final class CharMixer {

    public static void mix(char[] state, char[] carry, int i) {
        // For i = 1 this reads state[1] and carry[3], then writes carry[0] and state[0].
        char mixed = (char) ((state[i % 4] * 32718 + carry[(i + 2) % 4]) % 65535);
        carry[(i + 3) % 4] = (char) ((state[(i + 3) % 4] * 32718 + carry[(i + 2) % 4]) / 65535);
        state[(i + 3) % 4] = mixed;
    }
}
