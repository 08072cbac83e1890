package com.ixtenix.ads.interfaces;

/**
 * Asks the app to pause while an ad holds the screen without opening an activity, and to resume
 * after.
 */
public interface O7SoftCallbacks {

    void softPause(O7AdInfo adInfo);

    void softResume(O7AdInfo adInfo);
}
