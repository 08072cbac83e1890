/*
 * Sends EVENT_VIDEO_COMPLETED for a rewarded video with the stored params plus the click URL,
 * using the shared adType and the weakly held view. decodeText builds the log text from letter
 * pairs located through CharGrid, by row, column and previous-position lookups keyed by keyChar.
 */
package com.dralatec.traceback.integrations.smaato;

import com.dralatec.traceback.CallbackSafeRunnable;
import com.dralatec.traceback.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class VideoCompletedRunnable extends CallbackSafeRunnable {

    /**
     * Table indexed by CharGrid positions in decodeText, and the key passed to every CharGrid
     * call.
     */
    private static char[] charTable = {};
    private static char keyChar = (char) 5;

    private RewardedVideoCallbackWrapper wrapper;

    VideoCompletedRunnable(RewardedVideoCallbackWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public final void safeRun() {
        JSONObject eventParams = new JSONObject();
        try {
            wrapper.installer.owner.getAgent().copyJSONEntries(eventParams, wrapper.params);
            eventParams.put(wrapper.installer.owner.EVENT_KEY_CLICK_URL, wrapper.params.optString(wrapper.installer.owner.EVENT_KEY_DESTINATION_URL, null));
        } catch (JSONException e) {
            LogUtils.LogError(decodeText(26, "", (byte) 87).intern(), decodeText(22, "", (byte) 45).intern(), e);
        }
        // Sent even when the try failed, with whatever entries were copied first.
        wrapper.installer.owner.sendEvent(wrapper.installer.owner.EVENT_VIDEO_COMPLETED, wrapper.installer.owner.buildEventParams(eventParams, wrapper.installer.owner.adType, wrapper.vastViewRef.get()));
    }

    // Decodes an obfuscated string constant pair by pair through a character grid.
    private static String decodeText(int length, String encoded, byte shift) {
        char[] charArr = (encoded == null) ? null : encoded.toCharArray();
        char[] keyArray = charTable;
        char gridKey = keyChar;

        // The output is sized by the length argument, not by the encoded string's length.
        char[] decodedText = new char[length];
        // With an odd length the last character is decoded alone by subtracting shift, and the
        // loop handles the pairs before it; for length 5, index 4 is done here and pairs (0,1) and
        // (2,3) below.
        if (length % 2 != 0) {
            length--;
            decodedText[length] = (char) (charArr[length] - shift);
        }
        if (length > 1) {
            for (int i = 0; i < length; i += 2) {
                char first = charArr[i];
                char second = charArr[i + 1];
                // A pair of equal characters is only shifted back, with no grid lookup.
                if (first == second) {
                    decodedText[i] = (char) (first - shift);
                    decodedText[i + 1] = (char) (second - shift);
                    continue;
                }

                int firstRow = CharGrid.row(first, gridKey);
                int firstColumn = CharGrid.column(first, gridKey);
                int secondRow = CharGrid.row(second, gridKey);
                int secondColumn = CharGrid.column(second, gridKey);

                // Same column: each character becomes the one in the previous row of that column.
                if (firstColumn == secondColumn) {
                    int previousFirstRow = CharGrid.previous(firstRow, gridKey);
                    int previousSecondRow = CharGrid.previous(secondRow, gridKey);
                    decodedText[i] = keyArray[CharGrid.index(previousFirstRow, firstColumn, gridKey)];
                    decodedText[i + 1] = keyArray[CharGrid.index(previousSecondRow, secondColumn, gridKey)];
                } else if (firstRow == secondRow) {
                    int previousFirstColumn = CharGrid.previous(firstColumn, gridKey);
                    int previousSecondColumn = CharGrid.previous(secondColumn, gridKey);
                    decodedText[i] = keyArray[CharGrid.index(firstRow, previousFirstColumn, gridKey)];
                    decodedText[i + 1] = keyArray[CharGrid.index(secondRow, previousSecondColumn, gridKey)];
                } else {
                    decodedText[i] = keyArray[CharGrid.index(firstRow, secondColumn, gridKey)];
                    decodedText[i + 1] = keyArray[CharGrid.index(secondRow, firstColumn, gridKey)];
                }
            }
        }
        return new String(decodedText);
    }

}
