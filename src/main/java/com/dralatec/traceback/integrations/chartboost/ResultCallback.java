/*
 * Callback for a JavaScript call whose JSON result feeds the connector. A result without the
 * decoded error key has its entries copied into the connector's shared resultParams, and
 * processResult is then run. A result carrying the error key, a parse failure, or a reported error
 * goes to the agent's integration error channel. processResult then still runs if resultParams
 * already holds a second decoded key. Key strings come from decodeString, which shifts, rotates
 * and optionally reverses a char array.
 */
package com.dralatec.traceback.integrations.chartboost;

import com.dralatec.traceback.JsCallback;

import org.json.JSONObject;

/**
 * Receives the result of a JavaScript call and merges it into the connector's data.
 */
final class ResultCallback implements JsCallback {
    private static int counter = 1;
    /**
     * Subtracted from every shifted char in decodeString, so each char moves by shift minus 79
     * overall.
     */
    private static int offset = 79;
    private static int flag;
    private ChartboostConnectorListener connector;

    ResultCallback(ChartboostConnectorListener connector) {
        this.connector = connector;
    }

    @Override
    public final void onResult(String newJson) {
        try {
            JSONObject result = new JSONObject(newJson);
            // The error key's presence alone marks the result as a failure, whatever other entries
            // it carries.
            if (!result.has(decodeString(189, 4, false, "", 5).intern())) {
                this.connector.getAgent().copyJSONEntries(this.connector.resultParams, result);
                this.connector.processResult();
                // Returning here skips the fallback below, so processResult runs once on success.
                return;
            }
            // Removing the error value means the payload sent with the report holds only the
            // remaining entries; the cast expects a string value.
            String error = (String) result.remove(decodeString(189, 4, false, "", 5).intern());
            this.connector.getAgent().sendErrorForIntegration(decodeString(173, 25, false, "", 27).intern(), error, decodeString(183, 3, false, "", 10).intern(), null, result);
        } catch (Exception e) {
            // Catches malformed JSON as well as any exception thrown by the copy or by
            // processResult on the success path.
            this.connector.getAgent().sendErrorForIntegration(decodeString(173, 25, false, "", 27).intern(), decodeString(176, 1, false, "", 40).intern(), decodeString(183, 3, false, "", 10).intern(), e);
        }

        // Reached only after a failure, so processing can still go on when resultParams already
        // holds this key.
        if (this.connector.resultParams.has(decodeString(187, 5, false, "", 11).intern())) {
            int dividend = counter + 33;
            flag = dividend % 128;
            if (dividend % 2 != 0) {
                this.connector.processResult();
                int length = ((Object[]) null).length;
            } else {
                this.connector.processResult();
            }
            dividend = counter + 115;
            flag = dividend % 128;
            int parity = dividend % 2;
        }
    }

    @Override
    public final void onError(String error) {
        int multiplier = flag + 113;
        counter = multiplier % 128;
        int parity = multiplier % 2;
        this.connector.getAgent().sendErrorForIntegration(decodeString(173, 25, false, "", 27).intern(), error, decodeString(183, 3, false, "", 10).intern(), null);
        // Mirrors the fallback in onResult: a failed call still lets processing continue if
        // resultParams holds the key.
        if (this.connector.resultParams.has(decodeString(187, 5, false, "", 11).intern())) {
            this.connector.processResult();
            multiplier = counter + 41;
            flag = multiplier % 128;
            parity = multiplier % 2;
        }
    }

    // Decodes an obfuscated string constant: shifts each char, rotates the array and optionally reverses it.
    private static String decodeString(int shift, int rotation, boolean reverse, String encoded, int length) {
        char[] source = encoded != null ? encoded.toCharArray() : null;
        // length must not exceed the encoded input's length, or indexing source fails.
        char[] shifted = new char[length];
        for (int i = 0; i < length; i++) {
            // For example, shift 173 minus offset 79 adds 94 to each char.
            shifted[i] = (char) (source[i] + shift);
            shifted[i] -= offset;
        }
        if (rotation > 0) {
            int step = flag + 81;
            counter = step % 128;
            int parity = step % 2;
            char[] copy = new char[length];
            System.arraycopy(shifted, 0, copy, 0, length);
            // Rotates left by rotation: with length 5 and rotation 2, chars 2 to 4 move to
            // positions 0 to 2 and chars 0 to 1 move to the end.
            int rest = length - rotation;
            System.arraycopy(copy, 0, shifted, rest, rotation);
            System.arraycopy(copy, rotation, shifted, 0, rest);
            step = flag + 55;
            counter = step % 128;
        }
        char[] decoded;
        if (reverse) {
            decoded = new char[length];
            for (int i = 0; i < length; i++) {
                decoded[i] = shifted[length - i - 1];
            }
        } else {
            decoded = shifted;
        }
        return new String(decoded);
    }

}
