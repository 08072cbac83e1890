package com.ixtenix.talkingfriends.ad;

import android.app.Activity;

import com.ixtenix.funnetworks.util.NonObfuscatable;

/**
 * What an ad provider of the older provider API needs from the manager that runs it.
 */
public abstract class BaseAdManager {

	/**
	 * The activity the provider builds its views in.
	 */
	public abstract Activity getActivity();

	/**
	 * A house ad (the app's own, such as the offline banner) was clicked.
	 */
	public abstract void houseAdClicked();

	/**
	 * A provider's settings from the grid.
	 */
	public static abstract class GridParams implements NonObfuscatable {
	}
}
