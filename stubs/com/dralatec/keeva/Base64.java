// Stand-in for the key-value library the attribution library uses (outside library, not rebuilt): its Base64 helper.
package com.dralatec.keeva;

/**
 * Base64 text of bytes, on one line with no wrapping.
 */
public final class Base64 {
    private Base64() {
    }

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
