/*
 * Returns one string read from the app's private SharedPreferences, gated by a class-presence
 * probe whose outcome is cached in probeResult. readStoredValue runs the probe through
 * Class.forName and compares the cached result with a decoded string. On a match it reads a
 * decoded key from a decoded preferences file. decodeString builds every one of these names from
 * its arguments, and the static counters cursor and lastState steer the choice of probe and decode
 * paths by their parity.
 */
package com.dralatec.traceback.attribution;

import android.content.Context;

public final class KeyStore {
    private static int shift = 25;
    private static String storedValue;
    private static String probeResult;
    private static int cursor = 0;
    private static int lastState = 1;

    static {
        lastState = 1;
        int next = cursor + 79;
        lastState = next % 128;
        if (next % 2 == 0) {
            int length = ((Object[]) null).length;
        }
    }

    public static String readStoredValue(Context context) {
        // A null result is not remembered, so until the preferences yield a string each call
        // repeats the read, while the probe runs only on the first call.
        boolean loaded = storedValue != null;
        if (!loaded) {
            boolean hasProbe = probeResult != null;
            if (!hasProbe) {
                int next = cursor + 3;
                lastState = next % 128;
                boolean isEven = next % 2 == 0;
                String classNameVal;
                // Any Throwable in this block, such as a missing class, sets probeResult to the
                // fallback decoded string instead.
                try {
                    if (isEven) {
                        Class.forName(decodeString(117, false, "", 107, 90).intern());
                        classNameVal = decodeString(3, true, "", 3, 32362);
                    } else {
                        Class.forName(decodeString(25, true, "", 13, 121).intern());
                        classNameVal = decodeString(4, false, "", 4, 137);
                    }

                    probeResult = classNameVal.intern();
                } catch (Throwable ignored) {
                    probeResult = decodeString(5, true, "", 3, 129).intern();
                }
            }

            // Uses the same decode arguments as the success value of the odd-parity probe branch.
            boolean present = probeResult.equals(decodeString(4, false, "", 4, 137).intern());
            if (present) {
                // getString returns null when the key is absent from the file.
                storedValue = context.getSharedPreferences(decodeString(8, true, "", 4, 129).intern(), Context.MODE_PRIVATE)
                        .getString(decodeString(4, true, "", 2, 134).intern(), null);
            }
        }

        String result = storedValue;
        int next = lastState + 79;
        cursor = next % 128;
        return result;
    }

    // region String decode

    private static String decodeString(int length, boolean reversed, String unused, int rotation, int xorKey) {
        char[] data = unused != null ? unused.toCharArray() : null;
        char[] buf = new char[length]; int i = 0;
        while (i < length) {
            // lastState does not change inside the loop, so one parity applies to every position.
            // In the even case each char is the source char plus xorKey minus shift, e.g. 100 + 20
            // - 25 = 95.
            int next = lastState + 85;
            cursor = next % 128;
            if (next % 2 != 0) {
                buf[i] = (char) (xorKey >>> data[i]);
                buf[i] -= shift;
                i += 87;
                continue;
            }
            buf[i] = (char) (data[i] + xorKey);
            buf[i] -= shift;
            i++;
        }
        if (rotation > 0) {
            lastState = (cursor + 99) % 128;
            // When the new lastState is odd, the buffer is rotated left by rotation places. For
            // example, length 4 and rotation 1 turn abcd into bcda, which needs rotation no larger
            // than length.
            if (lastState % 2 == 0) {
                char[] rotatedLeft = new char[length];
                System.arraycopy(buf, 0, rotatedLeft, 0, length);
                System.arraycopy(rotatedLeft, 0, buf, length % rotation, rotation);
                System.arraycopy(rotatedLeft, rotation, buf, 0, length >>> rotation);
            } else {
                char[] rotatedRight = new char[length];
                System.arraycopy(buf, 0, rotatedRight, 0, length);
                System.arraycopy(rotatedRight, 0, buf, length - rotation, rotation);
                System.arraycopy(rotatedRight, rotation, buf, 0, length - rotation);
            }
        }
        // Reversal follows rotation, so position j takes the rotated char at length-j-1.
        if (reversed) {
            char[] reversed_ = new char[length];
            for (int j = 0; j < length; j++) reversed_[j] = buf[length - j - 1];
            cursor = (lastState + 125) % 128;
            buf = reversed_;
        }
        return new String(buf);
    }
}
