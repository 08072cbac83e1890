package com.ixtenix.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixtenix.ads.adapters.BaseAdapter;
import com.ixtenix.ads.events.BaseEventHandler;
import com.ixtenix.ads.interfaces.O7AdCallbacks;
import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.selectors.DefaultWaterfallAdSelector;
import com.ixtenix.ads.summary.AdSummaryEventHandler;
import com.ixtenix.ads.utils.AgeGateInfo;
import com.ixtenix.ads.utils.preferences.AdsPreferenceUtil;
import com.ixtenix.funnetworks.AppConfig;
import com.ixtenix.funnetworks.util.Logger;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * What the banner and full-page managers share: the waterfall of one ad type, run on a thread of
 * its own (it blocks while each adapter loads on the main thread), the counting of its adapters'
 * events, and the app's callbacks, always called on the main thread.
 */
abstract class AdTypeManager implements BaseAdapter.Listener {

    private static final String TAG = "AdTypeManager";

    protected final O7AdType mAdType;
    protected final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mWorker = Executors.newSingleThreadExecutor();
    private O7AdCallbacks mCallback;
    private Context mContext;
    private BaseEventHandler mEvents;
    private DefaultWaterfallAdSelector mSelector;
    // main thread only
    private boolean mLoading;

    AdTypeManager(O7AdType adType) {
        mAdType = adType;
    }

    /**
     * Done by O7Ads.init, before the first load.
     */
    void attach(Context context, AgeGateInfo ageGateInfo, AdSummaryEventHandler summary) {
        mContext = context;
        mEvents = new BaseEventHandler(mAdType, summary);
        mSelector = new DefaultWaterfallAdSelector(mAdType, mMainHandler, context, ageGateInfo, mEvents);
    }

    public void setCallback(O7AdCallbacks callback) {
        mCallback = callback;
    }

    protected DefaultWaterfallAdSelector getSelector() {
        return mSelector;
    }

    protected boolean isLoading() {
        return mLoading;
    }

    /**
     * Runs the waterfall over the grid's list for this ad type; onWaterfallDone gets the loaded
     * adapter, or null, on the main thread. A call while one runs is ignored.
     */
    protected void runWaterfall(final Activity activity) {
        if (mSelector == null || activity == null) {
            Logger.debug(TAG, mAdType + ": ads not set up, no load");
            onWaterfallDone(activity, null);
            return;
        }
        if (mLoading) {
            return;
        }
        mLoading = true;
        mSelector.setDebugMode(!AppConfig.RC && AdsPreferenceUtil.isAdsPreferenceChecked(mContext, AdsPreferenceUtil.DEBUG_MODE));
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                List<BaseAdapter> waterfall = O7Ads.getWaterfall(mAdType);
                final BaseAdapter loaded = mSelector.selectAd(activity, O7Ads.getConfig(), waterfall);
                if (loaded != null) {
                    mEvents.onLoad(loaded);
                }
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mLoading = false;
                        onWaterfallDone(activity, loaded);
                    }
                });
            }
        });
    }

    /**
     * Runs a task on the waterfall's thread, after any waterfall queued before it.
     */
    protected void runOnWorker(Runnable task) {
        mWorker.execute(task);
    }

    protected abstract void onWaterfallDone(Activity activity, BaseAdapter loaded);

    /**
     * The grid's list for this ad type changed (main thread).
     */
    abstract void onProvidersChanged(Activity activity);

    protected void countImpression(BaseAdapter adapter) {
        mEvents.onImpression(adapter);
    }

    // --- to the app, on the main thread ---

    protected void reportLoaded(final BaseAdapter adapter) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onAdLoadSuccess(adapter);
                }
            }
        });
    }

    protected void reportLoadFailed() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onAdLoadFail(mAdType);
                }
            }
        });
    }

    protected void reportShowFailed() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onAdShowFail(mAdType);
                }
            }
        });
    }

    // --- from the adapters ---

    @Override
    public void onAdRequested(BaseAdapter adapter) {
        mEvents.onRequest(adapter);
    }

    @Override
    public void onAdShowSuccess(final BaseAdapter adapter) {
        countImpression(adapter);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onAdShowSuccess(adapter);
                }
            }
        });
    }

    @Override
    public void onAdShowFail(BaseAdapter adapter) {
        reportShowFailed();
    }

    @Override
    public void onAdClosed(final BaseAdapter adapter, final boolean rewarded) {
        if (rewarded) {
            mEvents.onReward(adapter);
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onAdClosed(adapter, rewarded);
                }
            }
        });
    }

    @Override
    public void onAdClicked(final BaseAdapter adapter) {
        mEvents.onClick(adapter);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onAdClicked(adapter);
                }
            }
        });
    }
}
