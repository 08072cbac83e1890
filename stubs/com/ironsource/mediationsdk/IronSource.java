// Stand-in for the IronSource SDK's demand-only API (outside SDK, not available here): init needs no network; an interstitial load after init always fills; rewarded videos are cached by the SDK itself once it is initialised for them; a show starts the SDK's full-screen activity and reports opened, the reward once the video was watched to its end, and closed. Each call is logged to the log listener.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.LogListener;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;
import com.ironsource.sdk.controller.ControllerActivity;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

/**
 * Imitates the demand-only calls with static state: init records the ad units, an interstitial
 * load posts to the main thread and fills only when interstitials were initialised, and a show
 * hands the placeholder activity's events to the set listener. Showing an interstitial consumes
 * its ready mark, so a second show without a new load does nothing. A rewarded video reads as
 * unavailable while one is showing, and its availability is reported again on close.
 */
public class IronSource {

	public enum AD_UNIT {
		INTERSTITIAL, REWARDED_VIDEO
	}

	private static final int ERROR_NOT_INITIALIZED = 508;
	private static final Handler main = new Handler(Looper.getMainLooper());
	private static final Set<AD_UNIT> initialised = EnumSet.noneOf(AD_UNIT.class);
	private static final Set<String> readyInterstitials = new HashSet<>();
	private static Context appContext;
	private static boolean videoShowing;
	private static ISDemandOnlyInterstitialListener interstitialListener;
	private static ISDemandOnlyRewardedVideoListener rewardedVideoListener;
	private static LogListener logListener;

	public static synchronized void initISDemandOnly(Activity activity, String appKey, AD_UNIT... adUnits) {
		appContext = activity.getApplicationContext();
		for (AD_UNIT adUnit : adUnits) {
			initialised.add(adUnit);
		}
		log("initISDemandOnly " + appKey);
	}

	public static void setLogListener(LogListener listener) {
		logListener = listener;
	}

	public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
		interstitialListener = listener;
	}

	public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
		rewardedVideoListener = listener;
	}

	public static synchronized boolean isISDemandOnlyInterstitialReady(String instanceId) {
		return readyInterstitials.contains(instanceId);
	}

	public static void loadISDemandOnlyInterstitial(final String instanceId) {
		log("loadISDemandOnlyInterstitial " + instanceId);
		main.post(new Runnable() {
			@Override
			public void run() {
				boolean ready;
				synchronized (IronSource.class) {
					ready = initialised.contains(AD_UNIT.INTERSTITIAL);
					if (ready) {
						readyInterstitials.add(instanceId);
					}
				}
				if (interstitialListener == null) {
					return;
				}
				if (ready) {
					interstitialListener.onInterstitialAdReady(instanceId);
				} else {
					interstitialListener.onInterstitialAdLoadFailed(instanceId, new IronSourceError(ERROR_NOT_INITIALIZED, "not initialized"));
				}
			}
		});
	}

	public static void showISDemandOnlyInterstitial(final String instanceId, String placementName) {
		log("showISDemandOnlyInterstitial " + instanceId);
		synchronized (IronSource.class) {
			if (!readyInterstitials.remove(instanceId)) {
				return;
			}
		}
		ControllerActivity.start(appContext, "IronSource test interstitial " + instanceId, new ControllerActivity.Events() {
			@Override
			public void started() {
				if (interstitialListener != null) {
					interstitialListener.onInterstitialAdOpened(instanceId);
					interstitialListener.onInterstitialAdShowSucceeded(instanceId);
				}
			}

			@Override
			public void closed(boolean completed) {
				if (interstitialListener != null) {
					interstitialListener.onInterstitialAdClosed(instanceId);
				}
			}
		});
	}

	public static synchronized boolean isISDemandOnlyRewardedVideoAvailable(String instanceId) {
		return initialised.contains(AD_UNIT.REWARDED_VIDEO) && !videoShowing;
	}

	public static void showISDemandOnlyRewardedVideo(final String instanceId, final String placementName) {
		log("showISDemandOnlyRewardedVideo " + instanceId);
		synchronized (IronSource.class) {
			videoShowing = true;
		}
		ControllerActivity.start(appContext, "IronSource test video " + instanceId, new ControllerActivity.Events() {
			@Override
			public void started() {
				if (rewardedVideoListener != null) {
					rewardedVideoListener.onRewardedVideoAdOpened(instanceId);
				}
			}

			@Override
			public void completed() {
				if (rewardedVideoListener != null) {
					rewardedVideoListener.onRewardedVideoAdRewarded(instanceId, new Placement(placementName));
				}
			}

			@Override
			public void closed(boolean completed) {
				synchronized (IronSource.class) {
					videoShowing = false;
				}
				if (rewardedVideoListener != null) {
					rewardedVideoListener.onRewardedVideoAdClosed(instanceId);
					rewardedVideoListener.onRewardedVideoAvailabilityChanged(instanceId, true);
				}
			}
		});
	}

	public static void onResume(Activity activity) {
		log("onResume");
	}

	public static void onPause(Activity activity) {
		log("onPause");
	}

	private static void log(String message) {
		if (logListener != null) {
			logListener.onLog(IronSourceLogger.IronSourceTag.API, message, 0);
		}
	}
}
