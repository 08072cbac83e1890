package com.ixtenix.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ixtenix.ads.interfaces.O7AdCallbacks;
import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.interfaces.O7SoftCallbacks;
import com.ixtenix.funnetworks.util.Logger;

/**
 * Loads and shows one kind of full-page ad (interstitial or rewarded) and reports to the app's
 * callbacks on the main thread. The ad networks and the waterfall that picks among them are not
 * in this build yet, so every fetch ends without a fill and nothing is ever loaded.
 */
public class FullpageManager {

	private static final String TAG = "FullpageManager";

	private final O7AdType mAdType;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private O7AdCallbacks mCallback;
	private O7SoftCallbacks mSoftCallback;

	FullpageManager(O7AdType adType) {
		mAdType = adType;
	}

	public void setCallback(O7AdCallbacks callback) {
		mCallback = callback;
	}

	public void setSoftCallback(O7SoftCallbacks softCallback) {
		mSoftCallback = softCallback;
	}

	public void fetch(Activity activity) {
		Logger.debug(TAG, mAdType + ": no ad network in this build, no fill");
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mCallback != null) {
					mCallback.onAdLoadFail(mAdType);
				}
			}
		});
	}

	public boolean isLoaded() {
		return false;
	}

	/**
	 * The backend name of the provider whose ad is loaded, or null when none is.
	 */
	public String getProviderBEIdentifier() {
		return null;
	}

	/**
	 * With nothing loaded the show fails at once.
	 */
	public void show(Activity activity) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mCallback != null) {
					mCallback.onAdShowFail(mAdType);
				}
			}
		});
	}
}
