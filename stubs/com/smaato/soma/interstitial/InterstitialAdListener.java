// Stand-in for the Smaato ad SDK (outside SDK, not rebuilt): listener of an interstitial ad.
package com.smaato.soma.interstitial;

public interface InterstitialAdListener {
    void onReadyToShow();

    void onWillShow();

    void onWillOpenLandingPage();

    void onWillClose();

    void onFailedToLoadAd();
}
