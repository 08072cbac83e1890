package com.dralatec.traceback.attribution;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.Map;

import net.singular.sdk.Singular;

public final class AttributionFetcher implements AttributionStarter {

    static int counter = 0;
    static int sequence = 1;
    private static char mask = '\u7f5e';
    boolean attributionReceived = false;
    int retryCount = 0;
    boolean singularEnabled = false;

    static String decodeString(char seed, String buf1, String input, int offset, String buf2) {
        int step = sequence + 115;
        counter = step % 128;
        if (step % 2 != 0) {
            int crash = 9 / 0;
        }
        char[] bufA = null;
        if (buf2 != null) {
            step = counter + 3;
            sequence = step % 128;
            bufA = buf2.toCharArray();
            if (step % 2 == 0) {
                int crash = 98 / 0;
            }
        }
        char[] raw = null;
        if (input != null) {
            raw = input.toCharArray();
            step = sequence + 95;
            counter = step % 128;
        }
        char[] bufB = buf1 != null ? buf1.toCharArray() : null;

        bufA = bufA.clone();
        bufB = bufB.clone();

        bufA[0] = (char) (bufA[0] ^ seed);
        bufB[2] = (char) (bufB[2] + offset);

        char[] out = new char[raw.length];
        for (int i = 0; i < raw.length; i++) {
            sequence = (counter + 91) % 128;
            if (sequence % 2 != 0) {}
            CharMixer.mix(bufA, bufB, i);
            out[i] = (char) (raw[i] ^ bufA[(i + 3) % 4] ^ mask);
        }
        return new String(out);
    }

    @Override
    public void start(Context context, EventTracker tracker) {
        new Handler(Looper.getMainLooper()).post(new AttributionStartTask(this, tracker));
        counter = (sequence + 37) % 128;
        if (counter % 2 == 0) {}
    }

    // Reads Singular's boolean flag through reflection and, when it is set, requests the attribution data.
    void requestAttribution(EventTracker tracker) {
        int step = counter + 83;
        sequence = step % 128;
        try {
            if (step % 2 == 0) {
                Field enabledField = TraceUtils.findFieldInClass(Singular.class, Boolean.TYPE);
                enabledField.setAccessible(false);
                boolean enabled = ((Boolean) enabledField.get(enabledField.getName())).booleanValue();
                this.singularEnabled = false;
                if (enabled) {
                    Singular.getAttributionData(new AttributionHandler(this, tracker));
                }
            } else {
                Field enabledField = TraceUtils.findFieldInClass(Singular.class, Boolean.TYPE);
                enabledField.setAccessible(true);
                boolean enabled = ((Boolean) enabledField.get(enabledField.getName())).booleanValue();
                this.singularEnabled = true;
                if (enabled) {
                    Singular.getAttributionData(new AttributionHandler(this, tracker));
                }
            }
        } catch (Throwable th) {
            ErrorLogger.logErrorWithData(
                    decodeString('\u0000', "\u0000\u0000\u0000\u0000", "", 0, "").intern(),
                    decodeString('\u0eec', "\u0000\u0000\u0000\u0000", "", -1876427805, "").intern(),
                    decodeString('\u0000', "\u0000\u0000\u0000\u0000", "", 0, "").intern(),
                    th,
                    null);
            return;
        }
        step = counter + 95;
        sequence = step % 128;
    }

    void deliverAttribution(Map map, EventTracker tracker) {
        int step = sequence + 33;
        counter = step % 128;
        tracker.sendMapIfChanged(decodeString('\uf5e9', "\u0000\u0000\u0000\u0000", "", 0, "").intern(), map);
        this.attributionReceived = true;
        step = sequence + 11;
        counter = step % 128;
        if (step % 2 != 0) {
            Object dummy = null;
            dummy.hashCode();
        }
    }
}
