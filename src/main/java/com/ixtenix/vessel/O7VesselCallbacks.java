/*
 * Contract for the game's base activity. Through it the vessel layer reports purchase results,
 * pauses or resumes the game, and signals readiness or change for initial views, purchases, user
 * state, configuration downloads, manual news, rewarded-video muting, full-page ad closing,
 * offline banner clicks and the settings menu.
 */
package com.ixtenix.vessel;

import com.ixtenix.vessel.purchases.VesselPurchase;

public interface O7VesselCallbacks {

    // Functions on your base activity which vessel will call.
	public abstract void handleSuccessfulPurchase(VesselPurchase purchase);
	public abstract void handleFailedPurchase(VesselPurchase purchase);
	public abstract void resumeGame();
	public abstract void pauseGame();
    public abstract void allInitialViewsCompleted();
	public abstract void purchasesReady();
	public abstract void onFullpageAdvertClosed(boolean gameResumed, boolean wasBannerClicked);
	public abstract void onRewardedVideoStateChanged(boolean shouldMuteGame);
	public abstract void onUserStateSynced();
	
    public abstract void onConfigurationStateChanged(boolean downloadSuccessful);
    public abstract void onManualNewsReady(String manualNews);
    public abstract void onOfflineBannerClicked();
    public abstract void onSettingsMenuClosed();

}
