/*
 * Advances two four-slot char arrays in place, once per output char of the connector's string
 * decoder.
 */
package com.dralatec.traceback.integrations.smaato;

public final class BlockMixer {
  public static void mixBlock(char[] lowerChars, char[] upperChars, int i) {
    char mixed = (char) ((lowerChars[IntMath.remainder(i, 4)] * 32718
            + upperChars[IntMath.remainder(i + 2, 4)])
        % 65535);
    // The quotient is at most 32719, so the char cast keeps it whole.
    char carry = (char) ((lowerChars[IntMath.remainder(i + 3, 4)] * 32718
            + upperChars[IntMath.remainder(i + 2, 4)])
        / 65535);
    upperChars[IntMath.remainder(i + 3, 4)] = carry;
    lowerChars[IntMath.remainder(i + 3, 4)] = mixed;
  }
}
