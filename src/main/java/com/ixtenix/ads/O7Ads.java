package com.ixtenix.ads;

import com.ixtenix.ads.interfaces.O7AdType;

/**
 * The app's entry to ads: one banner manager and one full-page manager per full-page ad type,
 * for the life of the process.
 */
public class O7Ads {

	private static final BannerManager sBanners = new BannerManager();
	private static final FullpageManager sInterstitials = new FullpageManager(O7AdType.INTERSTITIAL);
	private static final FullpageManager sRewardedVideos = new FullpageManager(O7AdType.REWARDED);

	private O7Ads() {
	}

	public static BannerManager getBanners() {
		return sBanners;
	}

	public static FullpageManager getInterstitials() {
		return sInterstitials;
	}

	public static FullpageManager getRewardedVideos() {
		return sRewardedVideos;
	}
}
