package welrenex;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The server's own tracker URLs, sent beside the VAST ones. Each config key holds a JSON array of
 * URLs; a missing key gives an empty list.
 */
public class VastEventUrls {

    private static final Logger2 log = LoggerFactory.getLogger(VastEventUrls.class);
    private final Map<String, String> config;

    public VastEventUrls(Map<String, String> config) {
        this.config = config;
    }

    public List<String> getImpressionUrls() {
        return list(config.get("IMPRESSION_URLS"));
    }

    public List<String> getStartUrls() {
        return list(config.get("START_URLS"));
    }

    public List<String> getCompletionUrls() {
        return list(config.get("COMPLETION_URLS"));
    }

    public List<String> getClickUrls() {
        return list(config.get("CLICK_URLS"));
    }

    public List<String> getCloseUrls() {
        return list(config.get("CLOSE_URLS"));
    }

    /** The strings of a JSON array; empty for null, blank or bad JSON. */
    static List<String> list(String json) {
        List<String> urls = new ArrayList<String>();
        if (json == null || json.trim().isEmpty()) {
            return urls;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                urls.add(array.getString(i));
            }
        } catch (JSONException e) {
            log.error("bad URL list " + json, e);
        }
        return urls;
    }
}
