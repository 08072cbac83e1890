package com.dralatec.traceback.attribution;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.AnyThread;
import android.text.TextUtils;

import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LogUtils;

import java.net.HttpURLConnection;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class holds methods which generate payloads from events.
 * It holds some information to fill in the payloads.
 */
public final class PayloadBuilder {

    /** Key and data of the encoded strings of this class */
    private static long stringKey = 768693369485884334L;
    private static char[] stringData = {};
    /** Offset subtracted from each character when decoding the background task's strings */
    private static int textKey = 137;

    /** The shared context object */
    Context context;
    /** The shared settings object */
    NetworkReceiver settings;

    /** The config strings object */
    private ConfigStrings reporter;
    /** The stored data to be shown in the payloads */
    private ItemState deviceInfo;
    /** Its JSON form is added to the event payloads */
    private TouchTracker sessionInfo;

    /** The number of the current session */
    private int sessionNumber;
    /** The counter for events that are sent in this session */
    private int sequenceNumber;
    /** Passed on when adding the traffic stats */
    private PackageInspector store;


    /**
     * Create a {@link PayloadBuilder} object.
     * @param context The shared context object
     * @param btPairGetter The shared settings object
     * @param procMonitor Passed on when adding the traffic stats
     * @param deviceInfo The stored data to be shown in the payloads
     * @param reporter The config strings object
     * @param sessionInfo Its JSON form is added to the event payloads
     */
    public PayloadBuilder(Context context, NetworkReceiver btPairGetter, PackageInspector procMonitor,
                          ItemState deviceInfo, ConfigStrings reporter, TouchTracker sessionInfo) {
        this.context = context;
        this.settings = btPairGetter;
        this.store = procMonitor;
        this.deviceInfo = deviceInfo;
        this.reporter = reporter;
        this.sessionInfo = sessionInfo;
    }

    //------------------------------------------------------------------------------------------

    /** returns the used {@link ConfigStrings} */
    public final ConfigStrings getReporter() {
        return reporter;
    }

    //------------------------------------------------------------------------------------------

    /**
     * This method posts the full payload to the given URL.
     * @param url the target URL
     * @param listener the listener object which will be called after sending
     */
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public final void sendEvent(String url, EventSink listener) {
        sendInternal(url, listener, true);
    }

    /**
     * This method fetches the given URL.
     * @param url the target URL
     * @param listener the listener object which will be called after sending
     */
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public final void sendMessage(String url, EventSink listener) {
        sendInternal(url, listener, false);
    }

