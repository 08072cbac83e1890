package welrenex;

import android.content.Context;

/**
 * How tracker requests are made: the user agent (the device's, with the app's package) and the
 * timeouts.
 */
public class TrackerRequest {

    static final int TIMEOUT_MS = 10000;
    final String userAgent;

    public TrackerRequest(Context context) {
        String agent = System.getProperty("http.agent");
        userAgent = (agent == null ? "Android" : agent) + " " + context.getPackageName();
    }
}
