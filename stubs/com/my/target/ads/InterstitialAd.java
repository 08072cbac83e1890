// Stand-in for the myTarget SDK's full-screen ad (outside SDK, not available here): a load always fills with a plain video; show() starts the SDK's full-screen activity, which reports display, video completion once watched to its end, and dismiss.
package com.my.target.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.my.target.common.MyTargetActivity;
import com.my.target.common.MyTargetPrivacy;

/**
 * Imitates a myTarget full-screen ad: load() marks it loaded on the main thread and fills every
 * time; show() runs once per load and passes the placeholder activity's events to the listener.
 */
public final class InterstitialAd {

	public interface InterstitialAdListener {
		void onLoad(@NonNull InterstitialAd interstitialAd);

		void onNoAd(@NonNull String reason, @NonNull InterstitialAd interstitialAd);

		void onClick(@NonNull InterstitialAd interstitialAd);

		void onDismiss(@NonNull InterstitialAd interstitialAd);

		void onVideoCompleted(@NonNull InterstitialAd interstitialAd);

		void onDisplay(@NonNull InterstitialAd interstitialAd);
	}

	private final int slotId;
	private final Context context;
	private InterstitialAdListener listener;
	private boolean loaded;

	public InterstitialAd(int slotId, Context context) {
		this.slotId = slotId;
		this.context = context.getApplicationContext();
	}

	public void setListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public void load() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				loaded = true;
				if (listener != null) {
					listener.onLoad(InterstitialAd.this);
				}
			}
		});
	}

	public void show() {
		if (!loaded) {
			return;
		}
		loaded = false;
		String label = "myTarget test video, slot " + slotId + (MyTargetPrivacy.isUserConsent() ? " (consent)" : "");
		MyTargetActivity.start(context, label, new MyTargetActivity.Events() {
			@Override
			public void started() {
				if (listener != null) {
					listener.onDisplay(InterstitialAd.this);
				}
			}

			@Override
			public void completed() {
				if (listener != null) {
					listener.onVideoCompleted(InterstitialAd.this);
				}
			}

			@Override
			public void closed(boolean completed) {
				if (listener != null) {
					listener.onDismiss(InterstitialAd.this);
				}
			}
		});
	}
}
