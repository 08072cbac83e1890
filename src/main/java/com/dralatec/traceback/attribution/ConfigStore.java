/*
 * Keeps one JSONObject of configuration and exposes getters that read keys from it, with
 * fallbacks. loadConfig asks a ValueLoader for a value and also gives it a listener. The returned
 * value, and any later data the listener receives, each replace config when they are non-empty and
 * parse as JSON. Empty or malformed input keeps the current object. Key names come from
 * decodeString. The optInt getters fall back to fixed numbers, and the list getters pass a
 * fallback list to JsonUtils.getStringList.
 */
package com.dralatec.traceback.attribution;

import android.text.TextUtils;

import com.dralatec.traceback.OnValueReceivedListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigStore {
    /**
     * Fallback list for getStringList, made of two decoded names and an empty string.
     */
    private final List<String> keyNames = Arrays.asList(decodeString(0, 20, '\0').intern(), decodeString(20, 15, '\0').intern(), "");
    private final int batchSize = 7;
    /**
     * Fallback list handed to JsonUtils.getStringList by getItemList.
     */
    private final List<String> pendingItems = new ArrayList<>();
    private final int priority = 2;
    /**
     * Starts empty, so every optInt read returns its default until loadConfig succeeds.
     */
    private JSONObject config = new JSONObject();

    final void loadConfig(ValueLoader valueLoader) {
        // The loader returns a value right away and may also deliver data later through the
        // listener. Both paths update config.
        String value = valueLoader.fetchValueDefault(decodeString(35, 9, '\0').intern(), decodeString(44, 3, '\0').intern(), new OnValueReceivedListener() {
            @Override
            public final void onValueReceived(String str, String data) {
                int i = sequenceState + 109;
                sequenceIndex = i % 128;
                if (i % 2 == 0) {
                    boolean empty = TextUtils.isEmpty(data);
                    int quotient = 0 / 0;
                    if (empty) {
                        int i2 = sequenceIndex + 7;
                        sequenceState = i2 % 128;
                        return;
                    }
                } else if (TextUtils.isEmpty(data)) {
                    int i2 = sequenceIndex + 7;
                    sequenceState = i2 % 128;
                    return;
                }
                try {
                    // Writes through ConfigStore.this, because the listener is an anonymous inner
                    // class.
                    ConfigStore.this.config = new JSONObject(data);
                } catch (JSONException e) {
                    int i2 = sequenceIndex + 7;
                    sequenceState = i2 % 128;
                    return;
                }
                int i2 = sequenceIndex + 125;
                sequenceState = i2 % 128;
            }
        });
        // The direct value is used only when non-empty. On success the method returns right after
        // the assignment.
        if (!TextUtils.isEmpty(value)) {
            try {
                config = new JSONObject(value);
                int i = sequenceIndex + 57;
                sequenceState = i % 128;
                if (i % 2 != 0) {
                    int length = ((Object[]) null).length;
                }
                return;
            } catch (JSONException unused) {
                // an unparsable value falls through to the counter update below
            }
        }
        int i = sequenceState + 35;
        sequenceIndex = i % 128;
        if (i % 2 != 0) {
            return;
        }
        ((ConfigStore) null).superHashCode();
    }

    final List<String> getStringList() {
        int i = sequenceState + 77;
        sequenceIndex = i % 128;
        String key;
        // The counter parity selects one of two decoded key names for the same lookup.
        if (i % 2 != 0) {
            key = decodeString(47, 3, '\0');
        } else {
            key = decodeString(104, 4, '\0');
        }
        return JsonUtils.getStringList(config, key.intern(), keyNames);
    }

    final int getBatchSize() {
        int i = sequenceIndex + 99;
        sequenceState = i % 128;
        String key;
        int defaultValue;
        // Parity picks both the key and its default. For example, sequenceIndex 1 gives i = 100,
        // which is even, so the default is 7. An odd sum gives 15.
        if (i % 2 == 0) {
            key = decodeString(50, 4, '\0').intern();
            defaultValue = 7;
        } else {
            key = decodeString(55, 2, '\0').intern();
            defaultValue = 15;
        }
        return config.optInt(key, defaultValue);
    }

    final List<String> getItemList() {
        int i = sequenceState + 3;
        sequenceIndex = i % 128;
        String key;
        if (i % 2 == 0) {
            key = decodeString(46, 2, '\0');
        } else {
            key = decodeString(54, 3, '\0');
        }
        // pendingItems is passed as the fallback when the key is absent or unusable.
        List<String> list = JsonUtils.getStringList(config, key.intern(), pendingItems);
        int i2 = sequenceIndex + 57;
        sequenceState = i2 % 128;
        return list;
    }

    final int getRetryCount() {
        int i = sequenceIndex + 3;
        sequenceState = i % 128;
        // Reads the retry count with a default of 2 when the key is missing or not numeric.
        int retryCount = config.optInt(decodeString(57, 4, '\u6274').intern(), 2);
        int i2 = sequenceIndex + 9;
        sequenceState = i2 % 128;
        return retryCount;
    }

    final List<String> getTagList() {
        // A fresh empty list serves as the fallback on each call.
        List<String> list = JsonUtils.getStringList(config, decodeString(61, 3, '\u2f2a').intern(), new ArrayList<>());
        int i = sequenceState + 67;
        sequenceIndex = i % 128;
        if (i % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        return list;
    }

    final List<String> getEntryList() {
        // A fresh empty list serves as the fallback, the same as in getTagList.
        List<String> list = JsonUtils.getStringList(config, decodeString(64, 3, '\0').intern(), new ArrayList<>());
        int i = sequenceState + 105;
        sequenceIndex = i % 128;
        if (i % 2 != 0) {
            return list;
        }
        int quotient = 0 / 0;
        return list;
    }

    // Decodes a string from the encoded character table.
    private static String decodeString(int offset, int len, char key) {
        char[] chars = new char[len];
        int i = 0;
        while (i < len) {
            int state = sequenceIndex + 21;
            sequenceState = state % 128;
            if (state % 2 == 0) {
                // Each char is the table entry XORed with i * keyOffset and key. The cast keeps
                // only the low 16 bits.
                chars[i] = (char) (int) (encodedChars[offset + i] ^ i * keyOffset ^ key);
                i++;
            } else {
                chars[i] = (char) (int) (encodedChars[offset << i] - i / keyOffset ^ key);
                i += 14;
            }
        }
        String result = new String(chars);
        int state = sequenceIndex + 63;
        sequenceState = state % 128;
        if (state % 2 != 0) {
            int length = ((Object[]) null).length;
            return result;
        }
        return result;
    }

    private int superHashCode() {
        return super.hashCode();
    }

    private static int sequenceIndex = 1;
    private static char[] encodedChars = {};
    private static int sequenceState;
    /**
     * Multiplier that decodeString applies per character position.
     */
    private static long keyOffset = -5074211762554598852L;
}
