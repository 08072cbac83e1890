/*
 * Sends an ad's click-tracker requests on a background thread, one after another, so the thread
 * that reports the click only starts that thread and returns.
 */
package com.ixtenix.ads.utils.s2s;

import com.ixtenix.ads.configuration.BaseConfig;
import com.ixtenix.funnetworks.util.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class S2SUtil {

    private static final String TAG = Logger.createTag(S2SUtil.class);

    /**
     * Calls each click tracker (a GET with the template's user agent) on a thread of its own.
     */
    public static void fireClickTrackers(final List<String> trackers, final String userAgent, BaseConfig config) {
        // Computed before the thread starts. An adapter timeout of 5 gives 5000 ms each for
        // connecting and reading.
        final int timeoutMillis = (int) (config.getAdapterTimeoutSeconds() * 1000);
        new Thread("S2SClickTrackers") {
            @Override
            public void run() {
                // Trackers are sent one at a time, in list order. A failed one is logged and the
                // next one still runs.
                for (String tracker : trackers) {
                    HttpURLConnection connection = null;
                    try {
                        connection = (HttpURLConnection) new URL(tracker).openConnection();
                        connection.setConnectTimeout(timeoutMillis);
                        connection.setReadTimeout(timeoutMillis);
                        if (userAgent != null) {
                            // Uses the template web view's user agent when one is known. With
                            // null, the connection keeps its default.
                            connection.setRequestProperty("User-Agent", userAgent);
                        }
                        // Asking for the response code is what sends the request; the response
                        // body is never read.
                        Logger.debug(TAG, "click tracker %s: %s", tracker, connection.getResponseCode());
                    } catch (IOException e) {
                        Logger.warning(TAG, "click tracker failed: " + tracker, e);
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                }
            }
        }.start();
    }
}
