// Stand-in for the Smaato ad SDK (outside SDK, not rebuilt): listener of a full-screen banner's alert.
package com.smaato.soma;

public interface AlertBannerStateListener {
    void onWillLeaveActivity();

    void onWillCancelAlert();

    void onWillShowBanner();
}
