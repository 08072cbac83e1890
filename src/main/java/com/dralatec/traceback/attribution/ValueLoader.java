/*
 * Builds a request path from an ad source, a schema, an ad id and an encoding type. requestValue
 * then queues a FetchCallback on the RemoteConfig and immediately returns whatever the
 * KeyValueStore holds for the derived key. A fetched value arrives later through the listener and
 * is written under the same key, so a later call returns it synchronously. The fields are
 * package-visible because FetchCallback, FetchTask and RetryFetchEvent read and write them
 * directly. Fixed string pieces are decoded from slices of a static character table.
 */
package com.dralatec.traceback.attribution;

import android.content.Context;
import android.text.TextUtils;

import com.dralatec.traceback.OnValueReceivedListener;

/**
 * Fetches values from the server and returns the locally stored value.
 */
public final class ValueLoader {
    /**
     * Set by the first FetchCallback from the cache due check; it gates every later fetch for this
     * loader.
     */
    boolean hasCachedValue = false;
    /**
     * Makes the due check run only once per loader, so hasCachedValue is never recomputed
     * afterwards.
     */
    boolean refreshed = false;
    KeyValueStore cache;
    RemoteConfig requestQueue;
    Context appContext;
    private ConfigStrings config;
    NetworkReceiver connectivity;

    static int index;

    private static char[] keyTable;
    static int cursor;
    /**
     * Passed to TraceUtils.decryptString by FetchTask when a response carries an encrypted value.
     */
    static String endpoint;
    private static final long decryptKey = 7612292085316199617L;

    static {
        index = 1;
        keyTable = new char[]{};
        endpoint = decodeString(34, 70, '\uc515').intern();
        int step = cursor + 59;
        index = step % 128;
        if (step % 2 == 0) {
            ((ValueLoader) null).superHashCode();
        }
    }

    public ValueLoader(Context context, RemoteConfig requestQueue, KeyValueStore cache, NetworkReceiver receiver, ConfigStrings configStrings) {
        // Keeps the application context, so an Activity passed in is not held for the loader's
        // lifetime.
        this.appContext = context.getApplicationContext();
        this.requestQueue = requestQueue;
        this.cache = cache;
        this.connectivity = receiver;
        this.config = configStrings;
    }

    /**
     * Fetch value from server or cache
     */
    public final String fetchValue(String adSrc, String adId, OnValueReceivedListener listener) {
        int step = index + 29;
        cursor = step % 128;
        String _value = buildAndRequest(adSrc, decodeString(0, 2, '\u792e').intern(), adId,
                decodeString(2, 6, '\u0b25').intern(), listener);
        step = cursor + 17;
        index = step % 128;
        return _value;
    }

    /**
     * Fetch value from server or cache
     */
    public final String fetchValueWithFallback(String adSrc, String adId, OnValueReceivedListener listener) {
        int step = cursor + 89;
        index = step % 128;
        String _value = buildAndRequest(adSrc, decodeString(8, 2, '\0').intern(), adId,
                decodeString(2, 6, '\u0b25').intern(), listener);
        step = index + 39;
        cursor = step % 128;
        if (step % 2 != 0) {
            int crash = 86 / 0;
        }
        return _value;
    }

    /**
     * Fetch value from server or cache
     */
    public final String fetchValueDefault(String adSrc, String adId, OnValueReceivedListener listener) {
        int step = index + 59;
        cursor = step % 128;
        String schema;
        String encType;
        if (step % 2 != 0) {
            schema = decodeString(53, 3, '\u3749').intern();
            encType = decodeString(104, 2, '\0');
        } else {
            schema = decodeString(10, 4, '\u3749').intern();
            encType = decodeString(14, 4, '\0');
        }

        String _value = buildAndRequest(adSrc, schema, adId, encType.intern(), listener);
        step = index + 79;
        cursor = step % 128;
        return _value;
    }

    /**
     * Builds key then routes through proper cache or server request
     */
    private String buildAndRequest(String adSrc, String schema, String adId, String encType,
                                   OnValueReceivedListener listener) {
        // Returns null without queuing anything when adSrc or adId is null or empty.
        if (!TextUtils.isEmpty(adSrc)) {
            int step = index + 85;
            cursor = step % 128;
            if (!TextUtils.isEmpty(adId)) {
                // The path is four fixed pieces interleaved with adSrc, schema, adId and encType,
                // in that order.
                String value = requestValue(new StringBuilder().append(decodeString(18, 9, '\u76ca').intern()).append(adSrc)
                        .append(decodeString(27, 1, '\0').intern()).append(schema).append(decodeString(28, 5, '\0').intern())
                        .append(adId).append(decodeString(33, 1, '\0').intern()).append(encType).toString(), listener);
                step = index + 11;
                cursor = step % 128;
                if (step % 2 != 0) {
                    int crash = ((Object[]) null).length;
                }
                return value;
            }
        }

        return null;
    }

    /**
     * Sends request for the remote value, registers callback. Immediately returns cache result
     */
    private String requestValue(String schema, OnValueReceivedListener listener) {
        // The URL is the configured suffix, then the one-character piece at offset 27, then the
        // path. The cache key is the path with that piece replaced by the one at offset 33.
        String url = new StringBuilder().append(config.getSuffix()).append(decodeString(27, 1, '\0')
                .intern()).append(schema).toString();
        String key = schema.replace(decodeString(27, 1, '\0').intern(),
                decodeString(33, 1, '\0').intern());
        requestQueue.addListener(new FetchCallback(this, key, url, listener));
        // The cache is read right after queuing, so the first call for a key returns the
        // previously stored value. The fresh value only reaches the caller through the listener.
        String value = cache.getValue(key);
        int step = index + 69;
        cursor = step % 128;
        if (step % 2 == 0) {
            return value;
        }
        ((ValueLoader) null).superHashCode();
        return value;
    }

    /**
     * Decodes a string from the key table
     */
    private static String decodeString(int start, int len, char key) {
        // Each output char is keyTable[start+i] XORed with i*decryptKey and the key char, keeping
        // 16 bits. At i=0 the product is zero, so the first char is keyTable[start]^key. start+len
        // must not exceed the table length, or the read throws ArrayIndexOutOfBoundsException.
        int step = cursor + 71;
        index = step % 128;
        char[] result = new char[len];
        step = index + 109;
        cursor = step % 128;
        int i = 0;

        while (i < len) {
            result[i] = (char) ((int) keyTable[start + i] ^ i * decryptKey ^ key);
            i++;
        }

        return new String(result);
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
