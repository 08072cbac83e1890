/*
 * Runs in the background with a URL, a key and a listener. It fetches the URL through HttpHelper,
 * optionally decrypts the body, stores it in the loader's cache with a timestamp and posts it to
 * the listener on the main thread. When the connectivity receiver reports it is not receiving, a
 * RetryFetchEvent is registered as a local event so the request is queued again later. Failures
 * are logged through ErrorLogger, and the task returns null in every case.
 */
package com.dralatec.traceback.attribution;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dralatec.traceback.OnValueReceivedListener;

import java.nio.charset.Charset;

import org.json.JSONObject;

/**
 * Fetches the value from the server, stores it and delivers it to the listener.
 */
final class FetchTask extends AsyncTask<Object, Object, Object> {
    private static int tick = 1;
    private static final long decryptKey = 8510044873585216165L;
    private static int counter = 0;
    final FetchCallback callback;

    FetchTask(FetchCallback callback) {
        this.callback = callback;
    }

    @Override
    protected final Object doInBackground(Object... values) {
        // Every early exit uses break fetch to reach the shared tail, which returns null.
        fetch:
        {
            try {
                // The casts expect url, key and listener in that order, as FetchCallback passes
                // them. A wrong type throws ClassCastException, which the outer handler logs.
                String url = (String) values[0];
                String key = (String) values[1];
                OnValueReceivedListener listener = (OnValueReceivedListener) values[2];

                // When there is no connection, no request is made; the registered retry event
                // re-queues a FetchCallback when it fires.
                if (!this.callback.loader.connectivity.isReceiving()) {
                    TraceUtils.registerLocalEvent(
                            this.callback.loader.appContext,
                            EncodedStrings.encodedText015,
                            new RetryFetchEvent(this, key, url, listener));
                    break fetch;
                }
                try {
                    KeyedValue response = HttpHelper.fetch(url);
                    // A null response or any status other than 200 ends the task. A retry is
                    // registered only if connectivity is also down.
                    if (response == null || response.getDetail().getCode() != 200) {
                        if (!this.callback.loader.connectivity.isReceiving()) {
                            TraceUtils.registerLocalEvent(
                                    this.callback.loader.appContext,
                                    EncodedStrings.encodedText015,
                                    new RetryFetchEvent(this, key, url, listener));
                        }
                        break fetch;
                    }
                    String responseStr = HttpHelper.getResponseBody(response);

                    // check encryption parameters
                    JSONObject responseJson = new JSONObject(responseStr);
                    String value = responseJson.optString(decodeString("").intern());
                    // When the decoded field is present and non-empty, the body is replaced by
                    // TraceUtils.decryptString, using two companion fields and
                    // ValueLoader.endpoint. Otherwise the raw body is kept.
                    if (!TextUtils.isEmpty(value)) {
                        String adId = responseJson.optString(decodeString("").intern());
                        String encType = responseJson.optString(decodeString("").intern());
                        responseStr = TraceUtils.decryptString(value, ValueLoader.endpoint, adId, encType);
                    }

                    Charset charset = Charset.forName(decodeString("").intern());
                    // A body the named charset cannot encode is logged with its URL and dropped,
                    // leaving the cache unchanged.
                    if (!charset.newEncoder().canEncode(responseStr)) {
                        ErrorLogger.logError(decodeString("").intern(),
                                new StringBuilder().append(decodeString("").intern()).append(url)
                                        .append(decodeString("").intern()).toString(),
                                null, false);
                        break fetch;
                    }
                    // An empty result is neither cached nor delivered.
                    if (TextUtils.isEmpty(responseStr)) {
                        break fetch;
                    }

                    // update this object's cache
                    this.callback.loader.cache.putWithTimestamp(key, responseStr);

                    // return new value to client
                    Handler mainThread = new Handler(Looper.getMainLooper());
                    // The cache is written before this post, and the listener then runs on the
                    // main looper's thread.
                    mainThread.post(new ValueDeliveryTask(this, listener, key, responseStr));
                } catch (Exception e) {
                    // When offline, a request exception leads to a retry registration, as with a
                    // non-200 response. Otherwise it is logged with the URL.
                    if (!this.callback.loader.connectivity.isReceiving()) {
                        TraceUtils.registerLocalEvent(
                                this.callback.loader.appContext,
                                EncodedStrings.encodedText015,
                                new RetryFetchEvent(this, key, url, listener));
                        break fetch;
                    }
                    ErrorLogger.logError(decodeString("").intern(),
                            new StringBuilder().append(decodeString("").intern()).append(url).toString(),
                            e, false);
                    break fetch;
                }
            } catch (Exception e) {
                ErrorLogger.logError(decodeString("").intern(),
                        decodeString("").intern(),
                        e, false);
                break fetch;
            }
            int step = counter + 105;
            tick = step % 128;
        }

        int step = counter + 73;
        tick = step % 128;
        return null;
    }

    /**
     * Decodes an obfuscated string
     */
    private static String decodeString(String encrypted) {
        // CharPermuter reorders the input under decryptKey. The loop then rewrites characters from
        // position 4 onward, and the first four are dropped from the result. In the odd-step
        // branch, position i mixes in decoded[i % 4] and (i - 4) * decryptKey. In the even-step
        // branch it mixes in decoded[i >>> 2] and then jumps 32 positions.
        char[] chars = null;
        if (encrypted != null) {
            int step = tick + 59;
            counter = step % 128;
            if (step % 2 == 0) {
                chars = encrypted.toCharArray();
            } else {
                chars = encrypted.toCharArray();
                int crash = ((Object[]) null).length;
            }
        }

        char[] decoded = CharPermuter.permuteChars(decryptKey, chars);
        int i = 4;
        while (i < decoded.length) {
            int step = counter + 43;
            tick = step % 128;
            if (step % 2 != 0) {
                decoded[i] = (char) (int) (decoded[i] ^ decoded[i % 4] ^ (i - 4) * decryptKey);
                i++;
                continue;
            }

            decoded[i] = (char) (int) ((decoded[i] | decoded[i >>> 2]) ^ i << 3 & decryptKey);
            i += 32;
        }

        // The permuted array needs at least four characters. For example, length 10 yields a
        // 6-character string built from positions 4 to 9.
        return new String(decoded, 4, decoded.length - 4);
    }
}
