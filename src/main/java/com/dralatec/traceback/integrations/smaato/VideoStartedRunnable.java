/*
 * Sends EVENT_VIDEO_STARTED for a rewarded video with the stored params plus the click URL, using
 * the shared adType and the weakly held view. decodeText builds the log text by reading its input
 * back to front and mapping each code through charTable.
 */
package com.dralatec.traceback.integrations.smaato;

import com.dralatec.traceback.CallbackSafeRunnable;
import com.dralatec.traceback.LogUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

final class VideoStartedRunnable extends CallbackSafeRunnable {

    /**
     * useBytes and useChars pick which argument decodeText reads; nothing in this class changes
     * them, so the bytes branch is the one taken.
     */
    private static char[] charTable = {};
    private static boolean useBytes = true;
    private static boolean useChars = true;
    private static int shiftKey = 187;

    private RewardedVideoCallbackWrapper wrapper;

    VideoStartedRunnable(RewardedVideoCallbackWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public final void safeRun() throws UnsupportedEncodingException {
        JSONObject eventParams = new JSONObject();
        try {
            wrapper.installer.owner.getAgent().copyJSONEntries(eventParams, wrapper.params);
            eventParams.put(wrapper.installer.owner.EVENT_KEY_CLICK_URL, wrapper.params.optString(wrapper.installer.owner.EVENT_KEY_DESTINATION_URL, null));
        } catch (JSONException e) {
            LogUtils.LogError(decodeText(null, 127, null, "").intern(), decodeText(null, 127, null, "").intern(), e);
        }
        wrapper.installer.owner.sendEvent(wrapper.installer.owner.EVENT_VIDEO_STARTED, wrapper.installer.owner.buildEventParams(eventParams, wrapper.installer.owner.adType, wrapper.vastViewRef.get()));
    }

    // Decodes an obfuscated string constant, read in reverse through the character table.
    private static String decodeText(String chars, int shift, int[] codes, String bytes) throws UnsupportedEncodingException {
        // String.getBytes with a charset name throws UnsupportedEncodingException for an
        // unsupported name.
        byte[] byteArr = (bytes == null) ? null : bytes.getBytes("");
        char[] charArr = (chars == null) ? null : chars.toCharArray();

        char[] keyArray = charTable;
        int key = shiftKey;

        if (useBytes) {
            int length = byteArr.length;
            char[] decodedText = new char[length];
            for (int x = 0; x < length; x++) {
                // Output position x reads the input from the end; for length 3, x = 0 uses
                // byteArr[2]. That byte plus shift indexes charTable, and shiftKey is subtracted.
                decodedText[x] = (char) (keyArray[byteArr[length - 1 - x] + shift] - key);
            }
            return new String(decodedText);
        }

        if (useChars) {
            int length = charArr.length;
            char[] decodedText = new char[length];
            for (int x = 0; x < length; x++) {
                // The chars branch subtracts shift from each code instead of adding it.
                decodedText[x] = (char) (keyArray[charArr[length - 1 - x] - shift] - key);
            }
            return new String(decodedText);
        }

        // Reached only when both flags are false; the int codes are read the same reversed way.
        int length = codes.length;
        char[] decodedText = new char[length];
        for (int x = 0; x < length; x++) {
            decodedText[x] = (char) (keyArray[codes[length - 1 - x] - shift] - key);
        }
        return new String(decodedText);
    }

}
