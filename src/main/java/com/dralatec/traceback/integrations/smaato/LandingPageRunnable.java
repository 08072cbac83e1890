/*
 * Reports an ad click for a rewarded video when its landing page is about to open. It builds event
 * params from those stored on the wrapper plus the destination URL under the click URL key, and
 * sends EVENT_AD_CLICKED with the shared adType and the weakly held view. decodeText builds the
 * text for the error log.
 */
package com.dralatec.traceback.integrations.smaato;

import com.dralatec.traceback.CallbackSafeRunnable;
import com.dralatec.traceback.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class LandingPageRunnable extends CallbackSafeRunnable {

    /**
     * With the diff of -55 used by both calls below, offset gives a length of -1, which tells
     * decodeText to read the length from the table.
     */
    private static int offset = 54;
    private static int keyOne = -757585981;
    private static byte[] byteTable = {};
    private static int keyTwo = -475157882;

    private RewardedVideoCallbackWrapper wrapper;

    LandingPageRunnable(RewardedVideoCallbackWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public final void safeRun() {
        JSONObject eventParams = new JSONObject();
        try {
            wrapper.installer.owner.getAgent().copyJSONEntries(eventParams, wrapper.params);
            eventParams.put(wrapper.installer.owner.EVENT_KEY_CLICK_URL, wrapper.params.optString(wrapper.installer.owner.EVENT_KEY_DESTINATION_URL, null));
        } catch (JSONException e) {
            // The two calls differ in start, keySecond and step; step picks where in byteTable
            // each text begins.
            LogUtils.LogError(decodeText(475157965, -55, (byte) 0, (short) 84, 757585981).intern(), decodeText(475157951, -55, (byte) 0, (short) -8, 757586007).intern(), e);
        }
        wrapper.installer.owner.sendEvent(wrapper.installer.owner.EVENT_AD_CLICKED, wrapper.installer.owner.buildEventParams(eventParams, wrapper.installer.owner.adType, wrapper.vastViewRef.get()));
    }

    // Decodes an obfuscated string constant by walking the byte table backwards.
    private static String decodeText(int start, int diff, byte keyFirst, short keySecond, int step) {
        StringBuilder decodedText = new StringBuilder();

        int length = diff + offset;
        boolean lengthFromTable = length == -1;
        if (lengthFromTable) {
            // The length byte sits at keyOne + step, which is 0 for step 757585981 and 26 for step
            // 757586007; offset is added and the sum cast to byte.
            length = (byte) (byteTable[keyOne + step] + offset);
        }

        // A zero or negative length yields an empty string.
        if (length > 0) {
            // Starts at the last byte of this text and walks down. When the length came from the
            // table, the extra 1 keeps the length byte itself out of the characters read.
            int index = step + length - 2 + keyOne + (lengthFromTable ? 1 : 0);

            // The first character comes from start plus keyTwo, not from the table.
            char currentCharacter = (char) (start + keyTwo);
            decodedText.append(currentCharacter);

            for (int x = 1; x < length; x++) {
                // Each later character is the previous one plus a delta from the table, so the
                // text is a running sum; with keyFirst 0, as in both calls here, the XOR leaves
                // the delta unchanged.
                currentCharacter += (byte) (byteTable[index] + keySecond) ^ keyFirst;
                index--;
                decodedText.append(currentCharacter);
            }
        }
        return decodedText.toString();
    }

}
