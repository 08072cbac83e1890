// Stand-in for the Google Ad Manager SDK's interstitial (outside SDK, not available here): a load always fills; show() starts the SDK's full-screen activity with a plain test ad naming the ad unit and targeting, reporting opened and, when the user closes it, closed.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdListener;

public final class PublisherInterstitialAd {

	private final Context context;
	private String adUnitId;
	private AdListener adListener = new AdListener() {
	};
	private PublisherAdRequest loadedRequest;

	public PublisherInterstitialAd(Context context) {
		this.context = context;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(final PublisherAdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				loadedRequest = request;
				adListener.onAdLoaded();
			}
		});
	}

	public boolean isLoaded() {
		return loadedRequest != null;
	}

	public void show() {
		if (loadedRequest == null) {
			return;
		}
		String label = "Test ad " + adUnitId + "\n" + loadedRequest.describeTargeting();
		loadedRequest = null;
		AdActivity.start(context, label, new AdActivity.Events() {
			@Override
			public void started() {
				adListener.onAdOpened();
			}

			@Override
			public void closed(boolean completed) {
				adListener.onAdClosed();
			}
		});
	}
}
