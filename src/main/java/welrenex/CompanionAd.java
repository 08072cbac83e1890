package welrenex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The companion creative shown after the video: a resource URL, its size in dp (null when the
 * VAST gives none) and its click-through and click trackers.
 */
public class CompanionAd {

    String resourceUrl;
    String clickThroughUrl;
    Integer width;
    Integer height;
    final List<String> clickTrackingUrls = new ArrayList<String>();

    public String getResourceUrl() {
        return resourceUrl;
    }

    public String getClickThroughUrl() {
        return clickThroughUrl;
    }

    public Collection<String> getClickTrackingUrls() {
        return clickTrackingUrls;
    }

    public Integer getWidth() {
        return width;
    }

    public Integer getHeight() {
        return height;
    }
}
