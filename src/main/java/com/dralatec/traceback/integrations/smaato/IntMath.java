/*
 * Thin int helpers; remainder keeps the sign of x, as Java's % does.
 */
package com.dralatec.traceback.integrations.smaato;

public final class IntMath {
  public static int divide(int p, int q) {
    return p / q;
  }

  public static int remainder(int x, int m) {
    return x % m;
  }

  public static int previousIndex(int i, int m) {
    // Steps back one index with wraparound, so previousIndex(0, 4) is 3.
    return (i + m - 1) % m;
  }

  public static int multiplyAdd(int a, int b, int c) {
    return a * c + b;
  }
}
