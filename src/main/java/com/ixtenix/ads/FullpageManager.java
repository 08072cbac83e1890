package com.ixtenix.ads;

import android.app.Activity;

import com.ixtenix.ads.adapters.BaseAdapter;
import com.ixtenix.ads.adapters.FullpageAdapter;
import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.interfaces.O7SoftCallbacks;

/**
 * Loads and shows one kind of full-page ad (interstitial or rewarded) and reports to the app's
 * callbacks on the main thread. fetch runs the grid's waterfall for the type; the ad it loads
 * stays loaded until shown. While an ad holds the screen the app is asked to pause (soft
 * callbacks).
 */
public class FullpageManager extends AdTypeManager {

    private O7SoftCallbacks mSoftCallback;
    private volatile FullpageAdapter mLoaded;
    // the app has asked for an ad of this type (main thread)
    private boolean mWanted;

    FullpageManager(O7AdType adType) {
        super(adType);
    }

    public void setSoftCallback(O7SoftCallbacks softCallback) {
        mSoftCallback = softCallback;
    }

    /**
     * With an ad loaded, reports it loaded again; else starts the waterfall unless one runs.
     */
    public void fetch(Activity activity) {
        mWanted = true;
        FullpageAdapter loaded = mLoaded;
        if (loaded != null) {
            reportLoaded(loaded);
        } else {
            runWaterfall(activity);
        }
    }

    /**
     * The grid's list changed: loads again if the app asked for an ad and none is loaded.
     */
    @Override
    void onProvidersChanged(Activity activity) {
        if (mWanted && mLoaded == null) {
            runWaterfall(activity);
        }
    }

    @Override
    protected void onWaterfallDone(Activity activity, BaseAdapter loaded) {
        if (loaded != null) {
            mLoaded = (FullpageAdapter) loaded;
            reportLoaded(loaded);
        } else {
            reportLoadFailed();
        }
    }

    public boolean isLoaded() {
        return mLoaded != null;
    }

    /**
     * The backend name of the provider whose ad is loaded, or null when none is.
     */
    public String getProviderBEIdentifier() {
        FullpageAdapter loaded = mLoaded;
        return loaded == null ? null : loaded.getAdProviderBEIdentifier();
    }

    /**
     * Shows the loaded ad, which is then used up; with none loaded the show fails at once.
     */
    public void show(Activity activity) {
        FullpageAdapter loaded = mLoaded;
        mLoaded = null;
        if (loaded == null || activity == null) {
            reportShowFailed();
        } else {
            loaded.show(activity);
        }
    }

    @Override
    public void onAdShowSuccess(final BaseAdapter adapter) {
        super.onAdShowSuccess(adapter);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mSoftCallback != null) {
                    mSoftCallback.softPause(adapter);
                }
            }
        });
    }

    @Override
    public void onAdClosed(final BaseAdapter adapter, boolean rewarded) {
        super.onAdClosed(adapter, rewarded);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mSoftCallback != null) {
                    mSoftCallback.softResume(adapter);
                }
            }
        });
    }
}
