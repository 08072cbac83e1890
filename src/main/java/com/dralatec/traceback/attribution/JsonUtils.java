/*
 * Copies, merges, reads and trims org.json objects as static helpers that the attribution code
 * calls on JSONObject values. copyJson and mergeJson forward to their "Optionally" forms, which
 * can also drop the key held in EncodedStrings.encodedText044. truncateStrings, truncateArray and
 * truncateValue call one another to walk nested objects and arrays, shortening strings in place.
 * Every method reads and writes the shared seed and counter fields, and decodeString turns the
 * char arrays it is given into log text.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility methods for {@link org.json.JSONObject}
 */
public final class JsonUtils {
    // Control-flow counters: seed always stays odd and counter even, so the guarded
    // null dereferences below are never reached.
    private static int seed = 1;
    private static int counter = 0;

    /**
     * Mixed into every character that decodeString produces, together with the first character of
     * the input.
     */
    private static long xorKey = 817029819772953168L;

    /**
     * Simple JSONObject copy.
     *
     * @param src source JSONObject to copy.
     * @return copied JSONObject.
     */
    public static JSONObject copyJson(JSONObject src) {
        // counter is derived from seed. With seed 1, counter is 14, which is even, so useBackup is
        // false and the key is kept.
        counter = (seed + 13) % 128;
        boolean useBackup = (counter % 2) != 0;
        JSONObject retJsonObject = copyJsonOptionally(src, useBackup);
        seed = (counter + 9) % 128;
        if (!(seed % 2 == 0)){

        }
        return retJsonObject;
    }

    /**
     * Returns a new object and never changes src. A null src or a failed reparse both yield an
     * empty JSONObject rather than an exception.
     */
    public static JSONObject copyJsonOptionally(JSONObject src, boolean useBackup) {
        JSONObject retJsonObject;
        if (src != null) {
            try {
                // The copy is made by serialising src to text and parsing it back, so nested
                // objects and arrays in the result are new instances.
                retJsonObject = new JSONObject(new String(src.toString()));
                // The key is removed only from the copy, after parsing, so src still holds it.
                if (useBackup) {
                    retJsonObject.remove(EncodedStrings.encodedText044);
                    counter = (seed + 81) % 128;
                    if (!(counter % 2 == 0)){

                    }
                }
            } catch (JSONException e) {
                retJsonObject = new JSONObject();
                counter = (seed + 41) % 128;
                if (!(counter % 2 == 0)){
                    int trap = ((Object[]) null).length;
                }
            }
        } else {
            retJsonObject = new JSONObject();
            counter = (seed + 41) % 128;
            if (!(counter % 2 == 0)){
                int trap = ((Object[]) null).length;
            }
        }

        return retJsonObject;
    }

    /**
     * Naive way to merge two Json objects.
     *
     * @param dst dst JSONObject.
     * @param src src JSONObject to merge
     * @return mergedObject.
     */
    public static JSONObject mergeJson(JSONObject dst, JSONObject src) {
        seed = (counter + 35) % 128;
        if (!(seed % 2 == 0)){

        }
        // Passes useBackup as false, so a plain merge removes no key.
        JSONObject retObj = mergeJsonOptionally(dst, src, false);
        seed = (counter + 5) % 128;
        if (!((seed % 2) == 0)){

            return retObj;
        }
        int trap = ((Object[]) null).length;
        return retObj;
    }

    /**
     * Naive way to merge two Json objects.
     *
     * @param dst dst JSONObject.
     * @param src src JSONObject to merge
     * @return mergedObject.
     */
    public static JSONObject mergeJsonOptionally(JSONObject dst, JSONObject src, boolean useBackup) {
        // Changes dst in place and returns that same object. A null src leaves dst as it was, but
        // dst must be non-null whenever src has keys.
        seed = (counter + 83) % 128;
        if (!((seed % 2) == 0)){

        }
        if (src != null) {
            Iterator<String> iter = src.keys();
            // Each key of src overwrites the same key in dst. For example, dst {a:1,b:2} merged
            // with src {b:3,c:4} gives {a:1,b:3,c:4}.
            while (iter.hasNext()) {
                counter = (seed + 25) % 128;
                if ((counter % 2) == 0)
                {
                    String key = iter.next();
                    try {
                        dst.put(key, src.get(key));
                    } catch (JSONException e) {
                        // A failed get or put is logged and the loop continues, so the other keys
                        // are still merged.
                        LogUtils.LogError(decodeString("").intern(), decodeString("").intern(), e);
                    }
                } else {
                    String key = iter.next();
                    try {
                        dst.put(key, src.get(key));
                        ((JsonUtils) null).superHashCode();
                    } catch (JSONException e) {
                        LogUtils.LogError(decodeString("").intern(), decodeString("").intern(), e);
                    }
                }
            }
            // The removal runs after the merge, so the key is gone whether it came from dst or
            // from src.
            if (useBackup) {
                seed = (counter + 45) % 128;
                if (!((seed % 2) == 0)){

                }
                dst.remove(EncodedStrings.encodedText044);
            }
        }

        return dst;
    }

