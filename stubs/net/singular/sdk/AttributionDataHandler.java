// Stand-in for the Singular attribution SDK (outside SDK, not rebuilt): receiver of attribution data.
package net.singular.sdk;

import org.json.JSONObject;

public interface AttributionDataHandler {
    void handle(JSONObject attributionData);
}
