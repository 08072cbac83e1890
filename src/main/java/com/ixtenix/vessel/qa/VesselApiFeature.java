/*
 * Names each API method and observer that the QA analyser can track. Scenario sequences name these
 * constants as text and are matched through valueOf, so a renamed constant makes any scenario
 * using its old name be dropped.
 */
package com.ixtenix.vessel.qa;

public enum  VesselApiFeature {
    /* Public API features */
    setSplashViewTipText,
    setSplashViewProgress,
    onGameLoaded,
    showBanners,
    showSettings,
    hideBanners,
    showManualNews,
    performBuy,
    showRateThisAppMaybe,
    showInterstitial,
    isRewardedVideoLoaded,
    showRewardedVideo,
    commitUserState,
    readUserState,
    syncUserState,
    openFacebookPage,
    showLeaderboard,
    submitLeaderboardScore,
    getMusicEnabled,
    getSfxEnabled,
    isAgeGatePassed,
    addReminder,
    shouldShowShareButton,
    shareToSystem,
    startShowingVideoGallery,
    isOnline,
    userIsPayingUser,
    getHqModeEnabled,

    /* Observers */
    _OnManualNewsReady,
    _PurchasesReady,
    _HandleFailedPurchase,
    _HandleSuccessfulPurchase,
    _OnSettingsMenuClosed,
    _OnUserStateSynced,
    _OnRewardedVideoClosed,
    _OnConfigurationStateChanged
}
