package com.ixtenix.funnetworks.ui.obstructions;

import android.app.Activity;

/**
 * The display obstructions (notches) the grid gives for this device (grid dI.dOI), in the form the
 * engine gets them. When the grid gives them, they stand instead of what the display reports.
 */
public class DisplayObstructionsHelper {

	private static volatile String sRemoteInfo;

	/**
	 * info is null when the last grid gave none.
	 */
	public static void initDisplayObstructionsOnRemoteConfigChange(Activity activity, String info) {
		sRemoteInfo = info;
	}

	public static String getRemoteDisplayObstructionsInfo() {
		return sRemoteInfo;
	}
}
