/*
 * Shows one promotional banner that slides down over the current activity and back up.
 * renderPromoBanner builds the views on a worker thread, downloading the preview image there, then
 * attaches them off-screen on the UI thread. onBannerReadyToShow checks per-banner counts kept in
 * the "prefs" shared preferences and either starts the slide-in or removes the layout. A click,
 * the close button or the auto-hide timer slides it out and then calls the callback, which
 * PromoBannerQueue uses to start the next banner. Its package-level fields are filled by
 * PromoBannerQueue.parsePromoBanners.
 */
package com.ixtenix.vessel.promo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixtenix.o7vessel.R;
import com.ixtenix.vessel.ActivityTracker;
import com.ixtenix.vessel.Util;

import java.io.InputStream;
import java.net.URL;

public class PromoBanner {

    String actionUrl;
    String previewUrl;
    int expirationTime;
    String bannerType;
    int impressionCount;
    String adId;

    /**
     * Seconds until the banner closes itself after sliding in; 0, the value when "aHT" is absent,
     * turns auto-hide off.
     */
    int autoHideTime;
    /**
     * Copies of the stored values for this adId, loaded by readPromoBannerPrefs; a first-shown
     * time of 0 means the banner was never shown.
     */
    private int storedImpressionCount;
    private long storedFirstShownTime;

    private RelativeLayout mPromoBannerLayoutHandle;

    private static final int ANIMATION_DURATION = 2;

    private PromoBannerCallback mCallback;

    /**
     * Set true as soon as the slide-in starts and false as soon as the slide-out starts.
     */
    private boolean mPromoBannerIsOpen = false;

    void setCallback(PromoBannerCallback callback) {
        mCallback = callback;
    }

    /**
     * Runs on the UI thread once the layout is attached. If the banner should not show, it is
     * removed and the close callback is sent, so the queue advances.
     */
    private void onBannerReadyToShow(RelativeLayout bannerLayout) {
        mPromoBannerLayoutHandle = bannerLayout;
        readPromoBannerPrefs();
        if (shouldShowPromoBanner()) {
            // The first display fixes the start of the expiration window, and later displays keep
            // it.
            if (storedFirstShownTime == 0) {
                storedFirstShownTime = System.currentTimeMillis();
            }
            storedImpressionCount++;
            storePromoBannerPrefs();
            openPromoBanner();
        } else {
            ((ViewGroup) bannerLayout.getParent()).removeView(bannerLayout);
            if (mCallback != null) {
                mCallback.onPromoBannerClosed();
            }
        }
    }

    private void storePromoBannerPrefs() {
        ActivityTracker.getInstance().getCurrentRunningActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().
                putInt("vessel_ic_" + adId, storedImpressionCount).
                putLong("vessel_fst_" + adId, storedFirstShownTime).apply();
    }

    private void readPromoBannerPrefs() {
        Activity runningActivity = ActivityTracker.getInstance().getCurrentRunningActivity();

        storedImpressionCount = runningActivity.
                getSharedPreferences("prefs", Context.MODE_PRIVATE).getInt("vessel_ic_" + adId, 0);
        storedFirstShownTime = runningActivity.
                getSharedPreferences("prefs", Context.MODE_PRIVATE).getLong("vessel_fst_" + adId, 0);
    }

    /**
     * Stops once the stored count reaches impCount, so an impCount of 0 never shows.
     * expirationTime is in seconds from the first display: with 86400 and a first show 90000 s
     * ago, the banner is hidden.
     */
    private boolean shouldShowPromoBanner() {
        if (storedImpressionCount >= impressionCount) {
            return false;
        }

        // Never shown, so there is no window to check; otherwise the age is cut to whole seconds,
        // and an age equal to expirationTime still shows.
        if (storedFirstShownTime == 0) {
            return true;
        }

        long current = System.currentTimeMillis();
        long delta = (current - storedFirstShownTime) / 1000;

        if (delta <= expirationTime) {
            return true;
        }

        return false;
    }

    private void onBannerClicked() {
        // Opens actionUrl from the current activity, then slides the banner away, which also moves
        // the queue on.
        Util.navigateToUrl(ActivityTracker.getInstance().getCurrentRunningActivity(), actionUrl);
        closePromoBanner();
    }

    private void onCloseClicked() {
        closePromoBanner();
    }

    public void renderPromoBanner() {
        renderPromoBannerAsync();
    }

