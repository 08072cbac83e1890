// Stand-in for the key-value library the attribution library uses (outside library, not rebuilt): its store.
package com.dralatec.keeva;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * A small key-value store kept in the app's private preferences file of the given name. The
 * "NonEncrypted" calls take keys as given; the password is for encrypted entries, which no caller
 * uses. A query is a key prefix.
 */
public final class Keeva {
    private static final String TAG = "Keeva";
    private final SharedPreferences prefs;

    public Keeva(Context context, String name, String password) {
        this.prefs = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getForNonEncryptedKey(String key) {
        String value = prefs.getString(key, null);
        if (KeevaConfig.logDebug) {
            Log.d(TAG, "get " + key + " -> " + value);
        }
        return value;
    }

    public void putForNonEncryptedKey(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public void removeForNonEncryptedKey(String key) {
        prefs.edit().remove(key).commit();
    }

    public int countForNonEncryptedQuery(String query) {
        return getForNonEncryptedQuery(query).size();
    }

    public HashMap<String, String> getForNonEncryptedQuery(String query) {
        return getForNonEncryptedQuery(query, Integer.MAX_VALUE);
    }

    /** Entries whose key starts with query, in key order, at most limit of them. */
    public HashMap<String, String> getForNonEncryptedQuery(String query, int limit) {
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getKey().startsWith(query) && entry.getValue() instanceof String) {
                sorted.put(entry.getKey(), (String) entry.getValue());
            }
        }
        HashMap<String, String> result = new HashMap<>();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            if (result.size() >= limit) {
                break;
            }
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }
}
