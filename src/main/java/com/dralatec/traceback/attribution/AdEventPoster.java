/*
 * Builds JSON payloads that describe an ad object and hands them to LocalEventManager.post, using
 * event names held in EncodedStrings. buildAdJson writes the object's identity hash in hex, the ad
 * type's numeric value and a decoded constant. buildNamedAdJson starts from that result and adds
 * the caller's string and the package-name advertiser id type. postAdEvents sends both the base
 * and the named payload, while postAdShown and postAdClicked each send one named payload. A
 * JSONException is logged, and the object built so far is returned.
 */
package com.dralatec.traceback.attribution;

import android.content.Context;

import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdEventPoster {
    /**
     * Application context that is passed to every LocalEventManager.post call.
     */
    private Context context;

    public AdEventPoster(Context context) {
        this.context = context;
    }

    /**
     * Sends two events in a fixed order, first the base payload and then the named payload. Each
     * payload comes from a separate buildAdJson call, so the two JSONObjects are distinct
     * instances.
     */
    public final void postAdEvents(Object object, Advertising.AdType adType, String str) {
        // Counter steps are reduced modulo 128, so both counters stay in 0..127. For example,
        // sequenceState 0 gives i = 11 and sequenceIndex 11.
        int i = sequenceState + 11;
        sequenceIndex = i % 128;
        LocalEventManager.post(context, EncodedStrings.encodedText065, buildAdJson(object, adType));
        LocalEventManager.post(context, EncodedStrings.encodedText067, buildNamedAdJson(object, adType, str));
        int i2 = sequenceIndex + 117;
        sequenceState = i2 % 128;
    }

    public final void postAdShown(Object object, Advertising.AdType adType, String str) {
        int i = sequenceIndex + 101;
        sequenceState = i % 128;
        // The parity of the counter sum picks which LocalEventManager.post overload is called.
        // Both branches post the same event name and the same named payload.
        if (i % 2 != 0) {
            LocalEventManager.post(context, EncodedStrings.encodedText068, buildNamedAdJson(object, adType, str), new Object[1]);
        } else {
            LocalEventManager.post(context, EncodedStrings.encodedText068, buildNamedAdJson(object, adType, str));
        }
        int i2 = sequenceIndex + 99;
        sequenceState = i2 % 128;
    }

    /**
     * Posts one event carrying the named payload, under its own event name.
     */
    public final void postAdClicked(Object obj, Advertising.AdType adType, String str) {
        int i = sequenceState + 83;
        sequenceIndex = i % 128;
        LocalEventManager.post(context, EncodedStrings.encodedText074, buildNamedAdJson(obj, adType, str));
        int i2 = sequenceIndex + 19;
        sequenceState = i2 % 128;
    }

    private static JSONObject buildAdJson(Object obj, Advertising.AdType adType) {
        JSONObject jSONObject = new JSONObject();
        try {
            // Stores the object's hashCode as lowercase hex. For example, 255 becomes "ff". A null
            // obj throws before any key is written.
            jSONObject.put(EncodedStrings.encodedText040, Integer.toHexString(obj.hashCode()));
            String str = EncodedStrings.encodedText038;
            Integer value = null;
            // With no ad type, value stays null. JSONObject.put with a null value removes the key,
            // so the payload then has no type entry.
            if (adType == null) {
                int i = sequenceState + 71;
                sequenceIndex = i % 128;
            } else {
                int i = sequenceIndex + 71;
                sequenceState = i % 128;
                if (i % 2 != 0) {
                    value = adType.getValue();
                    int length = ((Object[]) null).length;
                } else {
                    value = adType.getValue();
                }
            }
            jSONObject.put(str, value);
            // The third key's value comes from decodeKeyedString rather than from the arguments.
            jSONObject.put(EncodedStrings.encodedText022, decodeKeyedString(new int[]{}, 10).intern());
        } catch (JSONException e) {
            LogUtils.LogError(decodeKeyedString(new int[]{}, 29).intern(), decodeKeyedString(new int[]{}, 25).intern(), e);
        }
        return jSONObject;
    }

    private static JSONObject buildNamedAdJson(Object obj, Advertising.AdType adType, String str) {
        int i = sequenceState + 119;
        sequenceIndex = i % 128;
        // The base payload is extended in place, so the named payload holds every base key plus
        // the two below.
        JSONObject buildAdJson = buildAdJson(obj, adType);
        try {
            // A null str removes the key instead of storing a value.
            buildAdJson.put(EncodedStrings.encodedText051, str);
            buildAdJson.put(EncodedStrings.encodedText052, Advertising.AdvertiserIdType.PACKAGE_NAME.getValue());
        } catch (JSONException e) {
            LogUtils.LogError(decodeKeyedString(new int[]{}, 29).intern(), decodeKeyedString(new int[]{}, 29).intern(), e);
            // Returns the partly filled object and skips the counter update that follows.
            return buildAdJson;
        }
        int i2 = sequenceIndex + 95;
        sequenceState = i2 % 128;
        return buildAdJson;
    }

    // Decodes a string by running each four-char block through the cipher with a copy of the key table.
    private static String decodeKeyedString(int[] iArr, int length) {
        char[] block = new char[4];
        // Each int packs two 16-bit chars, so the buffer is twice the input length. For example, 4
        // ints give 8 chars in two blocks. iArr must have an even length, because every block
        // reads two ints.
        char[] result = new char[(iArr.length << 1)];
        // A cloned key table goes to processBlock, so changes made to the array it receives don't
        // reach the static keyTable.
        int[] expanded = keyTable.clone();
        int i = sequenceIndex + 113;
        sequenceState = i % 128;
        int resultIndex = 0;
        while (resultIndex < iArr.length) {
            int shift = sequenceState + 75;
            sequenceIndex = shift % 128;
            // The high 16 bits give the first char and the low 16 bits the second. For example,
            // 0x00410042 gives 'A' then 'B'.
            block[0] = (char) (iArr[resultIndex] >> 16);
            block[1] = (char) iArr[resultIndex];
            int next = resultIndex + 1;
            block[2] = (char) (iArr[next] >> 16);
            block[3] = (char) iArr[next];
            RoundCipher.processBlock(block, expanded, false);
            // The output position is twice the int index, because every int holds two chars.
            int position = resultIndex << 1;
            result[position] = block[0];
            result[position + 1] = block[1];
            result[position + 2] = block[2];
            result[position + 3] = block[3];
            resultIndex += 2;
            int shift2 = sequenceIndex + 19;
            sequenceState = shift2 % 128;
        }
        // length trims the decoded buffer and must not exceed iArr.length * 2.
        return new String(result, 0, length);
    }

    private static int[] keyTable = {};
    /**
     * Static counters shared by all methods of this class. Each call steps them modulo 128.
     */
    private static int sequenceState;
    private static int sequenceIndex = 1;
}
