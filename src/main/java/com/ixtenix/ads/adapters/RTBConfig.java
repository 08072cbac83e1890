/*
 * Holds the settings for one header-bidding request and builds its JSON body in the shape of an
 * OpenRTB bid request. getRTBConfig creates an instance only when the grid extension carries all
 * six needed strings. getRequestBody parses the app, request, impression and regs JSON strings and
 * assembles one impression for the configured size and ad type. It also adds an optional bid floor
 * and a request id, which is a random UUID unless setRequestId overrides it.
 */
package com.ixtenix.ads.adapters;

import com.google.android.gms.ads.AdSize;
import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.models.AdProviderGridPayload;
import com.ixtenix.funnetworks.util.Logger;

import java.io.IOException;
import java.util.UUID;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

public class RTBConfig {
    private static final String TAG = Logger.createTag(RTBConfig.class);
    private static final String PROPERTY_GDPR = "gdpr";
    private static final String PROPERTY_COPPA = "coppa";
    private static final String PROPERTY_H = "h";
    private static final String PROPERTY_W = "w";
    private static final String PROPERTY_REGS = "regs";
    private static final String PROPERTY_EXT = "ext";
    private static final String PROPERTY_BIDFLOOR = "bidfloor";
    private static final String PROPERTY_INSTL = "instl";
    private static final String PROPERTY_BANNER = "banner";
    private static final String PROPERTY_FORMAT = "format";
    private static final String PROPERTY_IMP = "imp";
    private static final String PROPERTY_ID = "id";
    private static final String PROPERTY_APP = "app";
    private static final String PROPERTY_STOREDREQUEST = "storedrequest";
    private static final String PROPERTY_TMAX = "tmax";
    private static final String PROPERTY_PREBID = "prebid";
    private static final String PROPERTY_TARGETING = "targeting";
    private static final String PROPERTY_DOMAIN = "domain";

    /**
     * Values of 0 or less leave the bidfloor field out of the body.
     */
    private float hBFloorPrice = 0;

    private O7AdType adUnitType;
    private AdSize adSize;

    private String url;
    private String appDomain;
    private String impressionExt;
    private String requestExt;
    private String regsExt;

    /**
     * A new random id for each instance. setRequestId can replace it before the body is built.
     */
    private String requestId = UUID.randomUUID().toString();

    public RTBConfig(O7AdType adUnitType, AdSize adSize, String url, String appDomain, String impressionExt, String requestExt, String regsExt) {
        this.adUnitType = adUnitType;
        this.adSize = adSize;
        this.appDomain = appDomain;
        this.url = url;
        this.impressionExt = impressionExt;
        this.requestExt = requestExt;
        this.regsExt = regsExt;
    }

    public O7AdType getAdUnitType() {
        return adUnitType;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public String getAppDomain() {
        return appDomain;
    }

    public String getUrl() {
        return url;
    }

    public String getImpressionExt() {
        return impressionExt;
    }

    public String getRequestExt() {
        return requestExt;
    }

    public String getRegsExt() {
        return regsExt;
    }

    public float getHBFloorPrice() {
        return hBFloorPrice;
    }

    public void setHBFloorPrice(float price) {
        hBFloorPrice = price;
    }

    public void setRequestId(String id) {
        requestId = id;
    }

    /**
     * Each extension string must hold valid JSON. If any fails to parse, readTree throws an
     * IOException, which is passed on to the caller.
     */
    public String getRequestBody() throws IOException {
        ObjectMapper mapper = new ObjectMapper();

        JsonNode appJsonNode = mapper.readTree(getAppDomain());
        JsonNode requestJsonNode = mapper.readTree(getRequestExt());
        JsonNode imperssionJsonNode = mapper.readTree(getImpressionExt());
        JsonNode regsJsonNode = mapper.readTree(getRegsExt());

        ArrayNode impressionsARrayNode = mapper.createArrayNode();
        ObjectNode impressionObject = mapper.createObjectNode();
        // The body always holds exactly one impression, with id "1".
        impressionObject.put(PROPERTY_ID, "1");

         // Create new banner for first impressions object
        ObjectNode bannerObject = mapper.createObjectNode();

        // Create new size for banner
        ObjectNode sizeElement = mapper.createObjectNode();
        // Width and height come from the AdSize. BANNER gives w 320 and h 50.
        sizeElement.put(PROPERTY_W, getAdSize().getWidth());

        sizeElement.put(PROPERTY_H, getAdSize().getHeight());

        // Banner sets instl to 0 and interstitial sets it to 1. Any other ad type leaves instl
        // out.
        switch (getAdUnitType()){

            case BANNER:
               impressionObject.put(PROPERTY_INSTL, 0);
                break;
            case INTERSTITIAL:
                impressionObject.put(PROPERTY_INSTL, 1);
                break;

            default:
                break;
        }

        ArrayNode formatArrayNode = mapper.createArrayNode();
        formatArrayNode.add(sizeElement);

        // The format array holds the single size from above.
        bannerObject.put(PROPERTY_FORMAT, formatArrayNode );
        impressionObject.put(PROPERTY_BANNER, bannerObject);
        // The regs JSON goes inside the impression object, not at the root.
        impressionObject.put(PROPERTY_REGS, regsJsonNode);
        // Only a positive floor is written. For example, 0.5 gives "bidfloor":0.5, while 0 adds
        // nothing.
        if (getHBFloorPrice() > 0) {
            impressionObject.put(PROPERTY_BIDFLOOR, getHBFloorPrice());
        }
        impressionObject.put(PROPERTY_EXT, imperssionJsonNode);
        impressionsARrayNode.add(impressionObject);

        // The root holds the request id, the app JSON, the impression array and the request-level
        // ext.
        ObjectNode rootNode = mapper.createObjectNode();
        rootNode.put(PROPERTY_ID, requestId);
        rootNode.put(PROPERTY_APP, appJsonNode);
        rootNode.put(PROPERTY_IMP, impressionsARrayNode);
        rootNode.put(PROPERTY_EXT, requestJsonNode);

        return rootNode.toString();
    }

    /**
     * Returns null if the extension is null or any of its six strings is null, so callers must
     * check for null.
     */
    public static RTBConfig getRTBConfig(AdProviderGridPayload.Ext extention , O7AdType adUnitType, AdSize adSize) {
        RTBConfig result = null;
        if (extention != null && extention.appDomain != null && extention.impressionExt != null && extention.requestExt != null && extention.regsExt != null && extention.serverUrl != null) {
            result = new RTBConfig(adUnitType, adSize,  extention.serverUrl,  extention.appDomain, extention.impressionExt, extention.requestExt, extention.regsExt);
        }
        return result;
    }
}
