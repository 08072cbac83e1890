/*
 * Shows bundled images as an offline house ad. The first setup call builds a click-reporting
 * ImageView on the UI thread while the calling thread blocks on a lock condition until the view is
 * built and laid out; later calls only run the base setup. requestFreshAd then steps through
 * AdParams.O7Offline.bgndRes on the UI thread, one image per request.
 */
package com.ixtenix.talkingfriends.ad;

import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixtenix.funnetworks.util.Logger;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class O7OffLineAdProvider extends AdProviderBase {
	
	private static final String TAG = Logger.createTag(O7OffLineAdProvider.class);

	private ReentrantLock adReceivedLock;
	private Condition adReceivedCond;
	private Condition adShownCond;
	private ImageView adView;
	/**
	 * Index of the next background resource to show; it may pass the array end and is reset to
	 * zero on the next request.
	 */
	private int currBgnd;
	
	public O7OffLineAdProvider(BaseAdManager adManager, int width) {
		super(adManager, width);
	}

	@Override
	public void setup() {
		// A view from an earlier call is reused, so the blocking build happens only once.
		if (adView != null) {
			super.setup();
			
			return;
		}

		adReceivedLock = new ReentrantLock();
		adReceivedCond = adReceivedLock.newCondition();
		adShownCond = adReceivedLock.newCondition();

		// Holding the lock before posting means the UI thread cannot signal until await below has
		// released it, so the signal is not lost.
		adReceivedLock.lock();
		try {
			// the view is built on the UI thread; wait here until it is ready
			adManager.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					adView = new ImageView(adManager.getActivity());
					adView.setScaleType(ImageView.ScaleType.CENTER_CROP);

					Display display = adManager.getActivity()
							.getWindowManager().getDefaultDisplay();
					DisplayMetrics displayMetrics = new DisplayMetrics();
					display.getMetrics(displayMetrics);

					float dpiGain = displayMetrics.density;
					// Banner height is 50dp for width 320, else 90dp; at density 2.0, width 320
					// gives 640x100 pixels.
					float heightDp = width == 320 ? 50 : 90;
					
					int w = (int) (width * dpiGain);
					int h = (int) (heightDp * dpiGain);

					RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
							w,
							h);
					adView.setLayoutParams(imageParams);

					adView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// register click event with the ad manager
							adManager.houseAdClicked();
						}
					});

					setupLayout(adView);

					adReceivedLock.lock();
					try {
						adReceivedCond.signal();
					} finally {
						adReceivedLock.unlock();
					}
				}
			});
			
			// If interrupted, setup returns and adView may still be null.
			adReceivedCond.await();
		} catch (InterruptedException e) {
			// do nothing
		} finally {
			adReceivedLock.unlock();
		}
	}

	@Override
	protected View getAdView() {
		return adView;
	}

	@Override
	public boolean requestFreshAd() {
		// With no resources the view is left untouched and false reports no ad.
		if (AdParams.O7Offline.bgndRes.length < 1) {
			return false;
		}

		adManager.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// With three resources the shown indices run 0, 1, 2, 0.
				if (currBgnd >= AdParams.O7Offline.bgndRes.length) {
					currBgnd = 0;
				}

				adView.setImageBitmap(BitmapFactory.decodeResource(
						adManager.getActivity().getResources(),
						AdParams.O7Offline.bgndRes[currBgnd++]));

				if (adView.getVisibility() == View.VISIBLE) {
					// hide and show again so the new image is redrawn
					adView.post(new Runnable() {
						@Override
						public void run() {
							adView.setVisibility(View.GONE);
						}
					});
					adView.post(new Runnable() {
						@Override
						public void run() {
							adView.setVisibility(View.VISIBLE);
						}
					});
				}
			}
		});

		return true;
	}

	@Override
	public boolean isOffLine() {
		return true;
	}

	@Override
	protected BaseAdManager.GridParams newGridParams() {
		return new BaseAdManager.GridParams() {
		};
	}

	@Override
	public int getFingerPrint() {
		return 0;
	}

	@Override
	public void markLoadedOK() {
	}

	@Override
	public void markLoadFailed() {
	}
}
