package com.dralatec.traceback;

/**
 * Told by the library when an ad it tracks is shown or closed.
 */
public interface AdListener {
    void adDisplayed(String adUnitId, Advertising.AdType type);

    void adClosed(String adUnitId, Advertising.AdType type);
}