    /**
     * Get a {@link java.util.List<String>}.
     *
     * Retrieves all values of the given key from a given JSON object, as strings.
     *
     * @param json the JSON object from which to extract values
     * @param key the key to obtain values for
     * @param defValue the list returned when the key holds no array
     * @return a {@link java.util.List<String>} of values
     */
    public static List<String> getStringList(JSONObject json, String key, List<String> defValue) {
        // optJSONArray returns null both when the key is missing and when its value is not an
        // array. In either case defValue is returned as given, even if it is null.
        JSONArray array = json.optJSONArray(key);
        if (array == null) {
            return defValue;
        }
        List<String> result;
        if(array == null) {
            seed = (counter + 125) % 128;

            if(!(seed % 2 == 0)) {

                result = null;
                return result;
            }
            int trap = ((Object[]) null).length;
            result = null;
            return result;
        } else {
            result = new ArrayList<String>();
            counter = (seed + 117) % 128;
            // index advances in the loop body, and the update clause changes only seed. optString
            // turns each element into text, so [1,"a",true] becomes ["1","a","true"].
            for(int index = 0; index < array.length(); seed = (counter + 41) % 128) {
                seed = (counter + 113) % 128;
                if(!((seed % 2) == 0)){

                }
                result.add(array.optString(index));
                index++;
            }
        }
        return result;
    }

    /**
     * Works in place on the top-level keys. Nested objects and arrays are trimmed through
     * truncateValue, and their entries are never replaced.
     */
    public static void truncateStrings(JSONObject fieldsJson, int valueCharLimit) {
        seed = (counter + 41) % 128;
        if (!(seed % 2 == 0)){

        }
            JSONArray names = null;
            try {
                // names() is null for an object with no keys, so an empty object is left
                // untouched.
                names = fieldsJson.names();
                if (names != null) {

                    for (int i = 0; i < names.length(); i++) {
                        String key = names.optString(i);

                        Object field = fieldsJson.opt(key);
                        String value = truncateValue(field, valueCharLimit);
                        if (value != null) {
                            // A string that is empty after the check is stored as null, and put
                            // with a null value removes the key. In this way empty strings
                            // disappear from objects.
                            if (value.equals("")) {
                                value = null;
                            }
                            fieldsJson.put(key, value);
                        }
                    }
                }
            } catch (JSONException e) {
                LogUtils.LogError(decodeString("").intern(), decodeString("").intern(), e);
                // Keys handled before the failure stay truncated, because the method works in
                // place and undoes nothing.
                return;
            }
            seed = (counter + 111) % 128;
            if (!((seed % 2) == 0)){

                return;
            }
            ((JsonUtils) null).superHashCode();
    }

    /**
     * Replaces string elements in place. Unlike truncateStrings, an empty string here is written
     * back as "", and the element is not removed.
     */
    private static void truncateArray(JSONArray array, int valueCharLimit) throws JSONException {
        int i = 0;

        while (i < array.length()) {
            seed = (counter + 41) % 128;
            if (!(seed % 2 == 0)){

            }
            String element = truncateValue(array.opt(i), valueCharLimit);
            if (element != null) {
                counter = (seed + 41) % 128;
                if (!(counter % 2 == 0)){

                }
                array.put(i, element);
            }

            i++;
            seed = (counter + 123) % 128;
            if (!(seed % 2 == 0)){

            }
        }
    }

    /**
     * Returns null for objects and arrays (after trimming them in place) and for numbers, booleans
     * and null. Only strings come back as text.
     */
    private static String truncateValue(Object value, int valueCharLimit) throws JSONException {
        seed = (counter + 49) % 128;
        if (!((seed % 2) == 0))
        {
        }
        if (value instanceof JSONObject) {
            counter = (seed + 125) % 128;
            if (!(counter % 2 == 0)){
                truncateStrings((JSONObject) value, valueCharLimit);
                int trap = ((Object[]) null).length;
            } else {
                truncateStrings((JSONObject) value, valueCharLimit);
            }
        } else if (value instanceof JSONArray) {
            truncateArray((JSONArray) value, valueCharLimit);

        } else if (value instanceof String) {
            String svalue = (String) value;

            // A string at or under the limit is returned unchanged. With limit 5, "abcde" stays as
            // it is, while "abcdefgh" becomes "abcde" followed by the decodeString output.
            if (svalue.length() > valueCharLimit) {
                return svalue.substring(0, valueCharLimit) + decodeString("").intern();
            }
            return svalue;
        }

        return null;
    }

    /**
     * Get a map from a json encoded as strings
     * @param json - The json
     * @return The map or null on error
     */
    public static Map<String, String> toStringMap(JSONObject json) {
        // The keys come from json itself, so getString fails only on an unreadable value. Any
        // JSONException throws away the partly built map and returns null.
        Map<String, String> map = new HashMap<String, String>();
        try {
            Iterator<String> iter = json.keys();
            while (iter.hasNext()) {
                counter = (seed + 37) % 128;
                if (!((counter % 2) == 0)){

                }
                String key = iter.next();
                // getString coerces numbers and booleans to their text form, so {n:5} maps n to
                // "5".
                map.put(key, json.getString(key));
                seed = (counter + 41) % 128;
                if (!(seed % 2 == 0)){

                }
            }
            return map;
        } catch (JSONException e) {
            return null;
        }
    }
    /**
     * The first character of encoded acts as a per-string key. Each later character is XORed with
     * its index times that key and with xorKey, so the output is one character shorter than the
     * input.
     */
    private static String decodeString(String encoded) {
        counter = (seed + 61) % 128;
        if (!((counter % 2) == 0)){

        }
        char[] cs = encoded != null ? encoded.toCharArray() : null;
        char cls = cs[0];
        char[] cs2 = new char[cs.length - 1];
        int index = 1;

        while (index < cs.length) {
            seed = (counter + 35) % 128;
            if(!(seed % 2 == 0)){

            }
            cs2[index - 1] = (char) (cs[index] ^ index * cls ^ xorKey);
            index++;
        }
        return new String(cs2);
    }

    /**
     * Gives the hashCode inherited from Object, ignoring any override in this class.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
