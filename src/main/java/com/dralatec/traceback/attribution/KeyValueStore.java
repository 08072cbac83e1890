/*
 * Wraps a Keeva instance opened with a context, a name and a password. It offers counting, prefix
 * reads with or without a limit, single-key reads, removals and writes, all through Keeva's
 * non-encrypted key and query calls. putWithTimestamp and isDue work as a pair: the first writes
 * the current time under the key plus a decoded suffix, and the second reads that entry back to
 * decide whether the given duration has passed. The static counters are rewritten in most methods
 * and choose between branches that make the same Keeva call.
 */
package com.dralatec.traceback.attribution;

import android.content.Context;

import com.dralatec.keeva.Keeva;
import com.dralatec.keeva.KeevaConfig;
import com.dralatec.traceback.LogUtils;

import java.util.HashMap;

public final class KeyValueStore {
    private static int opCounter = 1;
    private static int opCounterAlt;
    /**
     * XORed into each character that decodeKey produces; the cast to char keeps only the low 16
     * bits of the result.
     */
    private static long seed = 7588394164042913887L;

    private Keeva keeva;

    public KeyValueStore(Context context, String name, String password) {
        // The OR means this can turn Keeva debug logging on when LogUtils.logDebug is set, but it
        // never turns it off.
        KeevaConfig.logDebug = KeevaConfig.logDebug | LogUtils.logDebug;
        this.keeva = new Keeva(context, name, password);
    }

    public final int count(String key) {
        int step = opCounterAlt + 43;
        opCounter = step % 128;
        int count;
        if (step % 2 == 0) {
            count = keeva.countForNonEncryptedQuery(key);
            int length = ((Object[]) null).length;
        } else {
            count = keeva.countForNonEncryptedQuery(key);
        }
        opCounterAlt = (opCounter + 67) % 128;
        return count;
    }

    public final HashMap<String, String> getAll(String prefix) {
        int step = opCounterAlt + 79;
        opCounter = step % 128;
        HashMap<String, String> map;
        if (step % 2 == 0) {
            map = keeva.getForNonEncryptedQuery(prefix);
            int length = ((Object[]) null).length;
        } else {
            map = keeva.getForNonEncryptedQuery(prefix);
        }
        return map;
    }

    /**
     * The limit is passed unchanged to Keeva together with the prefix.
     */
    public final HashMap<String, String> getAllLimited(String prefix, int limit) {
        opCounterAlt = (opCounter + 3) % 128;
        HashMap<String, String> res = this.keeva.getForNonEncryptedQuery(prefix, limit);
        int step = opCounter + 67;
        opCounterAlt = step % 128;
        if (step % 2 != 0) {
            ((KeyValueStore) null).superHashCode();
        }
        return res;
    }

    public final String getValue(String key) {
        int step = opCounterAlt + 67;
        opCounter = step % 128;
        String value;
        if (step % 2 != 0) {
            value = keeva.getForNonEncryptedKey(key);
        } else {
            value = keeva.getForNonEncryptedKey(key);
            ((KeyValueStore) null).superHashCode();
        }
        return value;
    }

    public final void remove(String key) {
        opCounter = (opCounterAlt + 101) % 128;
        keeva.removeForNonEncryptedKey(key);
        opCounterAlt = (opCounter + 61) % 128;
    }

    public final void put(String key, String value) {
        opCounter = (opCounterAlt + 59) % 128;
        keeva.putForNonEncryptedKey(key, value);
        opCounterAlt = (opCounter + 93) % 128;
    }

    // Stores the value together with the time it was written.
    public final void putWithTimestamp(String key, String value) {
        keeva.putForNonEncryptedKey(key, value);
        String timeKey = key + decodeKey("").intern();
        String timeValue = Long.toString(TraceUtils.currentTimeMillis());
        keeva.putForNonEncryptedKey(timeKey, timeValue);
        opCounterAlt = (opCounter + 123) % 128;
    }

    // True unless a timestamp was written for the key less than the given duration ago.
    public final boolean isDue(String key, long duration) {
        String fullKey = key + decodeKey("").intern();
        String value = keeva.getForNonEncryptedKey(fullKey);
        if ((value != null ? 2 : 76) != 76) {
            int step = opCounter + 61;
            opCounterAlt = step % 128;
            if (step % 2 != 0
                    ? (TraceUtils.currentTimeMillis() | Long.parseLong(value)) < duration
                    : TraceUtils.currentTimeMillis() - Long.parseLong(value) < duration) {
                return false;
            }
        }
        opCounterAlt = (opCounter + 89) % 128;
        return true;
    }

    // Decodes an obfuscated key suffix.
    private static String decodeKey(String keyPart) {
        char[] keyChars = null;
        if (keyPart != null) {
            int step = opCounter + 57;
            opCounterAlt = step % 128;
            if (step % 2 != 0) {
                keyChars = keyPart.toCharArray();
                int length = ((Object[]) null).length;
            } else {
                keyChars = keyPart.toCharArray();
            }
        }

        char seedChar = keyChars[0];

        char[] converted = new char[keyChars.length - 1];
        int i = 1;
        while ((i < keyChars.length)) {
            int step = opCounterAlt + 71;
            opCounter = step % 128;
            if (step % 2 != 0) {
                converted[i - 1] = (char) (int) (keyChars[i] ^ i * seedChar ^ seed);
                i++;
                continue;
            }
            converted[i << 1] = (char) (int) ((keyChars[i] | i * seedChar) ^ seed);
            i += 7;
        }

        return new String(converted);
    }

    /**
     * Returns Object's hashCode for this instance, bypassing any override.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
