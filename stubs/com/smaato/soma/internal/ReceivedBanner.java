// Stand-in for the Smaato ad SDK (outside SDK, not rebuilt): the data of a received banner.
package com.smaato.soma.internal;

public class ReceivedBanner {
    private String richMediaData;
    private String clickUrl;

    public String getRichMediaData() {
        return richMediaData;
    }

    public String getClickUrl() {
        return clickUrl;
    }
}
