// Stand-in for the Smaato ad SDK (outside SDK, not rebuilt): a parsed VAST ad.
package com.smaato.soma.video;

public class VastAd {
    private final String videoClickThrough;

    public VastAd(String videoClickThrough) {
        this.videoClickThrough = videoClickThrough;
    }

    public String getVideoClickThrough() {
        return videoClickThrough;
    }
}
