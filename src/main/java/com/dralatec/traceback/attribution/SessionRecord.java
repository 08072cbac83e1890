/*
 * Wraps a JSON object whose constructor requires a nested object holding a string and a nonzero
 * long, plus a top-level string. The nested int key is not checked, so getId falls back to 0 when
 * it is missing. Accessors use opt* calls, so they return defaults instead of throwing. equals and
 * hashCode use the top-level string, while compareTo orders by the nested long and then the nested
 * int, so two records can compare as 0 yet be unequal. Key names come from decode, which reads
 * from xorTable.
 */
package com.dralatec.traceback.attribution;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps a JSON record. Records are ordered by a long value of the nested object
 * and then by an int value of the same nested object.
 */
public final class SessionRecord implements Comparable {
    private JSONObject data;
    private boolean fromRemote;
    
    public SessionRecord(final JSONObject data, final boolean fromRemote) throws JSONException {
        if (data == null) {
            throw new NullPointerException(decode(19, 24, '\0').intern());
        }

        // Verifying that data has all the keys we want, else throw exceptions.
        if (data.getJSONObject(decode(0, 8, '\0').intern()) == null) {
            throw new JSONException(decode(43, 32, '\0').intern());
        }

        if (data.getJSONObject(decode(0, 8, '\0').intern()).getString(decode(75, 4, '\ua6bf').intern()) == null) {
            throw new JSONException(decode(79, 24, '\u7546').intern());
        }

        // A long that is present but equal to 0 is also rejected.
        if (data.getJSONObject(decode(0, 8, '\0').intern()).getLong(decode(8, 2, '\0').intern()) == 0) {
            throw new JSONException(decode(103, 21, '\ue061').intern());
        }

        if (data.getString(decode(12, 4, '\0').intern()) == null) {
            throw new JSONException(decode(124, 24, '\uf670').intern());
        }

        this.data = data;
        this.fromRemote = fromRemote;
    }

    public final synchronized JSONObject getData() {
        return data;
    }

    /**
     * Hands the wrapped object and desiredLength to JsonUtils.truncateStrings under the instance
     * lock; with null data it does nothing.
     */
    public final synchronized void persist(int desiredLength) {
        if (this.data != null) {
            JsonUtils.truncateStrings(this.data, desiredLength);
        }
    }

    public final JSONObject getPayload() {
        return this.getData().optJSONObject(decode(0, 8, '\0').intern());
    }

    private long getTimestamp() {
        return this.getData().optJSONObject(decode(0, 8, '\0').intern()).optLong(decode(8, 2, '\0').intern());
    }

    private long getId() {
        // The nested value is read as an int and widened to long.
        return this.getData().optJSONObject(decode(0, 8, '\0').intern()).optInt(decode(10, 2, '\0').intern());
    }

    public final String getLabel() {
        return this.getData().optString(decode(12, 4, '\0').intern());
    }

    public final String getTag() {
        return this.getData().optJSONObject(decode(0, 8, '\0').intern()).optString(decode(16, 3, '\ueca2').intern(), null);
    }

    /**
     * Writes to the nested key that getTag reads, not to the top-level key that getLabel returns;
     * a JSONException from put is ignored.
     */
    public final void setLabel(String desiredLabel) {
        try {
            this.getData().optJSONObject(decode(0, 8, '\0').intern()).put(decode(16, 3, '\ueca2').intern(), desiredLabel);
        } catch (JSONException e) {
        }
    }

    @Override
    public final String toString() {
        return this.getData().toString();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        SessionRecord that = (SessionRecord) obj;
        return this.getData().optString(decode(12, 4, '\0').intern()).equals(that.getData().optString(decode(12, 4, '\0').intern()));
    }

    @Override
    public final int hashCode() {
        return (this.getData() != null) ? this.getLabel().hashCode() : 0;
    }

    @Override
    public final int compareTo(Object obj) {
        // A non-SessionRecord argument throws ClassCastException. Example: timestamps 5 and 5 tie,
        // so ids 2 and 7 decide and the result is -1.
        SessionRecord that = (SessionRecord) obj;
        long thisTime = this.getTimestamp();
        long thatTime = that.getTimestamp();
        if (thisTime < thatTime) return -1;
        if (thisTime != thatTime) return 1;
        long thisId = this.getId();
        long thatId = that.getId();
        return ((thisId < thatId) ? -1 : ((thisId != thatId) ? 1 : 0));
    }

    private static long xorKey = 7319608102474971522L;
    private static char[] xorTable = {};

    // Decodes an obfuscated string constant from the table.
    private static String decode(int start, int length, char xor) {
        char[] charArray = new char[length];
        for (int index = 0; index < length; index++) {
            // Each char is the table entry at start + index, XORed with xorKey * index and with
            // xor, then cut to 16 bits. At index 0 the product is 0, so only xor applies.
            charArray[index] = (char) (xorTable[start + index] ^ (xorKey * index) ^ xor);
        }
        String result = new String(charArray);
        return result;
    }
}
