/*
 * Picks one ad adapter for an ad type by trying a list of adapters in order, as a waterfall, on
 * the calling thread, which blocks while each adapter loads. selectAd checks connectivity and
 * hands off to fetchAd. fetchAd filters each adapter by age-gate and special-case rules, posts its
 * lazy setup and fetch to the UI handler, and then waits on a lock condition. The wait ends when
 * the adapter reports back through adLoadSuccess or adLoadFailed, or when the subclass timeout
 * expires. forceStopSelector can end a running waterfall depending on the A/B test group, and the
 * index where it stopped may be kept for the next run.
 */
package com.ixtenix.ads.selectors;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.widget.Toast;

import com.ixtenix.ads.adapters.AdNetworkName;
import com.ixtenix.ads.adapters.BaseAdapter;
import com.ixtenix.ads.configuration.BaseConfig;
import com.ixtenix.ads.events.BaseEventHandler;
import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.utils.AgeGateInfo;
import com.ixtenix.ads.utils.BannerRequestingABTest;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.funnetworks.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Subclasses supply only getTimeout; adapters must call back into this same instance, because the
 * waiting fetchAd is woken through its condition.
 */
public abstract class WaterfallAdSelector<T extends BaseConfig> implements AdSelectorCallback, AdSelector<T> {

    private static final String TAG = Logger.createTag(WaterfallAdSelector.class);

    private final Context mContext;

    private final Lock mLock = new ReentrantLock();
    /**
     * await in fetchAd releases mLock while it waits, which is what lets adLoadSuccess and
     * adLoadFailed acquire the lock and signal this condition.
     */
    private final Condition mCond = mLock.newCondition();
    private final O7AdType mAdType;
    private final Handler mUiHandler;
    private BaseEventHandler mEventHandler;
    private AgeGateInfo mAgeGateInfo;
    /**
     * Result of the most recent callback, written under mLock and read by fetchAd only after await
     * returns true.
     */
    private boolean mIsLoaded;
    /**
     * GROUP_A by default, the group in which a force stop does not interrupt the waterfall.
     */
    private BannerRequestingABTest bannerRequestingAbTest = BannerRequestingABTest.GROUP_A;
    private boolean mIsDebugMode;
    private Toast mToast;
    /**
     * Adapters that won earlier waterfalls; consulted only when cycling banners, and cleared
     * whenever a waterfall ends without an ad.
     */
    private List<BaseAdapter> mPreviouslyLoadedAdapterList = new ArrayList<>();
    private boolean isSelectorForceStopped;
    /**
     * Position where a GROUP_B force stop halted the loop; read and reset to 0 at the start of the
     * next fetchAd.
     */
    private int interruptedProviderListIndex;
    private boolean mCycleBanners;

    public WaterfallAdSelector(O7AdType type, Handler uiHandler, Context context, AgeGateInfo ageGateInfo, BaseEventHandler eventHandler) {
        mUiHandler = uiHandler;
        mAdType = type;
        // Keeps the application context rather than the given one; toasts are created from it.
        mContext = context.getApplicationContext();
        mAgeGateInfo = ageGateInfo;
        mEventHandler = eventHandler;
    }

    @Override
    public AgeGateInfo getAgeGateInfo() {
        return mAgeGateInfo;
    }

    @Nullable
    @Override
    public BaseAdapter selectAd(Activity activity, T ageGateConfig, List<BaseAdapter> providerList) {
        // A stop requested before this call is cleared here, so only a forceStopSelector call made
        // while this waterfall runs can end it.
        isSelectorForceStopped = false;

        // When offline, returns null without touching the previously loaded list or notifying the
        // event handler.
        if(!Util.isOnline(activity.getApplicationContext())) {
            Logger.debug(TAG, "We are offline. Doing nothing...");
            return null;
        }

        mEventHandler.onWaterfallStarted();

        BaseAdapter loadingAdapter = fetchAd(activity, ageGateConfig, providerList);
        // A null result, including one from a force stop, clears the list, which is what lets
        // banner cycling start over; e.g. with providers A, B, C each winning once in turn, the
        // fourth run skips all three and returns null, and the fifth run can pick A again.
        if(loadingAdapter == null) {
            mPreviouslyLoadedAdapterList.clear();
        } else {
            mPreviouslyLoadedAdapterList.add(loadingAdapter);
        }
        return loadingAdapter;
    }

