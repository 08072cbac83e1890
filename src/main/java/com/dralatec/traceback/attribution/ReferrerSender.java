/*
 * Reports a stored referrer once, running on the main thread. It reads the referrer saved by
 * AttributionManager and builds a map of the raw string plus its parsed query parameters. It then
 * passes that map to the listener and clears the stored value.
 */
package com.dralatec.traceback.attribution;

import android.content.Context;

import com.dralatec.traceback.SafeRunnable;

import java.util.HashMap;
import java.util.Map;

final class ReferrerSender extends SafeRunnable {

    private static final long mask = -7459920420778241166L;

    private AttributionManager owner;

    private Context context;

    private EventTracker listener;

    ReferrerSender(AttributionManager owner, Context context, EventTracker listener) {
        this.owner = owner;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public final void safeRun() {
        String referrer = TraceUtils
                .getPreferences(context)
                .getString(AttributionManager.decodeText('\u70f3', 8, 126).intern(), null);
        // Nothing is sent when no referrer is stored, so a later run after a send does nothing.
        if (referrer != null) {
            Map<String, String> data = new HashMap<>();
            data.put(decodeString("").intern(), referrer);
            // putAll runs after the raw entry, so a parsed parameter with the same key replaces
            // it.
            data.putAll(AttributionManager.parseParams(referrer));
            listener.sendMapIfChanged(decodeString("").intern(), data, null);
            // Cleared only after sendMapIfChanged returns, so if sending throws, the referrer
            // stays stored.
            AttributionManager.saveReferrer(context, null);
        }
    }

    // The first character of the encoded text is the per-string key
    private static String decodeString(String encoded) {
		// Output char i minus 1 is input char i XOR i times the key XOR mask, cut to 16 bits, so
		// the output is one char shorter than the input.
		final char[] chars = encoded.toCharArray();
		final char xor = chars[0];
		final char[] ret = new char[chars.length - 1];
		for (int i = 1; i < chars.length; i++) {
			ret[i - 1] = (char)(chars[i] ^ (i * xor) ^ mask);
		}
		return new String(ret);
	}

}
