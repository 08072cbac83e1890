package com.ixtenix.talkingfriends.ad;

import com.ixtenix.funnetworks.R;

/**
 * Settings of the app's own ads.
 */
public class AdParams {

	public static class O7Offline {
		/**
		 * The offline banner's images, shown in turn.
		 */
		public static int[] bgndRes = {
				R.drawable.o7offline_banner_1,
				R.drawable.o7offline_banner_2,
				R.drawable.o7offline_banner_3
		};
	}
}
