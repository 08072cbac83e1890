package welrenex;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Reads verification lists: a JSON array of {"vendor", "resourceUrl", "params"} objects, the form
 * of both the AD_VERIFICATIONS config and VastConfig.getAdVerifications().
 */
public final class VerificationParser {

    private static final Logger2 log = LoggerFactory.getLogger(VerificationParser.class);

    private VerificationParser() {
    }

    /** Empty for null, blank or bad JSON. */
    public static JSONArray parse(String json) {
        if (json == null || json.trim().isEmpty()) {
            return new JSONArray();
        }
        try {
            return new JSONArray(json);
        } catch (JSONException e) {
            log.error("bad verification list " + json, e);
            return new JSONArray();
        }
    }

    /** Entries without a resourceUrl are skipped. The list may be added to. */
    public static List<Verification> toVerifications(JSONArray array) {
        List<Verification> verifications = new ArrayList<Verification>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null && !o.optString("resourceUrl").isEmpty()) {
                verifications.add(new Verification(o.optString("vendor"), o.optString("resourceUrl"), o.optString("params")));
            }
        }
        return verifications;
    }

    /** The config's verificationNotExecuted trackers (a JSON array of URLs). The list may be added to. */
    public static Collection<String> notExecutedTrackers(Map<String, String> config) {
        return VastEventUrls.list(config.get("VERIFICATION_NOT_EXECUTED_TRACKERS"));
    }
}
