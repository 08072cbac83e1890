package com.ixtenix.ads.s2s.utils;

public interface S2STemplateProviderCallback {

    /**
     * The template's text, or null when it could not be had.
     */
    void provideTemplateContent(String content);
}
