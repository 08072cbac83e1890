/*
 * Holds four instance strings (name, prefix, suffix, separator) and a static default key, each set
 * from decodeText, with accessors and appendSuffix, which joins the name, a decoded fragment and a
 * message. The static counters tmp and seq are shared by all instances and are rewritten by most
 * methods.
 */
package com.dralatec.traceback.attribution;

import java.io.UnsupportedEncodingException;

public final class ConfigStrings {

    private static int tmp = 0;
    private static int seq = 1;
    private static char[] table = {};
    private static boolean flagA = true;
    private static boolean flagB = true;
    private static int modulus = 189;

    /**
     * Static initializers run in textual order, so defaultKey is computed before the static block
     * runs.
     */
    private static String defaultKey = decodeText(null, "", null, 127).intern();

    /**
     * These initializers call decodeText again for every new instance.
     */
    private String name = decodeText(null, "", null, 127).intern();
    private String prefix = decodeText(null, "", null, 127).intern();
    private String suffix = decodeText(null, "", null, 127).intern();
    private String separator = decodeText(null, "", null, 127).intern();

    static {
        tmp = (seq + 121) % 128;
        if (tmp % 2 != 0) {}
    }

    public ConfigStrings() {
    }

    public static String getDefaultKey() {
        tmp = (seq + 43) % 128;
        if (tmp % 2 != 0) {}
        String result = defaultKey;
        tmp = (seq + 85) % 128;
        if (tmp % 2 != 0) {}
        return result;
    }

    /**
     * A null name or message becomes an empty string; with name "a" and a null message, the result
     * is "a" followed only by the decoded fragment.
     */
    public final String appendSuffix(String message) {
        StringBuilder sb = new StringBuilder();
        String lead;
        if (this.name == null) {
            lead = "";
        } else {
            tmp = (seq + 125) % 128;
            lead = this.name;
        }
        sb.append(lead);
        sb.append(decodeText(null, "", null, 127).intern());
        String content;
        if (message != null) {
            seq = (tmp + 25) % 128;
            content = message;
        } else {
            content = "";
        }
        sb.append(content);
        return sb.toString();
    }

    public final String getName() {
        seq = (tmp + 3) % 128;
        if (seq % 2 != 0) {}
        String result = this.name;
        seq = (tmp + 59) % 128;
        if (seq % 2 == 0) {
            Object dummy = null;
            dummy.hashCode();
        }
        return result;
    }

    public final String getPrefix() {
        seq = (tmp + 35) % 128;
        String result;
        if (seq % 2 == 0) {
            result = this.prefix;
            Object dummy = null;
            dummy.hashCode();
        } else {
            result = this.prefix;
        }
        seq = (tmp + 11) % 128;
        if (seq % 2 != 0) {}
        return result;
    }

    public final String getSuffix() {
        tmp = (seq + 79) % 128;
        if (tmp % 2 != 0) {}
        String result = this.suffix;
        tmp = (seq + 65) % 128;
        if (tmp % 2 != 0) {
            int crash = 71 / 0;
        }
        return result;
    }

    public final void setName(String name) {
        seq = (tmp + 45) % 128;
        if (seq % 2 != 0) {}
        this.name = name;
        seq = (tmp + 37) % 128;
        if (seq % 2 == 0) {}
    }

    public final void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public final void setPrefix(String prefix) {
        seq = (tmp + 65) % 128;
        if (seq % 2 == 0) {
            this.prefix = prefix;
            Object dummy = null;
            dummy.hashCode();
        } else {
            this.prefix = prefix;
        }
        tmp = (seq + 77) % 128;
        if (tmp % 2 != 0) {}
    }

    /**
     * With flagA set, the bytes of mask are read back to front, key is added to index the table,
     * and modulus is subtracted; for bytes b0, b1 and b2, result[0] is table[b2 + key] minus
     * modulus. The other branches read value chars or map entries back to front, with key
     * subtracted.
     */
    private static String decodeText(int[] map, String mask, String value, int key) {
        try {
            char[] chars = value != null ? value.toCharArray() : null;
            // The charset-name overload of getBytes declares the checked
            // UnsupportedEncodingException, which is rethrown unchecked below.
            byte[] input = mask != null ? mask.getBytes("") : null;
            char[] table = ConfigStrings.table;
            int delta = modulus;

            if (!flagA) {
                if (flagB) {
                    tmp = (seq + 73) % 128;
                    // This branch needs a non-null value, because chars is null otherwise.
                    char[] result = new char[chars.length];
                    tmp = (seq + 43) % 128;
                    int i = 0;
                    while (i < result.length) {
                        seq = (tmp + 113) % 128;
                        if (seq % 2 == 0) {
                            result[i] = (char) (table[chars[(result.length >>> 1) + i] % key] % delta);
                            i += 50;
                            continue;
                        }
                        result[i] = (char) (table[chars[result.length - 1 - i] - key] - delta);
                        i++;
                    }
                    return new String(result);
                }
                // Reached only when both flags are false, and it needs a non-null map.
                char[] result = new char[map.length];
                for (int i = 0; i < result.length; i++) {
                    result[i] = (char) (table[map[result.length - 1 - i] - key] - delta);
                }
                return new String(result);
            }
            tmp = (seq + 77) % 128;
            if (tmp % 2 == 0) {}
            // input is null when mask is null, so this path needs a non-null mask.
            char[] result = new char[input.length];
            for (int i = 0; i < result.length; i++) {
                result[i] = (char) (table[input[result.length - 1 - i] + key] - delta);
            }
            return new String(result);
        } catch (UnsupportedEncodingException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
