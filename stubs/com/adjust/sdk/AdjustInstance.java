// Stand-in for the Adjust attribution SDK (outside SDK, not rebuilt): the SDK instance, holding the attribution once known.
package com.adjust.sdk;

public class AdjustInstance {
    private AdjustAttribution attribution;
    private String adid;

    public AdjustAttribution getAttribution() {
        return attribution;
    }

    public String getAdid() {
        return adid;
    }
}