    /**
     * Sends to the URL in a background task, with a POST of the payload or a plain fetch.
     * @param url the URL to which the message will be sent
     * @param listener the listener which will react on the result
     * @param isIap true for a POST of the payload, false if sendMessage was called
     */
    private void sendInternal(String url, final EventSink listener, final boolean isIap) {
        if (TextUtils.isEmpty(url) || listener == null) {
            LogUtils.LogError(decode(22, 0, '\ue1bb').intern(),
                    decode(71, 22, '\u6219').intern());
            return;
        }

        TraceUtils.executeTask(new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                EventSink callback = (EventSink) params[1];
                if (!settings.isReceiving()) {
                    // retry once the receiver event has arrived
                    LocalEvent action = new LocalEvent() {
                        @Override
                        public void onEvent(JSONObject json, Object... args) {
                            BroadcastRouter inst = BroadcastRouter.getInstance(context);
                            inst.unregister(getBroadcastReceiver());

                            sendInternal(url, listener, isIap);
                        }
                    };
                    TraceUtils.registerLocalEvent(context, EncodedStrings.EVENT_RECEIVER_READY, action);
                    return null;
                }

                try {
                    JSONObject payload =
                            buildFullPayload(fillPayload(new JSONObject(), false), true, false);
                    KeyedValue result;
                    if (isIap) {
                        result = HttpHelper.postJson(payload, url);
                    } else {
                        result = HttpHelper.fetch(url);
                    }
                    if (result != null && result.getDetail().getCode() == HttpURLConnection.HTTP_OK) {
                        String body = HttpHelper.getResponseBody(result);
                        LogUtils.LogDebug(decodeText(229, 7, false, 22, "").intern(),
                                decodeText(230, 25, false, 46, "").intern() + body);

                        JSONObject json = new JSONObject(body);
                        callback.onEvent(json);
                    } else {
                        decodeText(227, 42, false, 69, "").intern();
                        callback.onResult(result);
                    }
                } catch (Exception e) {
                    decodeText(232, 30, true, 30, "").intern();
                    e.getLocalizedMessage();
                    callback.onResult(null);
                }
                return null;
            }
        }, url, listener);
    }

    //------------------------------------------------------------------------------------------

    /**
     * Build the full JSON payload
     * @param description the single JSON payload
     * @param requiredInfo true if all common device data have to be collected
     * @param gpsIfAvailable passed on when adding the network information
     * @return the payload, or null if no label is set
     * @throws JSONException from single JSON objects
     */
    public final JSONObject buildFullPayload(JSONObject description, boolean requiredInfo,
                                             boolean gpsIfAvailable) throws JSONException {
        if (!deviceInfo.hasLabel()) {
            LogUtils.ExtLogError(decode(22, 0, '\ue1bb').intern(),
                    decode(35, 93, '\uf9b9').intern());
            return null;
        }

        JSONObject info = JsonUtils.copyJson(description);
        info.put(decode(6, 128, '\0').intern(), deviceInfo.getLabel());

        if (requiredInfo) {
            info.put(decode(2, 134, '\0').intern(), deviceInfo.isEnabled());
            // raw time zone offset in hours
            info.put(decode(2, 136, '\0').intern(),
                    Calendar.getInstance().getTimeZone().getRawOffset() / 3600000d);
            info.put(decode(5, 138, '\0').intern(), decode(5, 143, '\0').intern());
            info.put(decode(1, 148, '\0').intern(), AppInfoHelper.detectPlatform());

            if (deviceInfo.isVisible()) {
                String advId = DeviceInfo.getAdvertisingId(context);
                info.put(decode(3, 149, '\0').intern(), advId);

                if (advId == null) {
                    // fallback
                    String id = DeviceInfo.getAndroidId(context);
                    info.put(decode(3, 152, '\0').intern(), id);
                }
            }

            info.put(decode(5, 155, '\0').intern(), ValueStore.readStoredValue(context));
            info.put(decode(5, 160, '\ub1b0').intern(), Build.MODEL);
            info.put(decode(12, 165, '\ucd89').intern(), Build.MANUFACTURER);

            info.put(decode(8, 177, '\0').intern(), decode(7, 185, '\0').intern());
            info.put(decode(3, 192, '\u987e').intern(), DeviceInfo.getOsVersion());
            info.put(decode(2, 195, '\uf780').intern(), DeviceInfo.getCountryCode2(context));
            info.put(decode(3, 197, '\0').intern(), deviceInfo.getUrl());

            AppInfoHelper.putAppInfo(context, info);
            DeviceInfo.addWifiInfo(context, info);
            DeviceInfo.addNetworkInfo(context, info, gpsIfAvailable);

            DeviceInfo.addBatteryInfo(info);
            DeviceInfo.addTrafficStats(settings, store, info);
            DeviceInfo.addMemoryInfo(context, info);
            DeviceInfo.addLocation(context, info);
            DeviceInfo.addScreenSize(info);
        }
        return info;
    }

    /**
     * Build the basic JSON payload
     * @return the payload without the event-only keys
     */
    @AnyThread
    public final JSONObject buildBasicPayload() {
        return fillPayload(new JSONObject(), true);
    }

    /**
     * Build the general keys for an incoming JSON object
     * @param json the incoming JSON object
     * @return a new JSON object with the built-in keys
     */
    @AnyThread
    public final JSONObject buildPayload(JSONObject json) {
        return fillPayload(json, false);
    }

    @AnyThread
    private JSONObject fillPayload(JSONObject payload, boolean includeTracking) {
        JSONObject content = new JSONObject();
        try {
            if (!includeTracking) {
                content.put(decode(3, 200, '\u1c00').intern(), deviceInfo.getToken());
            }

            long timestamp;
            int counter;
            synchronized (this) {
                counter = sequenceNumber;
                if (!includeTracking) {
                    sequenceNumber++;
                }
                timestamp = TraceUtils.currentTimeMillis();
            }
            long creation = payload.optLong(EncodedStrings.KEY_EVENT_TIME);
            if (creation == 0) {
                // event has no time information yet
                creation = timestamp;
            } else {
                content.put(decode(3, 203, '\u2b3a').intern(), timestamp);
            }
            content.put(decode(3, 206, '\0').intern(), sessionNumber);
            content.put(EncodedStrings.KEY_EVENT_TIME, creation);
            content.put(decode(2, 209, '\uafd6').intern(), TraceUtils.elapsedRealtime());

            if (!includeTracking) {
                content.put(decode(2, 211, '\0').intern(), counter);
            }
            if (!includeTracking) {
                content.put(decode(9, 213, '\0').intern(), sessionInfo.toJson());
            }
        } catch (JSONException e) {
            LogUtils.LogError(decode(22, 0, '\ue1bb').intern(),
                    decode(24, 222, '\u1207').intern(), e);
        }
        // the time key is always removed from the incoming object
        payload.remove(EncodedStrings.KEY_EVENT_TIME);
        return content;
    }

    //------------------------------------------------------------------------------------------

    /**
     * Set the session number to the stored previous one plus one and reset the event counter.
     * @param info the stored previous session number, empty if there is none
     */
    public final void setSessionNumber(String info) {
        if (!TextUtils.isEmpty(info)) {
            // parse this value
            sessionNumber = Integer.parseInt(info) + 1;
        } else {
            // the first session's value will be 1
            sessionNumber = 1;
        }
        // at the beginning each message counter has the start value
        sequenceNumber = 1;
    }

    /** returns the number of the current session */
    public final int getSessionNumber() {
        return sessionNumber;
    }

    //------------------------------------------------------------------------------------------

    /** Decodes a string from {@link #stringData}. */
    private static String decode(int length, int offset, char key) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (stringData[offset + i] ^ i * stringKey ^ key);
        }
        return new String(chars);
    }

    /** Decodes a string by shifting, rotating and optionally reversing its characters. */
    private static String decodeText(int shift, int rotation, boolean reverse, int length, String data) {
        char[] source = data != null ? data.toCharArray() : null;
        char[] shifted = new char[length];
        for (int i = 0; i < length; i++) {
            shifted[i] = (char) (source[i] + shift);
            shifted[i] -= textKey;
        }
        if (rotation > 0) {
            char[] copy = new char[length];
            System.arraycopy(shifted, 0, copy, 0, length);
            int rest = length - rotation;
            System.arraycopy(copy, 0, shifted, rest, rotation);
            System.arraycopy(copy, rotation, shifted, 0, rest);
        }
        char[] result;
        if (reverse) {
            result = new char[length];
            for (int i = 0; i < length; i++) {
                result[i] = shifted[length - i - 1];
            }
        } else {
            result = shifted;
        }
        return new String(result);
    }
}
