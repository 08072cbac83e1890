package com.ixtenix.ads;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixtenix.ads.adapters.BannerAdapter;
import com.ixtenix.ads.adapters.BaseAdapter;
import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.funnetworks.util.Util;
import com.ixtenix.talkingfriends.ad.BaseAdManager;
import com.ixtenix.talkingfriends.ad.O7OffLineAdProvider;

import java.lang.ref.WeakReference;

/**
 * Shows banners in the container the app gives, at the top or bottom of it. Online, the grid's
 * banner waterfall picks the banner, and a new one replaces it every refresh interval of the ads
 * config, each provider in turn (cycling); a waterfall that fills nothing leaves the banner
 * shown. Offline, the app's own offline banner shows.
 */
public class BannerManager extends AdTypeManager {

    private static final String TAG = "BannerManager";
    static final String OFFLINE_BANNER = "o7offline";

    // 1 = bottom of the container, 0 = top; a banner view is placed by it
    private int mPosition = 1;
    private WeakReference<FrameLayout> mContainer = new WeakReference<FrameLayout>(null);
    private WeakReference<Activity> mActivity = new WeakReference<Activity>(null);
    private boolean mShowing;
    private boolean mPaused;
    private final OfflineBanner mOfflineBanner = new OfflineBanner();

    private final Runnable mRefresh = new Runnable() {
        @Override
        public void run() {
            load();
        }
    };

    BannerManager() {
        super(O7AdType.BANNER);
    }

    public void setBannerPosition(int position, Activity activity) {
        mPosition = position;
        FrameLayout container = mContainer.get();
        if (container != null && container.getChildCount() > 0) {
            placeInContainer(container.getChildAt(0));
        }
    }

    public void show(Activity activity, FrameLayout container) {
        mContainer = new WeakReference<FrameLayout>(container);
        mActivity = new WeakReference<Activity>(activity);
        mShowing = true;
        if (getSelector() != null) {
            getSelector().setCycleBanners(true);
        }
        load();
    }

    private void load() {
        mMainHandler.removeCallbacks(mRefresh);
        Activity activity = mActivity.get();
        if (!mShowing || activity == null || isLoading()) {
            return;
        }
        if (Util.isOnline(activity)) {
            runWaterfall(activity);
        } else {
            mOfflineBanner.load();
        }
    }

    /**
     * Loads at once when banners show but none is placed yet; else the next refresh uses the
     * new list.
     */
    @Override
    void onProvidersChanged(Activity activity) {
        FrameLayout container = mContainer.get();
        if (container != null && container.getChildCount() == 0) {
            load();
        }
    }

    @Override
    protected void onWaterfallDone(Activity activity, BaseAdapter loaded) {
        if (!mShowing) {
            return;
        }
        View view = loaded == null ? null : ((BannerAdapter) loaded).getView();
        if (view != null && placeInContainer(view)) {
            countImpression(loaded);
            reportLoaded(loaded);
        } else {
            reportLoadFailed();
        }
        if (!mPaused) {
            mMainHandler.postDelayed(mRefresh, O7Ads.getConfig().getBannerRefreshSeconds() * 1000);
        }
    }

    /**
     * Puts the view alone in the container, centred, at the banner position. False when there
     * is no container.
     */
    private boolean placeInContainer(View view) {
        FrameLayout container = mContainer.get();
        if (container == null) {
            return false;
        }
        int gravity = (mPosition == 0 ? Gravity.TOP : Gravity.BOTTOM) | Gravity.CENTER_HORIZONTAL;
        ViewGroup.LayoutParams containerParams = container.getLayoutParams();
        if (containerParams instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) containerParams).gravity = gravity;
            container.setLayoutParams(containerParams);
        }
        if (view.getParent() != container) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.removeAllViews();
            container.addView(view);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(view.getLayoutParams() == null
                ? new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                : view.getLayoutParams());
        params.gravity = gravity;
        view.setLayoutParams(params);
        return true;
    }

    /**
     * No banner is replaced while the app is in the background.
     */
    void onPause() {
        mPaused = true;
        mMainHandler.removeCallbacks(mRefresh);
    }

    void onResume() {
        mPaused = false;
        if (mShowing && !isLoading()) {
            mMainHandler.removeCallbacks(mRefresh);
            mMainHandler.postDelayed(mRefresh, O7Ads.getConfig().getBannerRefreshSeconds() * 1000);
        }
    }

    /**
     * Removes whatever banner the container holds, stops the refresh and forgets the container.
     */
    public void hide() {
        mShowing = false;
        mMainHandler.removeCallbacks(mRefresh);
        if (getSelector() != null) {
            getSelector().forceStopSelector();
        }
        FrameLayout container = mContainer.get();
        if (container != null) {
            container.removeAllViews();
        }
        mContainer = new WeakReference<FrameLayout>(null);
    }

    /**
     * The offline banner, through the app's own ad provider: it builds its view on the main
     * thread while the worker waits, then shows its next image. Its click is the "o7offline"
     * adapter's click.
     */
    private class OfflineBanner extends BaseAdManager {

        private O7OffLineAdProvider mProvider;

        @Override
        public Activity getActivity() {
            return mActivity.get();
        }

        @Override
        public void houseAdClicked() {
            BaseAdapter adapter = O7Ads.findAdapter(O7AdType.BANNER, OFFLINE_BANNER);
            if (adapter != null) {
                onAdClicked(adapter);
            }
        }

        void load() {
            final Activity activity = mActivity.get();
            final boolean tablet = activity.getResources().getConfiguration().smallestScreenWidthDp >= 600;
            runOnWorker(new Runnable() {
                @Override
                public void run() {
                    if (mProvider == null) {
                        mProvider = new O7OffLineAdProvider(OfflineBanner.this, tablet ? 728 : 320);
                    }
                    mProvider.setup();
                    final boolean shown = mProvider.requestFreshAd();
                    Logger.debug(TAG, "offline banner: " + shown);
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (shown && mShowing && placeInContainer(mProvider.getLayoutView())) {
                                mProvider.markLoadedOK();
                            } else {
                                mProvider.markLoadFailed();
                            }
                            if (!mPaused) {
                                mMainHandler.postDelayed(mRefresh, O7Ads.getConfig().getBannerRefreshSeconds() * 1000);
                            }
                        }
                    });
                }
            });
        }
    }
}