    private void openPromoBanner() {
        final Activity activity = ActivityTracker.getInstance().getCurrentRunningActivity();
        new Thread(new Runnable() {
            public void run() {
                // 100 steps, each 20 ms apart (ANIMATION_DURATION * 10), take about 2 s; setY goes
                // from -990 at i = 0 to 0 at i = 99.
                for (int i = 0; i < 100; i++) {
                    final int toY = i * 10 - 1000;
                    // Views may only be moved on the UI thread, so each step is posted there while
                    // the sleeping stays on the worker thread.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            mPromoBannerLayoutHandle.setY(toY + 10);
                            mPromoBannerLayoutHandle.bringToFront();
                        }
                    });

                    try {
                        Thread.sleep(ANIMATION_DURATION * 10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The Handler is created inside this UI-thread runnable, so its timer runs
                        // on the main looper. With autoHideTime 5, the close comes 5000 ms after
                        // the slide-in ends, and it is skipped if the banner was already closed.
                        if (autoHideTime > 0) {
                            long delay = (autoHideTime) * 1000;

                            Handler mHandler = new Handler();
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (mPromoBannerIsOpen) {
                                        closePromoBanner();
                                    }
                                }
                            }, delay);
                        }
                    }
                });
            }
        }).start();
        // Set right after the thread starts, not after the animation, so a click during the
        // slide-in can already close it.
        mPromoBannerIsOpen = true;
    }

    private void closePromoBanner() {
        // Stops a second close from the button, the image or the timer from starting another
        // slide-out and calling the callback twice.
        if (!mPromoBannerIsOpen) {
            return;
        }
        final Activity activity = ActivityTracker.getInstance().getCurrentRunningActivity();

        new Thread(new Runnable() {
            public void run() {
                for (int i = 0; i < 100; i++) {
                    // The reverse of the slide-in: Y goes 0, -10, down to -990 over about 2 s.
                    final int toY = 0 - i * 10;
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            mPromoBannerLayoutHandle.setY(toY);
                            mPromoBannerLayoutHandle.bringToFront();
                        }
                    });

                    try {
                        Thread.sleep(ANIMATION_DURATION * 10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The callback runs only after the slide-out ends, so the next banner does not
                // start while this one is still moving.
                if (mCallback == null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onPromoBannerClosed();
                    }
                });
            }
        }).start();
        mPromoBannerIsOpen = false;
    }

    private void renderPromoBannerAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Activity activity = ActivityTracker.getInstance().getCurrentRunningActivity();

                ViewGroup parentViewGroup = (ViewGroup) activity.findViewById(android.R.id.content);
                final ViewGroup mRootView = (ViewGroup) parentViewGroup.getChildAt(0);

                final RelativeLayout mPromoBannerLayout = new RelativeLayout(activity);
                mPromoBannerLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                ));

                ImageView imageView = new ImageView(activity);
                ImageButton botonNo = new ImageButton(activity);

                URL url;
                InputStream is = null;
                // The preview is fetched synchronously, which is why the whole build runs off the
                // UI thread. On failure the stack trace is printed and the image view stays empty,
                // but the banner is still attached.
                try {
                    url = new URL(previewUrl);
                    is = url.openConnection().getInputStream();
                    Bitmap bM = BitmapFactory.decodeStream(is);
                    imageView.setImageBitmap(bM);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
                imageView.setAdjustViewBounds(true);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBannerClicked();
                    }
                });

                mPromoBannerLayout.addView(imageView);

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                botonNo.setLayoutParams(layoutParams);
                botonNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onCloseClicked();
                    }
                });
                botonNo.setImageResource(R.drawable.vessel_btn_x);
                botonNo.setBackground(new ColorDrawable(Color.TRANSPARENT));

                // Banners of type "PRIVACY" get no close button, so they leave only through a
                // click on the image or through auto-hide.
                if (!bannerType.equals("PRIVACY")) {
                    mPromoBannerLayout.addView(botonNo);
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mRootView.addView(mPromoBannerLayout, new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                Gravity.CENTER_HORIZONTAL));
                        // Starts 1000 px above its place, out of sight until openPromoBanner
                        // slides it in.
                        mPromoBannerLayout.setY(-1000);
                        onBannerReadyToShow(mPromoBannerLayout);
                    }
                });
            }
        }).start();
    }

}
