// Stand-in for the Adjust attribution SDK (outside SDK, not rebuilt): an attribution, read field by field.
package com.adjust.sdk;

public class AdjustAttribution {
    public String trackerToken;
    public String network;
    public String campaign;
}
