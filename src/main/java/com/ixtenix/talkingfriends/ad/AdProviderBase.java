package com.ixtenix.talkingfriends.ad;

import android.view.View;

/**
 * An ad provider of the older provider API: it builds its ad view in setup() and shows a new ad
 * in it on requestFreshAd(). The manager takes the view that setupLayout() was given.
 */
public abstract class AdProviderBase {

	protected final BaseAdManager adManager;
	/** Ad width in dp. */
	protected final int width;
	private volatile View layoutView;

	public AdProviderBase(BaseAdManager adManager, int width) {
		this.adManager = adManager;
		this.width = width;
	}

	public void setup() {
	}

	/**
	 * Hands the provider's ad view to the manager's layout.
	 */
	protected void setupLayout(View adView) {
		layoutView = adView;
	}

	public View getLayoutView() {
		return layoutView;
	}

	protected abstract View getAdView();

	/**
	 * Shows a new ad in the view; false when there is none to show.
	 */
	public abstract boolean requestFreshAd();

	/**
	 * True for a provider that needs no network.
	 */
	public boolean isOffLine() {
		return false;
	}

	protected abstract BaseAdManager.GridParams newGridParams();

	public abstract int getFingerPrint();

	public abstract void markLoadedOK();

	public abstract void markLoadFailed();
}
