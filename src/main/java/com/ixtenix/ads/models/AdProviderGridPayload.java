package com.ixtenix.ads.models;

import org.json.JSONObject;

/**
 * One entry of a grid provider list. An entry is either the provider's name or an object:
 * {"name", "params": {the adapter's grid params}, "ageLimit", "floor", "coppaDynamic",
 * "hb": {"serverUrl", "appDomain", "impressionExt", "requestExt", "regsExt"}, "s2s": endpoint}.
 */
public class AdProviderGridPayload {

    public String name;
    public String params;
    public int ageLimit;
    public float floor;
    public String coppaDynamic;
    public Ext ext;
    /** The ad endpoint of a server-to-server provider, which the adapter registry does not hold. */
    public String s2sEndpoint;

    /**
     * entry is a String or a JSONObject of a grid list; null when it names no provider.
     */
    public static AdProviderGridPayload fromGridEntry(Object entry) {
        AdProviderGridPayload payload = new AdProviderGridPayload();
        if (entry instanceof String) {
            payload.name = (String) entry;
        } else if (entry instanceof JSONObject) {
            JSONObject json = (JSONObject) entry;
            payload.name = json.optString("name", null);
            payload.params = json.has("params") ? json.opt("params").toString() : null;
            payload.ageLimit = json.optInt("ageLimit", 0);
            payload.floor = (float) json.optDouble("floor", 0);
            payload.coppaDynamic = json.optString("coppaDynamic", null);
            payload.s2sEndpoint = json.optString("s2s", null);
            JSONObject hb = json.optJSONObject("hb");
            if (hb != null) {
                payload.ext = new Ext();
                payload.ext.serverUrl = text(hb, "serverUrl");
                payload.ext.appDomain = text(hb, "appDomain");
                payload.ext.impressionExt = text(hb, "impressionExt");
                payload.ext.requestExt = text(hb, "requestExt");
                payload.ext.regsExt = text(hb, "regsExt");
            }
        }
        return payload.name == null || payload.name.isEmpty() ? null : payload;
    }

    /** A string member as it is, an object member as its JSON text. */
    private static String text(JSONObject json, String key) {
        Object value = json.opt(key);
        return value == null ? null : value.toString();
    }

    /**
     * Header-bidding settings: the bid server and the JSON parts of the bid request.
     */
    public static class Ext {
        public String serverUrl;
        public String appDomain;
        public String impressionExt;
        public String requestExt;
        public String regsExt;
    }
}
