/*
 * Fetches the install attribution from the Adjust SDK on the main thread and passes it, with the
 * device ADID, to an EventTracker. start builds a retry task and posts an AttributionCallback,
 * which calls dispatchAttribution. While no attribution exists yet and retryEnabled holds, the
 * same retry task is posted again every 5 seconds. Once an attribution is sent, the handler and
 * task are cleared, which ends the polling.
 */
package com.dralatec.traceback.attribution;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public final class AdjustAttributionFetcher implements AttributionStarter {
    /**
     * Runs dispatchAttribution with the listener given to start, so start must run before any
     * retry is scheduled.
     */
    Runnable retryTask;
    // While set, a missing attribution is polled again.
    boolean retryEnabled = true;
    Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Copies each declared field of obj that has a non-null value into a map keyed by field name.
     * Any field whose read or String cast throws is skipped silently.
     */
    static Map<String, String> fieldsToMap(Object obj) {
        Map<String, String> result = new HashMap<String, String>();

        for (Field field : obj.getClass().getDeclaredFields()) {
            try {
                if (field.get(obj) != null) {
                    result.put(field.getName(), (String) field.get(obj));
                }
            } catch (Exception ignored) {
            }
        }

        return result;
    }

    /**
     * Sends the current attribution if it exists; otherwise it schedules another attempt 5000 ms
     * later. Every exception is swallowed, so a throw before the repost ends the polling.
     */
    void dispatchAttribution(final EventTracker listener) {
        try {
            AdjustAttribution attr = Adjust.getDefaultInstance().getAttribution();
            if (attr != null) {
                if (attr != null) {
                    listener.sendMapIfChanged(decode("", new int[]{}, true).intern(), fieldsToMap(attr), fetchAdid());
                }
                // Releases the handler and retry task once the attribution has been delivered.
                mainHandler = null;
                retryTask = null;
                return;
            } else {
                // retryEnabled is read under the class lock, so clearing it stops the loop at the
                // next attempt that finds no attribution.
                synchronized (AdjustAttributionFetcher.class) {
                    if (retryEnabled) {
                        mainHandler.postDelayed(retryTask, 5000L);
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns the ADID, or logs and returns null when the SDK call throws.
     */
    static String fetchAdid() throws UnsupportedEncodingException {
        String adid = null;
        try {
            adid = Adjust.getAdid();
        } catch (Throwable ex) {
            LogUtils.LogError(decode("", new int[]{}, false).intern(),
                    decode("", new int[]{}, false).intern(), ex);
            return null;
        }
        return adid;
    }

    @Override
    public final void start(final Context context, final EventTracker listener) {
        retryTask = new SafeRunnable() {
            @Override
            public final void safeRun() {
                dispatchAttribution(listener);
            }
        };
        // The first attempt is posted rather than run inline, so start returns at once and every
        // attempt runs on the main looper.
        new Handler(Looper.getMainLooper()).post(new AttributionCallback(this, listener));
    }

    private static char[] encodedChars = {};

    // Decodes a string from encodedChars using the bit flags, offset, length, shift and rotation given.
    static String decode(String data, int[] params, boolean reverse) throws UnsupportedEncodingException {
        byte[] bits = null;
        if (data != null) {
            bits = data.getBytes("ISO-8859-1");
        }
        int offset = params[0];
        int length = params[1];
        int shift = params[2];
        int rotation = params[3];
        char[] chars = new char[length];
        System.arraycopy(encodedChars, offset, chars, 0, length);
        char[] decoded;
        // Each output char is twice the source char, plus its bit flag, minus the previous output
        // char.
        if (bits != null) {
            decoded = new char[length];
            char previous = '\0';
            for (int i = 0; i < length; i++) {
                if (bits[i] == 1) {
                    decoded[i] = (char) ((chars[i] << 1) + 1 - previous);
                } else {
                    decoded[i] = (char) ((chars[i] << 1) - previous);
                }
                previous = decoded[i];
            }
        } else {
            decoded = chars;
        }
        // Rotates left by rotation places, for example length 5 and rotation 2 turn abcde into
        // cdeab.
        if (rotation > 0) {
            char[] copy = new char[length];
            System.arraycopy(decoded, 0, copy, 0, length);
            int rest = length - rotation;
            System.arraycopy(copy, 0, decoded, rest, rotation);
            System.arraycopy(copy, rotation, decoded, 0, rest);
        }
        char[] result;
        if (reverse) {
            result = new char[length];
            for (int i = 0; i < length; i++) {
                result[i] = decoded[length - i - 1];
            }
        } else {
            result = decoded;
        }
        // Subtracts shift from every char after any rotation and reversal.
        if (shift > 0) {
            for (int i = 0; i < length; i++) {
                result[i] -= params[2];
            }
        }
        return new String(result);
    }
}
