package com.ixtenix.ads.s2s;

import com.ixtenix.ads.interfaces.O7LoadStatus;

/**
 * What the template bridge and the presenter report to a server-to-server adapter.
 */
public interface S2SAdapterEventCallback {

    void adShowFailed(String details);

    void adShown();

    void adLoadFailed(String cause, O7LoadStatus loadStatus);

    void adLoaded();

    /**
     * Reported twice for a close with an animation: before it (false) and after it (true).
     */
    void adClosed(boolean animFinished);

    void adClicked();
}
