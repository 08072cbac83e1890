package com.ixtenix.ads.s2s.javascript.interfaces;

import android.content.Context;

import java.util.List;

/**
 * Runs a banner template's script and keeps what it reported.
 */
public interface S2SBannerJSBridge {

    void execJS(Context context, String templateContent);

    List<String> getClickTrackers();

    String getUserAgent();

    void destroy();
}
