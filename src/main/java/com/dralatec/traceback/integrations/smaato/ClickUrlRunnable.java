/*
 * Reports an ad click for a non-rewarded VAST video once the wrapped listener says the landing
 * page is about to open. It builds the event params from those stored on the wrapper and puts the
 * destination URL under the click URL key. It then sends EVENT_AD_CLICKED through the owning
 * PairTransform with the shared adType and the view. The view is held weakly, so it may be null by
 * now.
 */
package com.dralatec.traceback.integrations.smaato;

import com.dralatec.traceback.CallbackSafeRunnable;
import com.dralatec.traceback.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class ClickUrlRunnable extends CallbackSafeRunnable {

    /**
     * Seed passed to CharPermuter and multiplier in the XOR step of decodeText.
     */
    private static long stringKey = 6165345334217214812L;

    private VastAdCallbackWrapper wrapper;

    ClickUrlRunnable(VastAdCallbackWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public final void safeRun() {
        JSONObject eventParams = new JSONObject();
        try {
            wrapper.installer.owner.getAgent().copyJSONEntries(eventParams, wrapper.params);
            // optString returns null when no destination URL was stored, and JSONObject.put with a
            // null value removes the key, so the event then carries no click URL.
            eventParams.put(wrapper.installer.owner.EVENT_KEY_CLICK_URL, wrapper.params.optString(wrapper.installer.owner.EVENT_KEY_DESTINATION_URL, null));
        } catch (JSONException e) {
            LogUtils.LogError(decodeText("").intern(), decodeText("").intern(), e);
        }
        // Runs even after a JSONException, so the event still goes out with whatever entries were
        // added before the failure.
        wrapper.installer.owner.sendEvent(wrapper.installer.owner.EVENT_AD_CLICKED, wrapper.installer.owner.buildEventParams(eventParams, wrapper.installer.owner.adType, wrapper.vastViewRef.get()));
    }

    // Decodes an obfuscated string constant; the first four characters are the key.
    private static String decodeText(String stringOne) {
        // The first four characters after permutation act as the key and are not part of the
        // result.
        int offset = 4;

        char[] stringOneArray = (stringOne == null) ? null : stringOne.toCharArray();

        char[] characterArray = CharPermuter.permuteChars(stringKey, stringOneArray);

        for (int x = offset; x < characterArray.length; x++) {
            // Each character from index 4 on is XORed with one of the four key characters in turn
            // and with (x - 4) * stringKey truncated to a char; for x = 5 that is
            // characterArray[1] and stringKey * 1.
            characterArray[x] = (char) (characterArray[x] ^ characterArray[x % offset] ^ (x - offset) * stringKey);
        }

        // Drops the four key characters, so the result is four characters shorter than the input.
        return new String(characterArray, offset, characterArray.length - offset);
    }

}
