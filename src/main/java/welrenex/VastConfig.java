package welrenex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What VastParser read from a VAST document: the media file or the tag URLs to follow, and the
 * trackers, click-through, companion and verifications of the ad.
 */
public class VastConfig {

    String mediaFileUrl;
    String vastTagUrl;
    String fallbackVastTagUrl;
    String clickThroughUrl;
    String adVerifications;
    CompanionAd companionAd;
    final List<String> impressionUrls = new ArrayList<String>();
    final List<String> clickTrackingUrls = new ArrayList<String>();
    final List<String> verificationNotExecutedTrackers = new ArrayList<String>();
    /** Linear tracking event name (start, firstQuartile, complete, close...) to its URLs. */
    final Map<String, List<String>> trackingEvents = new HashMap<String, List<String>>();

    public String getMediaFileUrl() {
        return mediaFileUrl;
    }

    /** The first wrapper ad's tag URL. */
    public String getVastTagUrl() {
        return vastTagUrl;
    }

    /** The next wrapper ad's tag URL, to try when the first yields nothing. */
    public String getFallbackVastTagUrl() {
        return fallbackVastTagUrl;
    }

    /** The verifications as a JSON array (the AD_VERIFICATIONS format), or null when there are none. */
    public String getAdVerifications() {
        return adVerifications;
    }

    public List<String> getVerificationNotExecutedTrackers() {
        return verificationNotExecutedTrackers;
    }

    public Collection<String> getImpressionUrls() {
        return impressionUrls;
    }

    public Collection<String> getClickTrackingUrls() {
        return clickTrackingUrls;
    }

    /** close and closeLinear trackers. */
    public Collection<String> getCloseUrls() {
        List<String> urls = new ArrayList<String>(getTrackingUrls("close"));
        urls.addAll(getTrackingUrls("closeLinear"));
        return urls;
    }

    public List<String> getTrackingUrls(String event) {
        List<String> urls = trackingEvents.get(event);
        return urls == null ? new ArrayList<String>() : urls;
    }

    public String getClickThroughUrl() {
        return clickThroughUrl;
    }

    public CompanionAd getCompanionAd() {
        return companionAd;
    }
}
