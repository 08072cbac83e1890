package com.ixtenix.funnetworks.util;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Keeps the device's advertising id and its limit-ad-tracking choice in the prefs, where the
 * libraries read them.
 */
public class AdvertisingIdUtils {

	private static final String TAG = "AdvertisingIdUtils";

	/**
	 * Asks on a worker thread, since the lookup may block.
	 */
	public static void updateAdvertisingId(Context context) {
		final Context appContext = context.getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
					appContext.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
							.putString("advertisingId", info.getId())
							.putBoolean("limitAdTracking", info.isLimitAdTrackingEnabled())
							.apply();
				} catch (Exception e) {
					Logger.debug(TAG, "advertising id not available: " + e);
				}
			}
		}, TAG).start();
	}
}