    /**
     * Checked before each adapter: GROUP_B saves the current index so the next run resumes there,
     * GROUP_C saves 0 so it restarts, and any other group ignores the stop and keeps going. E.g.
     * stopped at i = 3 in GROUP_B, the next fetchAd begins with the fourth adapter.
     */
    private boolean isAdSelectionForceStopped(int i) {
        if(isSelectorForceStopped) {
            switch (bannerRequestingAbTest) {
                case GROUP_B:
                    Logger.debug(TAG, "AdSelector is stopped by force, stopping provider selection. Will begin from index = %s [GroupB]", i);
                    interruptedProviderListIndex = i;
                    return true;
                case GROUP_C:
                    Logger.debug(TAG, "AdSelector is stopped by force, stopping provider selection. Will begin from start [GroupC]");
                    interruptedProviderListIndex = 0;
                    return true;
                default:
                    Logger.debug(TAG, "AdSelector is stopped by force, but we continue fetching [GroupA]");
                    return false;
            }
        } else return false;
    }

    @Nullable
    private BaseAdapter fetchAd(final Activity activity, T ageGateConfig, List<BaseAdapter> baseAdapterList) {
        // The lock is held across the loop and released only inside await, which is when an
        // adapter's callback can acquire it.
        mLock.lock();
        BaseAdapter loadedAdapter = null;
        try {
            int i = 0;

            // A saved index of 0 looks the same as no interruption, and either way the loop starts
            // at the first adapter; the value is consumed here so only the next run resumes from
            // it.
            if(interruptedProviderListIndex > 0) {
                i = interruptedProviderListIndex;
                Logger.debug(TAG, "Waterfall selection was interrupted, continuing with index %s", interruptedProviderListIndex);
                interruptedProviderListIndex = 0;
            }

            for (; i < baseAdapterList.size(); i++) {
                BaseAdapter adapter = baseAdapterList.get(i);

                // Returns inside try, so finally still unlocks, but the no-fill logging after the
                // loop is skipped.
                if(isAdSelectionForceStopped(i)) {
                    return null;
                }

                // With cycling on, an adapter that already won in this cycle is skipped so another
                // provider gets a turn.
                if(mCycleBanners && mPreviouslyLoadedAdapterList.contains(adapter)) {
                    adapter.skipFetch(AdapterSkipReason.DEBUG_FAIL);
                    continue;
                }

                // Providers whose age limit the current user does not pass are not fetched.
                if(!getAgeGateInfo().isProviderAgeGatePassed(adapter.getAdProviderAgeLimit())) {
                    adapter.skipFetch(AdapterSkipReason.PROVIDER_AGE_GATE_FAIL);
                    continue;
                }

                // In IBA mode the adapter is skipped unless the age-gate check returns PASSED, and
                // the reason it returns is handed to skipFetch.
                if(adapter.isIBAMode()) {
                    final AdapterSkipReason failReason = getAgeGateInfo().canTrackAndShowAgeGatePassedAds(adapter.getNetworkName().toString());
                    if (AdapterSkipReason.PASSED != failReason) {
                        final String toastMessage = adapter.getName() + " " + mAdType + " is a 13plus ad and we are not allowed to fetch it";

                        Logger.debug(TAG, toastMessage);
                        showToast(toastMessage);
                        adapter.skipFetch(failReason);
                        continue;
                    }
                }

                // Unlike IBA mode this never skips; the adapter is only told whether the filters
                // passed, and it fetches either way.
                if (adapter.isForceIBAFilters()) {
                    AdapterSkipReason failReason = getAgeGateInfo().canTrackAndShowAgeGatePassedAds(adapter.getNetworkName().toString());
                    adapter.setIBAFiltersPassed(failReason == AdapterSkipReason.PASSED);
                    Logger.debug(TAG, "adapter.isForceIBAFilters() passed = %s", failReason == AdapterSkipReason.PASSED);
                }

                if(shouldSkipSpecialCase(adapter)) {
                    adapter.skipFetch(AdapterSkipReason.AGE_GATE_FAILED);
                    Logger.debug(TAG, "Special case met, skipping request");
                    continue;
                }

                final String toastMessage = adapter.getName() + " " + mAdType + " trying to load";
                showToast(toastMessage);
                Logger.debug(TAG, toastMessage);

                adapter.resetOperationCount();

                final BaseAdapter fetchingAdapter = adapter;
                // Setup and fetch run on the UI thread while this thread goes on to wait; setup
                // runs before an adapter's first fetch only, since markSetupDone stops it from
                // repeating.
                getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if(!fetchingAdapter.isSetupDone()) {
                            long setupStartTime = System.currentTimeMillis();
                            fetchingAdapter.setup(activity);
                            fetchingAdapter.markSetupDone();
                            Logger.debug(TAG, "Lazy setup SDK done in %s for %s [%s].", System.currentTimeMillis() - setupStartTime, fetchingAdapter.getAdProviderBEIdentifier(), fetchingAdapter.getAdType().toString());
                        }
                        fetchingAdapter.fetch(activity, WaterfallAdSelector.this);
                    }
                });

