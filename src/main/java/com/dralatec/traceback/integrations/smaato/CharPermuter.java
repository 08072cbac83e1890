/*
 * Reorders data so that char i goes to slots 0–3 when bit i of foldedHash is set, and to slot 4
 * onward otherwise.
 */
package com.dralatec.traceback.integrations.smaato;

public final class CharPermuter {
  public static char[] permuteChars(long foldedHash, char[] data) {
    char[] result = new char[data.length];
    int low = 0;
    int high = 4;
    for (int i = 0; i < data.length; i++) {
      boolean lowBit = ((foldedHash >>> i) & 1) == 1;
      // Arrays of four or fewer chars come back in their original order.
      if (lowBit && low < 4 || high >= result.length) {
        result[low] = data[i];
        low++;
      } else {
        result[high] = data[i];
        high++;
      }
    }
    return result;
  }
}
