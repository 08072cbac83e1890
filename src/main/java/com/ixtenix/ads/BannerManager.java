package com.ixtenix.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.ixtenix.ads.interfaces.O7AdCallbacks;
import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.funnetworks.util.Logger;

import java.lang.ref.WeakReference;

/**
 * Shows banners in the container the app gives, at the top or bottom of it. The ad networks are
 * not in this build yet, so a show finds no banner to place and reports a failed load.
 */
public class BannerManager {

	private static final String TAG = "BannerManager";

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private O7AdCallbacks mCallback;
	// 1 = bottom of the container, 0 = top; a banner view is placed by it
	private int mPosition = 1;
	private WeakReference<FrameLayout> mContainer = new WeakReference<FrameLayout>(null);

	BannerManager() {
	}

	public void setCallback(O7AdCallbacks callback) {
		mCallback = callback;
	}

	public void setBannerPosition(int position, Activity activity) {
		mPosition = position;
	}

	public void show(Activity activity, FrameLayout container) {
		mContainer = new WeakReference<FrameLayout>(container);
		Logger.debug(TAG, "no ad network in this build, no banner");
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mCallback != null) {
					mCallback.onAdLoadFail(O7AdType.BANNER);
				}
			}
		});
	}

	/**
	 * Removes whatever banner the container holds and forgets the container.
	 */
	public void hide() {
		FrameLayout container = mContainer.get();
		if (container != null) {
			container.removeAllViews();
		}
		mContainer = new WeakReference<FrameLayout>(null);
	}
}