                // Waits up to getTimeout seconds; true means a callback signalled and mIsLoaded
                // tells which one. A failure moves on to the next adapter, and false tells the
                // adapter it timed out before moving on.
                if(mCond.await(getTimeout(ageGateConfig), TimeUnit.SECONDS)) {
                    if(mIsLoaded) {
                        String toastMessage2 = adapter.getName() + " " + mAdType + " loaded";
                        showToast(toastMessage2);
                        Logger.debug(TAG, toastMessage2);
                        loadedAdapter = adapter;
                        break;
                    } else {
                        String toastMessage2 = adapter.getName() + " " + mAdType + " failed to load";
                        showToast(toastMessage2);
                        Logger.debug(TAG, toastMessage2);
                    }
                } else {
                    String toastMessage2 = adapter.getName() + " " + mAdType + " timed out after " + getTimeout(ageGateConfig) + "s.";
                    showToast(toastMessage2);
                    Logger.debug(TAG, toastMessage2);
                    adapter.timeout();
                }
            }
        } catch (InterruptedException e) {
            // an interrupted wait ends the waterfall without a loaded ad
            Thread.currentThread().interrupt();
        } finally {
            mLock.unlock();
        }

        // An empty list gets a warning and a toast; a non-empty list with no winner gets only a
        // debug log.
        if (loadedAdapter == null && baseAdapterList.size() != 0) {
            final String message = "All " + mAdType + " ad providers in waterfall returned no fill. " + baseAdapterList;
            Logger.debug(TAG, message);
        } else if (baseAdapterList.size() == 0) {
            final String message = "For " + mAdType + ", there are no providers registered";

            Logger.warning(TAG, message);
            showToast(message);
        }

        return loadedAdapter;
    }

    /**
     * Wait per adapter in seconds, chosen by the subclass from the config.
     */
    protected abstract long getTimeout(T ageGateConfig);

    @Override
    public void adLoadSuccess(String adapter) {
        mLock.lock();
        try {
            mIsLoaded = true;
            // Wakes the fetchAd waiting on this selector; signal wakes one waiter.
            mCond.signal();
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public void adLoadFailed(String adapter) {
        mLock.lock();
        try {
            mIsLoaded = false;
            mCond.signal();
        } finally {
            mLock.unlock();
        }
    }

    public Handler getUiHandler() {
        return mUiHandler;
    }

    public void setCycleBanners(boolean cycleBanners) {
        mCycleBanners = cycleBanners;
    }

    @Override
    public void setDebugMode(boolean isDebugMode) {
        mIsDebugMode = isDebugMode;
    }

    private void showToast(final String txt) {
        getUiHandler().post(new Runnable() {

            @Override
            public void run() {
                // Debug mode is read when the runnable runs on the UI thread, not when the toast
                // was queued.
                if (!mIsDebugMode) {
                    return;
                }

                mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);

                // BANNER shows at the top, INTERSTITIAL at the bottom and REWARDED in the centre;
                // any other type keeps 0, which combined with CENTER below also centres it.
                int gravity = 0;
                switch (mAdType) {
                    case BANNER:
                        gravity = Gravity.TOP;
                        break;

                    case INTERSTITIAL:
                        gravity = Gravity.BOTTOM;
                        break;

                    case REWARDED:
                        gravity = Gravity.CENTER;
                        break;
                }
                mToast.setGravity(gravity | Gravity.CENTER, 0, 0);
                mToast.setText(txt);
                mToast.show();
            }
        });
    }

    @Override
    public void forceStopSelector() {
        Logger.debug(TAG, "forceStopSelector");
        // Only sets the flag; the running loop sees it at its next adapter, and what happens then
        // depends on bannerRequestingAbTest.
        isSelectorForceStopped = true;
    }

    @Override
    public void setTestGroup(BannerRequestingABTest abBannerRequestingTest) {
        // Logs and assigns only when the group actually changes.
        if(abBannerRequestingTest != bannerRequestingAbTest) {
            Logger.debug(TAG, "Changing banner rolling ABTest(bRWR) = %s [%s]", abBannerRequestingTest, abBannerRequestingTest.name());
            bannerRequestingAbTest = abBannerRequestingTest;
        }
    }

    /**
     * Only INMOBI adapters can be skipped here, and only when the adapter's skipRequest says so;
     * fetchAd then skips with AGE_GATE_FAILED.
     */
    private boolean shouldSkipSpecialCase(BaseAdapter adapter) {
        if(AdNetworkName.INMOBI.equals(adapter.getNetworkName())) {
            return adapter.skipRequest();
        }
        return false;
    }
}
