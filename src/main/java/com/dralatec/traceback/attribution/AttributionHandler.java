/*
 * Receives Singular attribution results as a JSONObject, converts them with JsonUtils.toStringMap,
 * and passes the map with the stored EventTracker to AttributionFetcher.deliverAttribution. Any
 * Throwable in that path goes to ErrorLogger.logError, whose two text arguments come from
 * decodeLiteral. The static fields hold the lookup table, offset, branch flags and step counters
 * that decodeLiteral reads; seq and seqState are shared by every instance and are rewritten on
 * each call.
 */
package com.dralatec.traceback.attribution;

import net.singular.sdk.AttributionDataHandler;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

final class AttributionHandler implements AttributionDataHandler {

    /**
     * Lookup table for decodeLiteral: each output char is a table entry minus offset, so indices
     * built from the input must fall inside it.
     */
    private static char[] charTable = {};
    private static int offset = 141;
    private static int seqState = 0;
    private static int seq = 1;
    private static boolean flagA = true;
    private static boolean flagB = true;

    private AttributionFetcher fetcher;
    private EventTracker listener;

    /**
     * The fetcher and tracker are kept so the asynchronous callback can reach the same
     * AttributionFetcher and EventTracker that made the request.
     */
    AttributionHandler(AttributionFetcher fetcher, EventTracker tracker) {
        this.fetcher = fetcher;
        this.listener = tracker;
    }

    /**
     * Catching Throwable keeps failures in conversion or delivery inside this callback and routes
     * them to the error log.
     */
    @Override
    public final void handle(JSONObject attributionData) {
        try {
            seqState = (seq + 77) % 128;
            if (seqState % 2 != 0) {
                this.fetcher.deliverAttribution(JsonUtils.toStringMap(attributionData), this.listener);
                Object dummy = null;
                dummy.hashCode();
            } else {
                this.fetcher.deliverAttribution(JsonUtils.toStringMap(attributionData), this.listener);
            }
        } catch (Throwable th) {
            ErrorLogger.logError(
                    decodeLiteral(null, "", null, 127).intern(),
                    decodeLiteral(null, "", null, 127).intern(),
                    th,
                    false);
        }
    }

    /**
     * With flagA set, the bytes of str are read back to front, key is added to each to index the
     * table, and offset is subtracted; for a two-byte str, result[0] comes from byte 1 and
     * result[1] from byte 0.
     */
    private static String decodeLiteral(int[] map, String str, String encoded, int key) {
        try {
            char[] rawChars = null;
            if (encoded != null) {
                seq = (seqState + 59) % 128;
                rawChars = encoded.toCharArray();
            }
            // The charset-name overload of getBytes declares the checked
            // UnsupportedEncodingException, which is rethrown unchecked below.
            byte[] indexBytes = str != null ? str.getBytes("") : null;
            char[] table = charTable;
            int delta = offset;
            if (flagA) {
                char[] result = new char[indexBytes.length];
                for (int i = 0; i < result.length; i++) {
                    int idx = indexBytes[result.length - 1 - i] + key;
                    result[i] = (char) (table[idx] - delta);
                }
                return new String(result);
            }
            if (!flagB) {
                char[] result = new char[map.length];
                int i = 0;
                while (i < result.length) {
                    int step = seq + 49;
                    seqState = step % 128;
                    if (step % 2 == 0) {
                        result[i] = (char) (table[map[result.length - 1 - i] - key] - delta);
                        i++;
                    } else {
                        result[i] = (char) (table[map[result.length >> i] >>> key] * delta);
                        i += 39;
                    }
                }
                return new String(result);
            }
            // This branch reads rawChars, which is only set when encoded is non-null.
            char[] result = new char[rawChars.length];
            seqState = (seq + 9) % 128;
            for (int i = 0; i < result.length; i++) {
                result[i] = (char) (table[rawChars[result.length - 1 - i] - key] - delta);
            }
            return new String(result);
        } catch (UnsupportedEncodingException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
