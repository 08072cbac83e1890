package com.dralatec.traceback.attribution;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RemoteConfig {
    // Control-flow counters
    static int stepCounter = 1;
    static int stepMirror;

    private JSONObject config;
    private boolean ready;
    private List<ResultCallback> listeners;
    private final String fallbackLabel;
    private final String emptyValue;
    private final int fallbackCode;
    private final int timeoutMillis;
    private final int maxEvents;
    private final double defaultRate;
    private final String sessionId;
    private final int retentionMillis;
    private final int uploadIntervalMillis;
    private final int cacheTtlMillis;
    private final boolean useCache;
    private final boolean loaded;
    private final boolean active;
    private final boolean paused;
    private static long cursorMul = -3549813681699083898L;
    private static char[] chars = {};

    Context appContext;
    KeyValueStore storage;
    private ConfigStore eventBuffer;
    private PayloadBuilder loader;

    private synchronized JSONObject getConfig() {
        JSONObject jSONObject;
        int i = stepCounter + 87;
        stepMirror = i % 128;
        if (i % 2 != 0) {
            jSONObject = this.config;
            ((RemoteConfig) null).hashCode();
        } else {
            jSONObject = this.config;
        }
        int i2 = stepCounter + 117;
        stepMirror = i2 % 128;
        return jSONObject;
    }

    final synchronized void setConfig(JSONObject json) {
        int i = stepMirror + 99;
        stepCounter = i % 128;
        if (i % 2 == 0) {
            this.config = json;
            int length = ((Object[]) null).length;
        } else {
            this.config = json;
        }
        int i2 = stepMirror + 63;
        stepCounter = i2 % 128;
        if (i2 % 2 != 0) {
            return;
        }
        int i3 = 12 / 0;
    }

    private JSONObject loadConfig() {
        String cachedJson = this.storage.getValue(decode(18, 13, '\ubfeb').intern());
        if (cachedJson != null) {
            try {
                JSONObject jSONObject = new JSONObject(cachedJson);
                int i = stepMirror + 111;
                stepCounter = i % 128;
                return jSONObject;
            } catch (JSONException e) {
                // fall back to an empty config
            }
        }
        JSONObject empty = new JSONObject();
        int i = stepMirror + 39;
        stepCounter = i % 128;
        return empty;
    }

    final void fetchConfig() {
        this.loader.sendMessage(this.loader.getReporter().appendSuffix(decode(31, 6, '\u0000').intern()), new EventSink() {
            // Offset used by decodeText, plus control-flow counters
            private static int oddShift = 165;
            private static int evenValue;
            private static int evenSeed = 1;

            @Override
            public final void onEvent(JSONObject data) {
                int next = evenValue + 35;
                evenSeed = next % 128;
                LogUtils.LogDebug(decodeText(19, true, "", 9, 254).intern(), decodeText(29, false, "", 24, 264).intern(), data);
                RemoteConfig.this.storage.putWithTimestamp(decodeText(13, false, "", 6, 264).intern(), data.toString());
                RemoteConfig.this.setConfig(data);
                RemoteConfig.this.flushListeners();
                next = evenSeed + 43;
                evenValue = next % 128;
                if (next % 2 != 0) {
                    ((Object) null).hashCode();
                }
            }

            @Override
            public final void onResult(KeyedValue result) {
                int next = evenValue + 89;
                evenSeed = next % 128;
                int code;
                if (result == null) {
                    code = -1;
                } else {
                    code = result.getDetail().getCode();
                    next = evenValue + 19;
                    evenSeed = next % 128;
                }
                String message = new StringBuilder()
                        .append(decodeText(34, false, "", 8, 259).intern()).append(code).toString();
                LogUtils.LogError(decodeText(19, true, "", 9, 254).intern(), message);
                // Fetch again once the event fires
                TraceUtils.registerLocalEvent(RemoteConfig.this.appContext, EncodedStrings.RETRY_EVENT, new LocalEvent() {
                    @Override
                    public final void onEvent(JSONObject intent, Object... params) {
                        BroadcastRouter.getInstance(RemoteConfig.this.appContext).unregister(getBroadcastReceiver());
                        RemoteConfig.this.fetchConfig();
                    }
                });
            }

            // Shifts, optionally rotates and optionally reverses the characters of an encoded string
            private static String decodeText(int length, boolean reverse, String text, int rotation, int offset) {
                char[] source = null;
                if (text != null) {
                    int next = evenValue + 23;
                    evenSeed = next % 128;
                    source = text.toCharArray();
                }
                char[] shifted = new char[length];
                int index = 0;
                for (int i = 0; i < length; i++) {
                    shifted[i] = (char) (source[i] + offset);
                    shifted[i] -= oddShift;
                }
                if (rotation > 0) {
                    char[] copy = new char[length];
                    System.arraycopy(shifted, 0, copy, 0, length);
                    int tail = length - rotation;
                    System.arraycopy(copy, 0, shifted, tail, rotation);
                    System.arraycopy(copy, rotation, shifted, 0, tail);
                    int next = evenSeed + 89;
                    evenValue = next % 128;
                }
                char[] output;
                if (!reverse) {
                    output = shifted;
                } else {
                    output = new char[length];
                    for (; index < length; index++) {
                        int next = evenSeed + 11;
                        evenValue = next % 128;
                        output[index] = shifted[length - index - 1];
                    }
                }
                return new String(output);
            }
        });
        int i = stepCounter + 29;
        stepMirror = i % 128;
    }

    final synchronized void flushListeners() {
        Handler handler = new Handler(Looper.getMainLooper());
        final RemoteConfig remoteConfig = this;
        handler.post(new SafeRunnable() {
            @Override
            public final void safeRun() {
                remoteConfig.ready = true;
                Iterator<ResultCallback> iterator = remoteConfig.listeners.iterator();
                while (iterator.hasNext()) {
                    ResultCallback callback = iterator.next();
                    callback.onComplete(remoteConfig);
                }
                remoteConfig.listeners.clear();
            }
        });
        int i = stepCounter + 13;
        stepMirror = i % 128;
    }

    public final void recordEvent(ValueLoader valueLoader) {
        int i = stepCounter + 45;
        stepMirror = i % 128;
        if (i % 2 != 0) {
            this.eventBuffer.loadConfig(valueLoader);
            int i2 = 29 / 0;
        } else {
            this.eventBuffer.loadConfig(valueLoader);
        }
        int i3 = stepMirror + 111;
        stepCounter = i3 % 128;
        if (i3 % 2 != 0) {
            return;
        }
        int i4 = 69 / 0;
    }

    public RemoteConfig(Context system, KeyValueStore store, PayloadBuilder storage) {
        this.active = true;
        this.cacheTtlMillis = (int) TimeUnit.HOURS.toMillis(24);
        this.retentionMillis = (int) TimeUnit.HOURS.toMillis(24);
        this.uploadIntervalMillis = (int) TimeUnit.HOURS.toMillis(24);
        this.timeoutMillis = (int) TimeUnit.SECONDS.toMillis(120);
        this.maxEvents = 40;
        this.defaultRate = 5.0;
        this.fallbackCode = 9985;
        this.fallbackLabel = decode(0, 7, '\u8477').intern();
        this.emptyValue = decode(7, 9, '\u819b').intern();
        this.sessionId = decode(16, 1, '\udadc').intern() + UUID.randomUUID().toString().replace(decode(17, 1, '\u0000').intern(), "");
        this.paused = false;
        this.loaded = true;
        this.useCache = true;
        this.appContext = system.getApplicationContext();
        this.storage = store;
        this.loader = storage;
        this.config = loadConfig();
        this.ready = false;
        this.eventBuffer = new ConfigStore();
        this.listeners = new ArrayList<>();
        if (this.storage.isDue(decode(18, 13, '\ubfeb').intern(), getConfig().optInt(decode(66, 3, '\u0000').intern(), this.uploadIntervalMillis))) {
            fetchConfig();
            return;
        }
        flushListeners();
    }

    public final void addListener(final ResultCallback callback) {
        Handler handler = new Handler(Looper.getMainLooper());
        final RemoteConfig remoteConfig = this;
        handler.post(new SafeRunnable() {
            @Override
            public final void safeRun() {
                if (remoteConfig.ready) {
                    callback.onComplete(remoteConfig);
                    return;
                }
                remoteConfig.listeners.add(callback);
            }
        });
        int i = stepMirror + 87;
        stepCounter = i % 128;
        if (i % 2 == 0) {
            ((RemoteConfig) null).hashCode();
        }
    }

    public final int getTimeoutMillis() {
        JSONObject config;
        String str;
        int i = stepCounter + 15;
        stepMirror = i % 128;
        if (i % 2 != 0) {
            config = getConfig();
            str = decode(64, 2, '\ua83e');
        } else {
            config = getConfig();
            str = decode(37, 3, '\ua83e');
        }
        return config.optInt(str.intern(), this.timeoutMillis);
    }

    public final int getUploadInterval() {
        int i;
        int i2 = stepCounter + 27;
        stepMirror = i2 % 128;
        if (i2 % 2 != 0) {
            i = getConfig().optInt(decode(8, 3, '\u0000').intern(), 90);
        } else {
            i = getConfig().optInt(decode(40, 3, '\u0000').intern(), 40);
        }
        int i3 = stepMirror + 117;
        stepCounter = i3 % 128;
        if (i3 % 2 != 0) {
            return i;
        }
        int length = ((Object[]) null).length;
        return i;
    }

    public final int getCodeVersion() {
        JSONObject config;
        String key;
        int defaultValue;
        int i = stepMirror + 79;
        stepCounter = i % 128;
        if (i % 2 != 0) {
            config = getConfig();
            key = decode(43, 3, '\u0000').intern();
            defaultValue = 9985;
        } else {
            config = getConfig();
            key = decode(27, 5, '\u0000').intern();
            defaultValue = 393;
        }
        int optInt = config.optInt(key, defaultValue);
        int i2 = stepCounter + 91;
        stepMirror = i2 % 128;
        return optInt;
    }

    public final double getSampleRate() {
        int i = stepCounter + 69;
        stepMirror = i % 128;
        double optDouble = getConfig().optDouble(decode(46, 3, '\u0000').intern(), 5.0);
        int i2 = stepCounter + 85;
        stepMirror = i2 % 128;
        if (i2 % 2 == 0) {
            return optDouble;
        }
        ((RemoteConfig) null).hashCode();
        return optDouble;
    }

    public final String getName() {
        JSONObject optJSONObject;
        int i = stepMirror + 69;
        stepCounter = i % 128;
        if (i % 2 == 0) {
            optJSONObject = getConfig().optJSONObject(decode(111, 2, '\u6af8').intern());
            if (optJSONObject == null) {
                return decode(0, 7, '\u8477').intern();
            }
        } else {
            optJSONObject = getConfig().optJSONObject(decode(49, 3, '\u6af8').intern());
            if (optJSONObject == null) {
                return decode(0, 7, '\u8477').intern();
            }
        }
        int i2 = stepMirror + 71;
        stepCounter = i2 % 128;
        String intern;
        String fallback;
        if (i2 % 2 != 0) {
            intern = decode(52, 1, '\u0000').intern();
            fallback = decode(0, 7, '\u8477');
        } else {
            intern = decode(66, 1, '\u0000').intern();
            fallback = decode(0, 12, '\u8477');
        }
        return optJSONObject.optString(intern, fallback.intern());
    }

    public final String getAppKey() {
        JSONObject optJSONObject;
        int i = stepCounter + 13;
        stepMirror = i % 128;
        if (i % 2 != 0) {
            optJSONObject = getConfig().optJSONObject(decode(127, 5, '\u6af8').intern());
            if (optJSONObject != null) {
                int i2 = stepMirror + 83;
                stepCounter = i2 % 128;
                return optJSONObject.optString(decode(53, 1, '\u0000').intern(), decode(7, 9, '\u819b').intern());
            }
        } else {
            optJSONObject = getConfig().optJSONObject(decode(49, 3, '\u6af8').intern());
            if (optJSONObject != null) {
                int i2 = stepMirror + 83;
                stepCounter = i2 % 128;
                return optJSONObject.optString(decode(53, 1, '\u0000').intern(), decode(7, 9, '\u819b').intern());
            }
        }
        return decode(7, 9, '\u819b').intern();
    }

    public final String getSessionId() {
        JSONObject config;
        int start;
        int count;
        int i = stepCounter + 107;
        stepMirror = i % 128;
        if (i % 2 != 0) {
            config = getConfig();
            start = 9;
            count = 4;
        } else {
            config = getConfig();
            start = 54;
            count = 3;
        }
        return config.optString(decode(start, count, '\ub97a').intern(), this.sessionId);
    }

    public final boolean isEnabled() {
        JSONObject config;
        int count;
        int i = stepCounter + 77;
        stepMirror = i % 128;
        if (i % 2 == 0) {
            config = getConfig();
            count = 3;
        } else {
            config = getConfig();
            count = 5;
        }
        boolean optBoolean = config.optBoolean(decode(57, count, '\ud9da').intern(), true);
        int i2 = stepMirror + 117;
        stepCounter = i2 % 128;
        return optBoolean;
    }

    public final int getMaxEvents() {
        int i = stepMirror + 43;
        stepCounter = i % 128;
        int optInt = getConfig().optInt(decode(60, 3, '\ucdfc').intern(), this.cacheTtlMillis);
        int i2 = stepCounter + 43;
        stepMirror = i2 % 128;
        return optInt;
    }

    public final int getRetentionMillis() {
        JSONObject config;
        int start;
        int count;
        int i = stepCounter + 121;
        stepMirror = i % 128;
        if (i % 2 == 0) {
            config = getConfig();
            start = 63;
            count = 3;
        } else {
            config = getConfig();
            start = 69;
            count = 4;
        }
        return config.optInt(decode(start, count, '\u1941').intern(), this.retentionMillis);
    }

    public final List<String> getPendingEvents() {
        List<String> tagList;
        int i = stepMirror + 57;
        stepCounter = i % 128;
        if (i % 2 != 0) {
            tagList = this.eventBuffer.getTagList();
        } else {
            tagList = this.eventBuffer.getTagList();
            ((RemoteConfig) null).hashCode();
        }
        int i2 = stepCounter + 57;
        stepMirror = i2 % 128;
        return tagList;
    }

    public final int getBufferSize() {
        int i = stepMirror + 53;
        stepCounter = i % 128;
        int batchSize = this.eventBuffer.getBatchSize();
        int i2 = stepCounter + 21;
        stepMirror = i2 % 128;
        if (i2 % 2 == 0) {
            return batchSize;
        }
        ((RemoteConfig) null).hashCode();
        return batchSize;
    }

    public final List<String> getFailedEvents() {
        int i = stepCounter + 47;
        stepMirror = i % 128;
        List<String> itemList = this.eventBuffer.getItemList();
        int i2 = stepMirror + 113;
        stepCounter = i2 % 128;
        return itemList;
    }

    public final int getBufferCount() {
        int i = stepCounter + 7;
        stepMirror = i % 128;
        int retryCount = this.eventBuffer.getRetryCount();
        int i2 = stepCounter + 33;
        stepMirror = i2 % 128;
        return retryCount;
    }

    public final boolean isDebug() {
        int i = stepCounter + 45;
        stepMirror = i % 128;
        boolean optBoolean = getConfig().optBoolean(decode(69, 3, '\ufd03').intern(), false);
        int i2 = stepCounter + 37;
        stepMirror = i2 % 128;
        return optBoolean;
    }

    public final List<String> getExcludedKeys() {
        List<String> arrayList = new ArrayList<>();
        JSONArray optJSONArray = getConfig().optJSONArray(decode(72, 3, '\u0000').intern());
        if (optJSONArray != null) {
            int i = stepCounter + 49;
            stepMirror = i % 128;
            int i3 = 0;
            while (i3 < optJSONArray.length()) {
                i = stepCounter + 65;
                stepMirror = i % 128;
                arrayList.add(optJSONArray.optString(i3));
                i3++;
                i = stepCounter + 99;
                stepMirror = i % 128;
            }
        }
        return arrayList;
    }

    public final List<String> getEventFilters() {
        List<String> filterList = this.eventBuffer.getStringList();
        filterList.addAll(JsonUtils.getStringList(getConfig(), decode(75, 3, '\u7300').intern(), new ArrayList<>()));
        int i = stepCounter + 65;
        stepMirror = i % 128;
        return filterList;
    }

    public final List<String> getTrackedEvents() {
        List<String> entryList = this.eventBuffer.getEntryList();
        entryList.addAll(JsonUtils.getStringList(getConfig(), decode(78, 3, '\u0000').intern(), new ArrayList<>()));
        int i = stepMirror + 83;
        stepCounter = i % 128;
        return entryList;
    }

    public final boolean isTracking() {
        int i = stepMirror + 113;
        stepCounter = i % 128;
        boolean optBoolean = getConfig().optBoolean(decode(81, 4, '\u0000').intern(), true);
        int i2 = stepCounter + 83;
        stepMirror = i2 % 128;
        if (i2 % 2 != 0) {
            int i3 = 24 / 0;
        }
        return optBoolean;
    }

    public final boolean isLogging() {
        JSONObject config;
        int start;
        int count;
        int i = stepMirror + 47;
        stepCounter = i % 128;
        if (i % 2 != 0) {
            config = getConfig();
            start = 85;
            count = 4;
        } else {
            config = getConfig();
            start = 52;
            count = 3;
        }
        return config.optBoolean(decode(start, count, '\u355b').intern(), true);
    }

    // XOR-decodes count characters of the table starting at start
    private static String decode(int start, int count, char keyChar) {
        char[] result;
        int index;
        int i = stepCounter + 9;
        stepMirror = i % 128;
        if (i % 2 != 0) {
            result = new char[count];
            index = 1;
        } else {
            result = new char[count];
            index = 0;
        }
        int i2 = stepMirror + 91;
        stepCounter = i2 % 128;
        for (; index < count; index++) {
            result[index] = (char) (chars[start + index] ^ (((long) index) * cursorMul ^ ((long) keyChar)));
        }
        return new String(result);
    }
}
