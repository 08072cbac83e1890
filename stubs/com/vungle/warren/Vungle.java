// Stand-in for the Vungle SDK (outside SDK, not available here): init needs no network and succeeds; a load after init always fills a placement with a plain video; playAd() starts the SDK's full-screen activity, which reports start, then the end with whether the video was watched to its end.
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vungle.warren.ui.VungleActivity;

import java.util.HashSet;
import java.util.Set;

public class Vungle {

	public enum Consent {
		OPTED_IN, OPTED_OUT
	}

	private static final Handler main = new Handler(Looper.getMainLooper());
	private static final Set<String> loaded = new HashSet<>();
	private static Context appContext;
	private static Consent consent = Consent.OPTED_OUT;

	public static void init(String appId, Context context, final InitCallback callback) {
		appContext = context.getApplicationContext();
		main.post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess();
			}
		});
	}

	public static void loadAd(final String placementId, final LoadAdCallback callback) {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (appContext == null) {
					callback.onError(placementId, new IllegalStateException("Vungle is not initialized"));
				} else {
					synchronized (loaded) {
						loaded.add(placementId);
					}
					callback.onAdLoad(placementId);
				}
			}
		});
	}

	public static boolean canPlayAd(String placementId) {
		synchronized (loaded) {
			return loaded.contains(placementId);
		}
	}

	public static void playAd(final String placementId, AdConfig config, final PlayAdCallback callback) {
		synchronized (loaded) {
			if (!loaded.remove(placementId)) {
				callback.onError(placementId, new IllegalStateException("no ad loaded for " + placementId));
				return;
			}
		}
		VungleActivity.start(appContext, "Vungle test video " + placementId + " (" + consent + ")", new VungleActivity.Events() {
			@Override
			public void started() {
				callback.onAdStart(placementId);
			}

			@Override
			public void closed(boolean completed) {
				callback.onAdEnd(placementId, completed, false);
			}
		});
	}

	public static void updateConsentStatus(Consent status, String consentMessageVersion) {
		consent = status;
	}
}
