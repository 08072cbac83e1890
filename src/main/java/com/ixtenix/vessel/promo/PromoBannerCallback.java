/*
 * Lets a PromoBanner tell PromoBannerQueue it closed, so the next one plays.
 */
package com.ixtenix.vessel.promo;

public interface PromoBannerCallback {
    void onPromoBannerClosed();
}
