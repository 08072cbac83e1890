/*
 * Sends an RTB request body as a JSON POST to the configured URL and hands the parsed JSON reply
 * to a callback, then lets callers pull prebid targeting key-value pairs out of that reply. fetch
 * does blocking network I/O on the caller's thread and calls the callback on that same thread
 * before returning. Connection errors, non-200 codes and unparseable replies end in
 * onFailedToLoad, and an opened connection is disconnected in the finally block.
 * getTargetingParams walks seatbid[0].bid[0].ext.prebid.targeting and returns null when any step
 * is absent; the two methods share no state.
 */
package com.ixtenix.ads.adapters;

import com.ixtenix.funnetworks.util.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.type.TypeReference;

public class RTBFetcher {

    private static final String TAG = Logger.createTag(RTBFetcher.class);

    /**
     * Milliseconds, applied separately to connecting and to reading, so a slow server can hold the
     * caller longer than 10 s in total.
     */
    private static final int TIMEOUT = 10000;

    private static final String HEADER_CONTENT_TYPE = "Content-Type";
    private static final String HEADER_ACCEPT = "Accept";

    /**
     * These keys spell out the nested path read by getTargetingParams; the constant named SEABID
     * holds "seatbid".
     */
    private static final String TARGETING_PARAMS_KEY_SEABID = "seatbid";
    private static final String TARGETING_PARAMS_KEY_BID = "bid";
    private static final String TARGETING_PARAMS_KEY_EXT = "ext";
    private static final String TARGETING_PARAMS_KEY_PREBID = "prebid";
    private static final String TARGETING_PARAMS_KEY_TARGETING = "targeting";

    /**
     * A null config fails at once without any network call. A null callback is allowed, and the
     * request still runs.
     */
    public void fetch(RTBConfig config, RTBResponseCallback callback) {
        if (config == null) {
            if (callback != null) {
                callback.onFailedToLoad();
            }
            return;
        }

        HttpURLConnection connection = null;
        try {

            String request = config.getRequestBody();
            connection = (HttpURLConnection) new URL(config.getUrl()).openConnection();

            connection.setRequestMethod("POST");
            connection.setInstanceFollowRedirects(true);
            connection.setReadTimeout(TIMEOUT);
            connection.setConnectTimeout(TIMEOUT);

            connection.setRequestProperty(HEADER_CONTENT_TYPE, "application/json");
            connection.setRequestProperty(HEADER_ACCEPT, "application/json");
            // setDoOutput must be set before getOutputStream, or the POST body cannot be written.
            connection.setDoOutput(true);
            connection.setDoInput(true);

            //Send request
            DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
            // writeBytes sends only the low eight bits of each char, one byte per character of the
            // body.
            wr.writeBytes(request);
            wr.flush();
            wr.close();

            // This call completes the exchange and blocks until the status line arrives or the
            // read timeout fires.
            int responseCode = connection.getResponseCode();

            // Only exactly 200 counts as success; any other code, 204 included, takes the failure
            // branch.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                try {
                    String response = convertInputStreamToString(connection.getInputStream());
                    // Jackson parse errors are IOExceptions, so malformed JSON is caught just
                    // below and logged as a parse error, not as a request failure.
                    JsonNode adData = new ObjectMapper().readTree(response);
                    if (callback != null) {
                        callback.onLoaded(adData);
                    }
                } catch (IOException e) {
                    Logger.error(TAG, "Error occurred whilst trying to parse RTB JSON", e);
                    if (callback != null) {
                        callback.onFailedToLoad();
                    }
                }
            } else {
                // The error body is read only so it can be logged at debug level.
                BufferedInputStream errorStream = new BufferedInputStream(connection.getErrorStream());
                String errorString = convertInputStreamToString(errorStream);
                Logger.debug(TAG, "ErrorStream = %s", errorString);

                if (callback != null) {
                    callback.onFailedToLoad();
                }
            }
        } catch (IOException e) {
            Logger.warning(TAG, "Exception while making hb request.", e);

            if (callback != null) {
                callback.onFailedToLoad();
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * For {"seatbid":[{"bid":[{"ext":{"prebid":{"targeting":{"hb_pb":"1.00"}}}}]}]} this returns
     * {hb_pb=1.00}. Only the first seatbid and its first bid are consulted; a reply without
     * seatbid falls through to the final null.
     */
    public Map<String, String> getTargetingParams(JsonNode adData) {
        if (adData == null) {
            return null;
        }

        try {
            if (adData.has(TARGETING_PARAMS_KEY_SEABID)) {
                JsonNode seatbidObject = adData.get(TARGETING_PARAMS_KEY_SEABID);
                if (seatbidObject == null) {
                    return null;
                }

                // A seatbid value that is not an array throws ClassCastException here, which the
                // catch below turns into a logged null.
                ArrayNode seatbidArray = (ArrayNode) seatbidObject;
                if (seatbidArray == null || seatbidArray.size() == 0) {
                    return null;
                }

                //seatbid = seatbidArray[0]
                JsonNode firstSeatbid = seatbidArray.get(0);

                if (!firstSeatbid.has((TARGETING_PARAMS_KEY_BID))) {
                    return null;
                }

                JsonNode bidsObject = firstSeatbid.get(TARGETING_PARAMS_KEY_BID);
                ArrayNode bidsArray = (ArrayNode) bidsObject;

                if (bidsArray == null || bidsArray.size() == 0) {
                    return null;
                }
                //bids = bidsArray[0]
                JsonNode firstBid = bidsArray.get(0);

                if (!firstBid.has(TARGETING_PARAMS_KEY_EXT)) {
                    return null;
                }

                JsonNode ext = firstBid.get(TARGETING_PARAMS_KEY_EXT);

                if (ext == null || !ext.has(TARGETING_PARAMS_KEY_PREBID)) {
                    return null;
                }

                JsonNode prebid = ext.get(TARGETING_PARAMS_KEY_PREBID);

                if (prebid == null || !prebid.has(TARGETING_PARAMS_KEY_TARGETING)) {
                    return null;
                }

                JsonNode targetParams = prebid.get(TARGETING_PARAMS_KEY_TARGETING);

                // Converts the targeting object into a new HashMap<String, String>; a conversion
                // failure is caught below and yields null.
                return new ObjectMapper().readValue(targetParams, new TypeReference<HashMap<String, String>>() {
                });
            }
        } catch (Exception e) {
            Logger.error(TAG, "Error occurred whilst trying to parse ad data", e);
        }
        return null;
    }

    /**
     * Lines are joined with no separator, so line breaks vanish; JSON survives because newlines
     * are only whitespace there. Bytes are decoded with the platform default charset. On a read
     * error the text read so far is returned.
     */
    private String convertInputStreamToString(InputStream inputStream) {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder result = new StringBuilder();
        String line;
        try {
            while ((line = bufferedReader.readLine()) != null) {
                result.append(line);
            }
        } catch (IOException e) {
            Logger.error(TAG, "Error occurred whilst trying to convert input stream to string", e);
        }
        return result.toString();
    }

    /**
     * Exactly one method is called per fetch when a callback is given, on the thread that called
     * fetch.
     */
    public interface RTBResponseCallback {
        void onLoaded(JsonNode response);

        void onFailedToLoad();
    }
}
