/*
 * Expands the VAST macros in tracker URLs before they are sent. build computes one timestamp, one
 * cache buster and one playhead per call and substitutes them into every non-blank, trimmed URL,
 * so all URLs of one batch carry the same values. markShown switches the playhead from -1 to the
 * time given by the TimeProvider.
 */
package welrenex;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Fills the VAST macros of tracker URLs: [TIMESTAMP], [CACHEBUSTING], and the playhead
 * [ADPLAYHEAD] / [CONTENTPLAYHEAD] (HH:MM:SS.mmm), which is -1 (unknown) until the ad is marked
 * shown. Blank URLs are dropped.
 */
public class TrackingUrlBuilder {

    private final TimeProvider time;
    private final Random random = new Random();
    /**
     * Volatile so that a markShown on one thread is seen by build on another.
     */
    private volatile boolean shown;

    public TrackingUrlBuilder(Map<String, String> config, TimeProvider time) {
        this.time = time;
    }

    public void markShown() {
        shown = true;
    }

    public List<String> build(Collection<String> urls) {
        List<String> built = new ArrayList<String>();
        if (urls == null) {
            return built;
        }
        String timestamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new Date());
        // Eight zero-padded digits; for example, 42 becomes 00000042.
        String cacheBuster = String.format(Locale.US, "%08d", random.nextInt(100000000));
        // Once the ad is shown, the TimeProvider must return a Number, or this cast fails.
        String playhead = shown ? playhead(((Number) time.get()).longValue()) : "-1";
        for (String url : urls) {
            if (url == null || url.trim().isEmpty()) {
                continue;
            }
            // The timestamp and playhead are URL-encoded because they contain colons, and the
            // timestamp's zone may contain a plus sign.
            built.add(url.trim()
                    .replace("[TIMESTAMP]", encode(timestamp))
                    .replace("[CACHEBUSTING]", cacheBuster)
                    .replace("[ADPLAYHEAD]", encode(playhead))
                    .replace("[CONTENTPLAYHEAD]", encode(playhead)));
        }
        return built;
    }

    static String playhead(long ms) {
        // For 3725042 ms: 1 h, 62 % 60 = 2 min, 3725 % 60 = 5 s, 42 ms, giving 01:02:05.042.
        return String.format(Locale.US, "%02d:%02d:%02d.%03d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }
}
