package com.dralatec.traceback.attribution;

import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import org.json.JSONObject;

final class PendingAddRunnable extends SafeRunnable {
    private static int index = 0;
    private static int counter = 1;
    private static long seed = 7941675002014914892L;
    private static char[] encodedData = {};
    private EventTracker _tracker;
    private String _eventName;
    private JSONObject _data;
    private JSONObject _extras;
    private JSONObject _options;

    PendingAddRunnable(EventTracker tracker, String eventName, JSONObject data, JSONObject extras, JSONObject options) {
        _tracker = tracker;
        _eventName = eventName;
        _data = data;
        _extras = extras;
        _options = options;
    }

    @Override
    public final void safeRun() {
        if (EventTracker.getAdSettings(_tracker).getEventFilters().contains(_eventName)) {
            LogUtils.LogDebug(decodeString(22, 0, '\uefad').intern(), decodeString(29, 22, '\uba20').intern() + _eventName + decodeString(21, 51, '\u65ab').intern());
            int step = counter + 49;
            index = step % 128;
            if (step % 2 != 0) {
                ((PendingAddRunnable) null).superHashCode();
            }
            return;
        }
        LogUtils.LogDebug(decodeString(22, 0, '\uefad').intern(), decodeString(32, 72, '\u0000').intern() + _eventName);
        SessionRecord item = EventTracker.createEvent(_tracker, _eventName, _data, _extras, _options);
        if (item == null) {
            int step = counter + 93;
            index = step % 128;
            int parity = step % 2;
            LogUtils.LogError(decodeString(22, 0, '\uefad').intern(), decodeString(59, 104, '\uced0').intern());
            return;
        }
        boolean isOtherEvent = false;
        if (!_eventName.equals(decodeString(13, 163, '\u0000').intern())) {
            isOtherEvent = true;
        }
        if (!isOtherEvent) {
            try {
                item.getPayload().put(decodeString(4, 187, '\u0000').intern(), EventTracker.getRequestQueue(_tracker).getItems().size());
            } catch (Exception e) {
                LogUtils.LogError(decodeString(22, 0, '\uefad').intern(), decodeString(38, 191, '\u59f2').intern() + e.getLocalizedMessage());
            }
        } else {
            int step = index + 69;
            counter = step % 128;
            int parity = step % 2;
            if (_eventName.equals(decodeString(11, 176, '\u0000').intern())) {
                try {
                    item.getPayload().put(decodeString(4, 187, '\u0000').intern(), EventTracker.getRequestQueue(_tracker).getItems().size());
                } catch (Exception e) {
                    LogUtils.LogError(decodeString(22, 0, '\uefad').intern(), decodeString(38, 191, '\u59f2').intern() + e.getLocalizedMessage());
                }
            } else if (_eventName.equals(decodeString(7, 229, '\u0000').intern())) {
                EventTracker.getNetwork(_tracker).report(decodeString(10, 236, '\u0655').intern(), _tracker.getSessionData() + "");
            }
        }
        EventTracker.getPendingEvents(_tracker).add(item);
        EventTracker.getRequestQueue(_tracker).process();
    }

    // Decodes a string from the encoded table, starting at the given offset.
    private static String decodeString(int length, int offset, char key) {
        char[] chars;
        int pos;
        int step = counter + 83;
        index = step % 128;
        if (step % 2 != 0) {
            chars = new char[length];
            pos = 1;
        } else {
            chars = new char[length];
            pos = 0;
        }
        while (pos < length) {
            int next = index + 31;
            counter = next % 128;
            char branch = 2;
            if (next % 2 != 0) {
                branch = 18;
            }
            if (branch != 2) {
                chars[pos] = (char) (encodedData[offset + pos] ^ (((long) pos) * seed) ^ key);
                pos++;
            } else {
                chars[pos] = (char) ((encodedData[offset / pos] | (((long) pos) | seed)) - key);
                pos += 2;
            }
        }
        return new String(chars);
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
