// Stand-in for the Google Ad Manager SDK's banner view (outside SDK, not available here): a load always fills with a plain test ad that names its ad unit and the request's custom targeting; a tap is the ad's click.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends FrameLayout {

	private String adUnitId;
	private AdSize adSize = AdSize.BANNER;
	private AdListener adListener = new AdListener() {
	};

	public PublisherAdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSizes(AdSize... adSizes) {
		adSize = adSizes[0];
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(final PublisherAdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				float density = getResources().getDisplayMetrics().density;
				TextView ad = new TextView(getContext());
				ad.setText("Test ad " + adUnitId + "\n" + request.describeTargeting());
				ad.setTextColor(Color.WHITE);
				ad.setGravity(Gravity.CENTER);
				ad.setBackgroundColor(Color.rgb(66, 133, 244));
				ad.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						adListener.onAdOpened();
						adListener.onAdLeftApplication();
					}
				});
				removeAllViews();
				addView(ad, new LayoutParams((int) (adSize.getWidth() * density), (int) (adSize.getHeight() * density)));
				adListener.onAdLoaded();
			}
		});
	}
}
