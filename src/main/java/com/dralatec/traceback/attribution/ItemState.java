/*
 * Mutable per-item state. It holds a url (null at start), a label (empty), a token decoded at
 * construction, and enabled and visible flags (both true). The token accessors are synchronized on
 * the instance, so token reads and writes don't interleave, while the other fields have no
 * locking. Once hide clears visible, no method here sets it back. Every method steps the static
 * counters stateCounter and toggleCount, which all instances share.
 */
package com.dralatec.traceback.attribution;

import android.text.TextUtils;

public final class ItemState {
    private String url = null;
    private String label = "";
    /**
     * The initial token is produced by decodeString from fixed arguments when each instance is
     * built.
     */
    private String token = decodeString((short) 0, -1719746019, 1119764023, (byte) 0, -68).intern();
    private boolean enabled = true;
    private boolean visible = true;

    public final String getLabel() {
        int i = stateCounter + 19;
        toggleCount = i % 128;
        String value;
        if (i % 2 == 0) {
            value = label;
        } else {
            value = label;
            int quotient = 57 / 0;
        }
        int i2 = toggleCount + 49;
        stateCounter = i2 % 128;
        return value;
    }

    public final void setLabel(String newValue) {
        int i = stateCounter + 13;
        toggleCount = i % 128;
        if (i % 2 == 0) {
            label = newValue;
        } else {
            label = newValue;
            int quotient = 5 / 0;
        }
    }

    /**
     * TextUtils.isEmpty treats null as empty, so this returns true only for a label with at least
     * one char.
     */
    public final boolean hasLabel() {
        int i = stateCounter + 75;
        toggleCount = i % 128;
        if (i % 2 != 0) {
            boolean empty = TextUtils.isEmpty(label);
            int length = ((Object[]) null).length;
            if (!empty) {
                return true;
            }
        } else if (!TextUtils.isEmpty(label)) {
            return true;
        }
        int i2 = toggleCount + 7;
        stateCounter = i2 % 128;
        return false;
    }

    /**
     * Synchronized with setToken, so a reader sees either the old token or the new one.
     */
    public final synchronized String getToken() {
        int i = stateCounter + 81;
        toggleCount = i % 128;
        String value;
        if (i % 2 == 0) {
            value = token;
        } else {
            value = token;
            ((ItemState) null).superHashCode();
        }
        int i2 = toggleCount + 75;
        stateCounter = i2 % 128;
        return value;
    }

    /**
     * Replaces the token under the instance lock.
     */
    public final synchronized void setToken(String updated) {
        int i = toggleCount + 5;
        stateCounter = i % 128;
        token = updated;
        int i2 = stateCounter + 9;
        toggleCount = i2 % 128;
        if (i2 % 2 == 0) {
            return;
        }
        ((ItemState) null).superHashCode();
    }

    public final boolean isEnabled() {
        int i = stateCounter + 125;
        toggleCount = i % 128;
        boolean value;
        if (i % 2 == 0) {
            value = enabled;
        } else {
            value = enabled;
            int quotient = 45 / 0;
        }
        return value;
    }

    public final void setEnabled(boolean flag) {
        int i = stateCounter + 27;
        toggleCount = i % 128;
        // Stores the flag without any check or locking.
        enabled = flag;
        int i2 = toggleCount + 41;
        stateCounter = i2 % 128;
    }

    public final boolean isVisible() {
        int i = toggleCount + 89;
        stateCounter = i % 128;
        boolean value;
        if (i % 2 == 0) {
            value = visible;
            int length = ((Object[]) null).length;
        } else {
            value = visible;
        }
        return value;
    }

    /**
     * Clears visible for good, because no setter restores it.
     */
    public final void hide() {
        int i = toggleCount + 119;
        stateCounter = i % 128;
        visible = false;
        int i2 = stateCounter + 87;
        toggleCount = i2 % 128;
        if (i2 % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    /**
     * Returns null until setUrl stores a value.
     */
    public final String getUrl() {
        int i = toggleCount + 119;
        stateCounter = i % 128;
        String value = url;
        int i2 = stateCounter + 59;
        toggleCount = i2 % 128;
        return value;
    }

    public final void setUrl(String value) {
        int i = toggleCount + 9;
        stateCounter = i % 128;
        url = value;
        int i2 = stateCounter + 115;
        toggleCount = i2 % 128;
        if (i2 % 2 == 0) {
            return;
        }
        int quotient = 86 / 0;
    }

    private static int toggleCount;
    private static int flagSeed = -1119764023;
    private static int shiftCount = 75;
    private static byte[] encodedBytes = {};
    private static int stateCounter = 1;
    private static int keyOffset = 1719746097;

    // Decodes a string from the encoded byte table.
    private static String decodeString(short step, int base, int offset, byte mask, int seed) {
        StringBuilder result = new StringBuilder();
        // The length comes from seed plus shiftCount. For the token call, -68 + 75 gives 7.
        int length = seed + shiftCount;
        int useTable;
        // A sum of -1 means the length should be read from the byte table instead.
        if (length == -1) {
            int i = stateCounter + 33;
            toggleCount = i % 128;
            if (i % 2 != 0) {
                useTable = 0;
            } else {
                useTable = 1;
            }
        } else {
            useTable = 0;
        }
        if (useTable != 0) {
            byte[] bytes = encodedBytes;
            if (bytes != null) {
                // The length is read from the table at flagSeed + offset, plus shiftCount, then
                // narrowed to a byte.
                length = (byte) (bytes[flagSeed + offset] + shiftCount);
            } else {
                length = (short) (((short[]) null)[flagSeed + offset] + shiftCount);
            }
        }
        // A length of zero or less skips decoding and returns an empty string.
        if (length > 0) {
            int i = toggleCount + 99;
            stateCounter = i % 128;
            int count;
            int extra;
            if (i % 2 == 0) {
                count = (offset + length) * 2 / flagSeed;
                extra = useTable != 0 ? 1 : 0;
            } else {
                count = offset + length - 2 + flagSeed;
                extra = useTable != 0 ? 1 : 0;
            }
            int index = count + extra;
            // The first char comes only from base plus keyOffset. Later chars build on it.
            char ch = (char) (base + keyOffset);
            result.append(ch);
            int position = 1;
            // Each later char is the previous one adjusted by a table byte combined with step and
            // mask. The index walks through the table while doing so.
            while (position < length) {
                int i2 = toggleCount + 67;
                stateCounter = i2 % 128;
                byte[] bytes = encodedBytes;
                if (bytes != null) {
                    int i3 = stateCounter + 89;
                    toggleCount = i3 % 128;
                    int nextIndex;
                    int nextChar;
                    if (i3 % 2 != 0) {
                        nextIndex = index + 56;
                        nextChar = ch - ((byte) (bytes[index] - step) ^ mask);
                    } else {
                        nextIndex = index - 1;
                        nextChar = ch + ((byte) (bytes[index] + step) ^ mask);
                    }
                    ch = (char) nextChar;
                    index = nextIndex;
                } else {
                    ch += (short) (((short[]) null)[index] + step) ^ mask;
                    index--;
                }
                result.append(ch);
                position++;
                int i4 = toggleCount + 113;
                stateCounter = i4 % 128;
            }
        }
        String tempString = result.toString();
        int i5 = toggleCount + 87;
        stateCounter = i5 % 128;
        return tempString;
    }

    /**
     * Returns Object's identity-based hash for this instance.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
