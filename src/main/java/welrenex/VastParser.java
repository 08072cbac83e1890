/*
 * Turns a VAST XML string into a VastConfig. parse builds a DOM and walks the Ad elements directly
 * under the root. It takes the first InLine ad and the first two Wrapper tag URLs. It then reads
 * trackers, clicks, the companion and verifications from that InLine ad, or, when there is none,
 * from the first Wrapper that had a tag URL. The media file comes only from an InLine ad, chosen
 * by pickMediaFile against the screen width. The lookup helpers search all descendants, not only
 * direct children, and treat blank text as absent.
 */
package welrenex;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads a VAST document. The first InLine ad gives the media file, trackers, clicks, companion
 * and verifications; the Wrapper ads give the tag URL and its fallback (and the trackers when
 * there is no InLine ad).
 */
public class VastParser {

    private static final Logger2 log = LoggerFactory.getLogger(VastParser.class);
    /**
     * The MIME types that playable accepts; an empty type attribute is accepted as well.
     */
    private static final String[] PLAYABLE_TYPES = {"video/mp4", "video/3gpp", "video/webm"};

    private final Context context;

    public VastParser(Context context, Map<String, String> config) {
        this.context = context;
    }

    /** Null when the body is not a well-formed VAST document. */
    public VastConfig parse(String body) {
        Element root;
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            builder.setErrorHandler(null);
            root = builder.parse(new InputSource(new StringReader(body))).getDocumentElement();
        } catch (Exception e) {
            log.error("VAST is not well-formed XML", e);
            return null;
        }
        // A well-formed document with another root element, such as an HTML page, also gives null.
        if (!"VAST".equals(root.getTagName())) {
            log.debug("not a VAST document: " + root.getTagName());
            return null;
        }
        VastConfig config = new VastConfig();
        Element inLine = null;
        Element wrapper = null;
        // Only Ad elements directly under the root count; children() drops Ad elements nested
        // deeper.
        for (Element ad : children(root, "Ad")) {
            Element in = first(ad, "InLine");
            if (in != null && inLine == null) {
                inLine = in;
            }
            Element w = first(ad, "Wrapper");
            // A Wrapper with no VASTAdTagURI, or a blank one, is skipped, so it neither sets a tag
            // URL nor becomes the source of trackers.
            String tag = w == null ? null : text(first(w, "VASTAdTagURI"));
            if (tag != null) {
                // The first tag URL found becomes the main URL and its Wrapper the fallback source
                // of trackers. The second becomes the fallback URL, and any later ones are
                // ignored.
                if (config.vastTagUrl == null) {
                    config.vastTagUrl = tag;
                    wrapper = w;
                } else if (config.fallbackVastTagUrl == null) {
                    config.fallbackVastTagUrl = tag;
                }
            }
        }
        Element ad = inLine != null ? inLine : wrapper;
        if (ad == null) {
            // With neither an InLine ad nor a usable Wrapper, the config comes back with empty
            // lists and null fields rather than as null.
            return config;
        }
        addTexts(config.impressionUrls, ad, "Impression");
        Element linear = first(ad, "Linear");
        if (linear != null) {
            for (Element t : all(linear, "Tracking")) {
                String url = text(t);
                if (url != null) {
                    // Grouped by the event attribute; a Tracking element without one is stored
                    // under the empty-string key, since getAttribute returns an empty string.
                    List<String> urls = config.trackingEvents.get(t.getAttribute("event"));
                    if (urls == null) {
                        urls = new ArrayList<String>();
                        config.trackingEvents.put(t.getAttribute("event"), urls);
                    }
                    urls.add(url);
                }
            }
            // Only the first ClickThrough found under the Linear is kept.
            config.clickThroughUrl = text(first(linear, "ClickThrough"));
            addTexts(config.clickTrackingUrls, linear, "ClickTracking");
            // MediaFile entries under a Wrapper are ignored, so a wrapper-only document leaves the
            // media file null.
            if (ad == inLine) {
                config.mediaFileUrl = pickMediaFile(all(linear, "MediaFile"));
            }
        }
        // Only the first Companion under the ad is tried; if it has no resource, the ad gets no
        // companion.
        config.companionAd = companion(first(ad, "Companion"));
        readVerifications(config, ad);
        return config;
    }

    /**
     * Among the progressive files of a playable type, the one whose width is nearest the screen
     * width; null when there is none.
     */
    String pickMediaFile(List<Element> files) {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        String best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (Element f : files) {
            String url = text(f);
            // Skips files with no URL, with streaming delivery, or with a type not in
            // PLAYABLE_TYPES.
            if (url == null || "streaming".equals(f.getAttribute("delivery")) || !playable(f.getAttribute("type"))) {
                continue;
            }
            // A missing or non-numeric width counts as the screen width, which gives distance 0.
            // With a screen of 1080 px, widths 720 and 1280 give distances 360 and 200, so 1280
            // wins.
            int distance = Math.abs(intAttribute(f, "width", screenWidth) - screenWidth);
            // Strict less-than keeps the earlier file on a tie.
            if (distance < bestDistance) {
                best = url;
                bestDistance = distance;
            }
        }
        return best;
    }

    private static boolean playable(String type) {
        if (type.isEmpty()) {
            return true;
        }
        for (String t : PLAYABLE_TYPES) {
            if (t.equalsIgnoreCase(type)) {
                return true;
            }
        }
        return false;
    }

    private static CompanionAd companion(Element e) {
        if (e == null) {
            return null;
        }
        CompanionAd companion = new CompanionAd();
        companion.resourceUrl = text(first(e, "StaticResource"));
        // IFrameResource is used only when there is no non-blank StaticResource.
        if (companion.resourceUrl == null) {
            companion.resourceUrl = text(first(e, "IFrameResource"));
        }
        if (companion.resourceUrl == null) {
            return null;
        }
        // Width and height stay null when the attribute is absent; a present but unparseable value
        // becomes 0.
        companion.width = e.hasAttribute("width") ? intAttribute(e, "width", 0) : null;
        companion.height = e.hasAttribute("height") ? intAttribute(e, "height", 0) : null;
        companion.clickThroughUrl = text(first(e, "CompanionClickThrough"));
        addTexts(companion.clickTrackingUrls, e, "CompanionClickTracking");
        return companion;
    }

    /** VAST 4 AdVerifications, or the same block inside a VAST 3 Extension. */
    private static void readVerifications(VastConfig config, Element ad) {
        JSONArray verifications = new JSONArray();
        for (Element v : all(ad, "Verification")) {
            for (Element t : all(v, "Tracking")) {
                // Collected even from Verification elements that have no script and are skipped
                // below.
                if ("verificationNotExecuted".equals(t.getAttribute("event")) && text(t) != null) {
                    config.verificationNotExecutedTrackers.add(text(t));
                }
            }
            String script = text(first(v, "JavaScriptResource"));
            if (script == null) {
                continue;
            }
            try {
                // A null params value is passed to JSONObject.put, which then leaves the key out
                // of the object.
                verifications.put(new JSONObject().put("vendor", v.getAttribute("vendor")).put("resourceUrl", script)
                        .put("params", text(first(v, "VerificationParameters"))));
            } catch (JSONException e) {
                log.error("verification skipped", e);
            }
        }
        // Null rather than an empty array when no verification had a script.
        config.adVerifications = verifications.length() == 0 ? null : verifications.toString();
    }

    private static int intAttribute(Element e, String name, int fallback) {
        try {
            // An absent attribute reads as an empty string, which fails to parse and returns the
            // fallback.
            return Integer.parseInt(e.getAttribute(name).trim());
        } catch (NumberFormatException ex) {
            return fallback;
        }
    }

    private static void addTexts(List<String> into, Element scope, String tag) {
        for (Element e : all(scope, tag)) {
            if (text(e) != null) {
                into.add(text(e));
            }
        }
    }

    /** Trimmed text (CDATA included); null when absent or blank. */
    private static String text(Element e) {
        if (e == null) {
            return null;
        }
        String t = e.getTextContent().trim();
        return t.isEmpty() ? null : t;
    }

    private static Element first(Element scope, String tag) {
        List<Element> found = all(scope, tag);
        return found.isEmpty() ? null : found.get(0);
    }

    private static List<Element> all(Element scope, String tag) {
        List<Element> found = new ArrayList<Element>();
        NodeList nodes = scope.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            found.add((Element) nodes.item(i));
        }
        return found;
    }

    /**
     * Needed because getElementsByTagName matches at any depth; comparing parents keeps only
     * direct children.
     */
    private static List<Element> children(Element parent, String tag) {
        List<Element> found = new ArrayList<Element>();
        for (Element e : all(parent, tag)) {
            if (e.getParentNode() == parent) {
                found.add(e);
            }
        }
        return found;
    }
}
