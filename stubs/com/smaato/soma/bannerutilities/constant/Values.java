// Stand-in for the Smaato ad SDK (outside SDK, not rebuilt): SDK constants, read by pattern.
package com.smaato.soma.bannerutilities.constant;

public final class Values {
    public static final String SDK_VERSION = "sdkandroid_9-1-5";
}
