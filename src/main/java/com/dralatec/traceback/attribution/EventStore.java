/*
 * Stores SessionRecord objects as JSON strings in a KeyValueStore and reads them back into a
 * priority queue. Each record's key is the stream name followed by its label, while counting and
 * reading use the stream name plus a decoded suffix as the query. The canSave flag is set at
 * construction from whether matching entries already exist, cleared after each save and set again
 * when a read finds nothing. wrapWithId separately builds a JSON envelope that pairs a random UUID
 * with a given object.
 */
package com.dralatec.traceback.attribution;

import android.text.TextUtils;

import com.dralatec.traceback.LogUtils;

import java.util.AbstractMap;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class EventStore {
    private static int opCounter = 1;
    private static int opCounterAlt;
    /**
     * XORed into every output character of decodeString.
     */
    private static char xorKey = '\ub065';

    private KeyValueStore store;

    private boolean dirty = false;
    private String userId = "";
    private String streamName = "";
    /**
     * Fixed at 10000 in the constructor. save still writes when the count equals it, so the stored
     * count can reach 10001.
     */
    private int maxCount = 0;

    private boolean canSave = true;

    public EventStore(String userId, String extraName, KeyValueStore store) {
        this.streamName = extraName;
        this.maxCount = 10000;
        this.userId = userId;
        this.store = store;

        // The same stream-name-plus-suffix query is used by count, getEvents and save; canSave
        // starts true only when it matches no entries.
        int count = this.store.count(this.streamName + decodeString('\u3daa', "\0\0\0\0", "", 177452097, "").intern());
        boolean locked = (count > 0);
        this.setCanSave(!locked);
    }

    /**
     * Each call draws a new random UUID and places it beside the given object under a second
     * decoded key.
     */
    public static JSONObject wrapWithId(JSONObject json) throws JSONException {
        JSONObject envelope = new JSONObject();
        String uid = UUID.randomUUID().toString();
        envelope.put(decodeString('\u06ea', "\0\0\0\0", "", 0, "").intern(), uid);
        envelope.put(decodeString('\0', "\0\0\0\0", "", 0, "").intern(), json);
        opCounterAlt = (opCounter + 67) % 128;
        return envelope;
    }

    /**
     * Returns null rather than an empty queue when nothing matches, so callers must check for
     * null. The PriorityQueue has no comparator, so records come out in SessionRecord's natural
     * order.
     */
    public final Queue<SessionRecord> getEvents(int Max) {
        AbstractMap<String, String> results = this.store.getAllLimited(
                this.streamName + decodeString('\u3daa', "\0\0\0\0", "", 177452097, "").intern(), Max);
        if ((results.size() == 0 ? 1 : 0) == 1) {
            opCounterAlt = (opCounter + 3) % 128;
            setCanSave(true);
            return null;
        }

        PriorityQueue<SessionRecord> events = new PriorityQueue<SessionRecord>();
        for (String value : results.values()) {
            // An entry that fails to parse is logged with its raw value and skipped, but it is not
            // removed from the store, so it is read again on each later call.
            try {
                JSONObject json = new JSONObject(value);
                SessionRecord session = new SessionRecord(json, true);
                events.add(session);
            } catch (Exception e) {
                LogUtils.LogError(getTag(), decodeString('\u92db', "\0\0\0\0", "", 0, "").intern() + value);
                continue;
            }
            opCounterAlt = (opCounter + 3) % 128;
        }

        return events;
    }

    public final int count() {
        int count = store.count(this.streamName + decodeString('\u3daa', "\0\0\0\0", "", 177452097, "").intern());
        opCounterAlt = (opCounter + 73) % 128;
        return count;
    }

    /**
     * The key is the stream name joined to the record's label, and remove rebuilds it the same
     * way, so the label must stay the same between save and remove.
     */
    public final void save(SessionRecord sessionRecord) {
        int count = this.store.count(this.streamName + decodeString('\u3daa', "\0\0\0\0", "", 177452097, "").intern());
        if ((count <= this.maxCount)) {
            String jsonStr = sessionRecord.getData().toString();
            LogUtils.LogDebug(getTag(), decodeString('\u4c21', "\0\0\0\0", "", 0, "").intern(), jsonStr);
            String key = sessionRecord.getLabel();
            String joined = this.streamName + key;
            // joined is empty only when both the stream name and the label are empty; that case is
            // logged and nothing is written.
            if ((TextUtils.isEmpty(joined) ? 42 : 16) != 16) {
                opCounter = (opCounterAlt + 81) % 128;
                LogUtils.LogError(getTag(), decodeString('\ue51f', "\0\0\0\0", "", 0, "").intern());
                return;
            }
            this.store.put(joined, jsonStr);
            this.setCanSave(false);
        }
        opCounterAlt = (opCounter + 87) % 128;
    }

    public final void remove(SessionRecord event) {
        String joined = this.streamName + event.getLabel();
        store.remove(joined);
        opCounter = (opCounterAlt + 67) % 128;
    }

    /**
     * Synchronized on the instance, so writes to canSave from different threads do not interleave.
     */
    private synchronized void setCanSave(boolean canSave) {
        int step = opCounterAlt + 69;
        opCounter = step % 128;
        if (step % 2 == 0) {
            this.canSave = canSave;
            int length = ((Object[]) null).length;
        } else {
            this.canSave = canSave;
        }
        int next = opCounter + 75;
        opCounterAlt = next % 128;
        if (next % 2 == 0) {
            return;
        }
        int quotient = 98 / 0;
    }

    private String getTag() {
        // The tag is rebuilt on every call as userId between two decoded strings.
        String decodeKey = decodeString('\0', "\0\0\0\0", "", -923501338, "").intern() + userId
                + decodeString('\u61d6', "\0\0\0\0", "", 356751367, "").intern();
        opCounter = (opCounterAlt + 41) % 128;
        return decodeKey;
    }

    // Decodes an obfuscated string constant.
    private static String decodeString(char seed, String counterText, String data, int offset, String keyText) {
        opCounter = (opCounterAlt + 119) % 128;
        char[] keyChars = null;
        if (keyText != null) {
            opCounter = (opCounterAlt + 23) % 128;
            keyChars = keyText.toCharArray();
        }
        char[] dataChars = data != null ? data.toCharArray() : null;
        char[] counterChars = counterText != null ? counterText.toCharArray() : null;

        char[] work = keyChars.clone();
        char[] counter = counterChars.clone();

        work[0] = (char) (seed ^ work[0]);
        counter[2] += (char) offset;

        int length = dataChars.length;
        char[] out = new char[length];
        opCounter = (opCounterAlt + 101) % 128;

        for (int i = 0; (i < length); i++) {
            CharMixer.mix(work, counter, i);
            out[i] = (char) (int) ((long) (dataChars[i] ^ work[((i + 3) % 4)]) ^ xorKey);
        }

        return new String(out);
    }
}
