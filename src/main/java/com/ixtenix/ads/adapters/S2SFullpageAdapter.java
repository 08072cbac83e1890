/*
 * Fetch takes its template in two hops: a worker thread posts the request to the adapter's own
 * template handler, then blocks on dLock/dCond until provideTemplateContent stores the content and
 * signals, or until TEMPLATE_TIMEOUT passes. The worker then runs the template in a fresh JS
 * bridge, whose answer comes back through setAdResponseAndType; that builds mraidPresenter and
 * reports the load. Show needs a presenter from an earlier fetch and opens the activity, and
 * presentIn supplies that activity's view. adClosed is called twice: with false to finish the
 * activity, then with true to report the close.
 */
package com.ixtenix.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.ixtenix.ads.barcode.FingerprintPayload;
import com.ixtenix.ads.configuration.BaseConfig;
import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.interfaces.O7LoadStatus;
import com.ixtenix.ads.s2s.O7S2SAdType;
import com.ixtenix.ads.s2s.S2SAdapterEventCallback;
import com.ixtenix.ads.s2s.S2SFullpageActivity;
import com.ixtenix.ads.s2s.javascript.S2SBannerJSBridgeImpl;
import com.ixtenix.ads.s2s.javascript.S2SBaseJSBridgeImpl;
import com.ixtenix.ads.s2s.javascript.interfaces.S2SBannerJSBridge;
import com.ixtenix.ads.s2s.javascript.interfaces.S2SBaseAdapterJSInfoProvider;
import com.ixtenix.ads.s2s.presenters.MRAIDPresenterImpl;
import com.ixtenix.ads.s2s.presenters.interfaces.MRAIDPresenter;
import com.ixtenix.ads.s2s.utils.S2STemplateProviderCallback;
import com.ixtenix.ads.s2s.utils.S2STemplateProviderImpl;
import com.ixtenix.ads.utils.HandlerFactory;
import com.ixtenix.ads.utils.s2s.DeviceSizeProvider;
import com.ixtenix.ads.utils.s2s.S2SUtil;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.funnetworks.util.NonObfuscatable;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The full-page (interstitial or rewarded) side of a server-to-server provider. Fetch runs the
 * template in a JS bridge as the banner side does; an MRAID response is the loaded ad. Show opens
 * S2SFullpageActivity, where the MRAID presenter fills the screen; the activity's end is the
 * ad's close, which carries the reward for the rewarded type.
 */
public class S2SFullpageAdapter extends FullpageAdapter<S2SFullpageAdapter.GridParams> implements S2SBaseAdapterJSInfoProvider, S2SAdapterEventCallback, S2STemplateProviderCallback {

    private static final String TAG = Logger.createTag(S2SFullpageAdapter.class);
    /**
     * Longest wait for template content, in milliseconds, before the load fails with TIMEOUT.
     */
    private static final long TEMPLATE_TIMEOUT = 10 * 1000;

    private final BaseConfig config;
    private final DeviceSizeProvider deviceSizeProvider;
    private final String templateName;
    /**
     * Given to each JS bridge and MRAID presenter this adapter builds.
     */
    private final Handler uiHandler;
    /**
     * A handler per adapter, named from the grid name (grid "interstitial" gives
     * "interstitial_templateProvider_handler"), so the template request does not run on the worker
     * thread that is blocked waiting for it.
     */
    private final Handler templateProviderHandler;
    private final S2STemplateProviderImpl templateProvider;

    /**
     * Weak, so the adapter does not keep the fetching activity alive; the reference may read null
     * once that activity is gone.
     */
    private WeakReference<Activity> activityWeakReference;
    /**
     * Written by provideTemplateContent and read by the fetch worker, both while holding dLock.
     */
    private String templateContent;
    private final Lock dLock = new ReentrantLock();
    private final Condition dCond = dLock.newCondition();
    private S2SBannerJSBridge javascriptBridge;
    /**
     * Null means no ad is ready: fetch clears it and only an MRAID response sets it. It is
     * volatile because show and presentIn may read it on a different thread from the one that
     * writes it.
     */
    private volatile MRAIDPresenter mraidPresenter;
    /**
     * Set by presentIn, finished by adClosed(false) and cleared by adClosed(true).
     */
    private Activity adActivity;

    public S2SFullpageAdapter(Context context, String gridName, O7AdType adType, Handler uiHandler, String templateName,
                              BaseConfig config, DeviceSizeProvider deviceSizeProvider) {
        super(context, gridName, adType);
        // The provider calls back into this adapter through provideTemplateContent.
        this.templateProvider = new S2STemplateProviderImpl(this, config, adType);
        this.uiHandler = uiHandler;
        this.templateProviderHandler = HandlerFactory.createHandler(gridName + "_templateProvider_handler");
        this.config = config;
        this.deviceSizeProvider = deviceSizeProvider;
        this.templateName = templateName;
    }

    @Override
    public void fetch(final Activity activity) {
        Logger.debug(TAG, "fetch()");
        activityWeakReference = new WeakReference<Activity>(activity);
        // Clearing the presenter makes show fail until this fetch loads. Clearing the payload
        // makes getFingerprintPayload stamp a new timestamp for this ad.
        mraidPresenter = null;
        clearTimestampAndPayload();

        // A thread of its own, because the wait below can block for up to 10 seconds and must not
        // hold up the caller.
        new Thread() {
            public void run() {
                // Locked before the template request is posted, so its signal cannot be lost.
                dLock.lock();
                try {
                    // Reset under the lock, so that content left over from an earlier fetch is
                    // never taken as this fetch's content.
                    templateContent = null;
                    templateProviderHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            templateProvider.getTemplateContent(templateName, activity.getApplicationContext(),
                                    S2SFullpageAdapter.this, isDebugMode());
                        }
                    });
                    // await releases dLock while it waits, which lets provideTemplateContent take
                    // the lock. It returns false when 10000 ms pass without a signal.
                    if (!dCond.await(TEMPLATE_TIMEOUT, TimeUnit.MILLISECONDS)) {
                        adLoadFailed("Template download error", O7LoadStatus.TIMEOUT);
                        return;
                    }
                    // The provider signalled, but with null content.
                    if (templateContent == null) {
                        adLoadFailed("Template content null", O7LoadStatus.OTHER);
                        return;
                    }
                    // The bridge from the previous fetch is destroyed before it is replaced.
                    if (javascriptBridge != null) {
                        javascriptBridge.destroy();
                    }
                    javascriptBridge = new S2SBannerJSBridgeImpl(S2SFullpageAdapter.this, S2SFullpageAdapter.this, uiHandler, config,
                            activity.getApplicationContext(), deviceSizeProvider);
                    // The bridge answers later through setAdResponseAndType, setJSFingerPrint or
                    // adLoadFailed.
                    javascriptBridge.execJS(activity.getApplicationContext(), templateContent);
                } catch (InterruptedException e) {
                    adLoadFailed("Template wait interrupted", O7LoadStatus.OTHER);
                } finally {
                    // Runs on every path out of the try, including both early returns.
                    dLock.unlock();
                }
            }
        }.start();
    }

    @Override
    public void show(Activity activity) {
        Logger.debug(TAG, "show()");
        // Null before any fetch, while a fetch is still running, and after a failed load.
        if (mraidPresenter == null) {
            adShowFailed("no ad loaded");
        } else {
            S2SFullpageActivity.start(activity, this);
        }
    }

    /**
     * The ad activity's content: the presenter's full-screen view, or null when the ad cannot
     * show there (reported as a failed show).
     */
    public View presentIn(Activity activity) {
        // Read once into a local, so a fetch that clears the field between the check and getView
        // cannot cause a null dereference.
        MRAIDPresenter presenter = mraidPresenter;
        // Short-circuit: loadAd is not called when there is no presenter.
        if (presenter == null || !presenter.loadAd(activity)) {
            adShowFailed("MRAID view not created");
            return null;
        }
        // Kept so that adClosed(false) can finish this activity.
        adActivity = activity;
        adShown();
        return presenter.getView();
    }

    @Override
    protected GridParams newGridParams() {
        return new GridParams();
    }

    @Override
    public String getPlacementId() {
        // The template name stands in as the placement id.
        return templateName;
    }

    @Override
    public void adShowFailed(String details) {
        Logger.debug(TAG, "adShowFailed = %s", details);
        super.onAdShowFail();
    }

    @Override
    public void adShown() {
        Logger.debug(TAG, "adShown");
        super.onAdShowSuccess();
    }

    /**
     * The timeout, the template step and the bridge may each report a failure; BaseAdapter passes
     * on only the first result of a fetch.
     */
    @Override
    public void adLoadFailed(String cause, O7LoadStatus loadStatus) {
        Logger.debug(TAG, "adLoadFailed = %s", cause);
        super.onAdLoadFailed(loadStatus);
    }

    @Override
    public void adLoaded() {
        Logger.debug(TAG, "adLoaded");
        super.onAdLoadSuccess();
    }

    /**
     * The ad asked to close (false): its activity ends. The activity has ended (true): the close,
     * with the reward for a rewarded ad.
     */
    @Override
    public void adClosed(boolean animFinished) {
        Logger.debug(TAG, "adClosed, animFinished = %s", animFinished);
        if (!animFinished) {
            if (adActivity != null) {
                adActivity.finish();
            }
            return;
        }
        adActivity = null;
        // The reward follows the ad type: REWARDED gives onAdClosed(true), and an interstitial
        // gives onAdClosed(false).
        super.onAdClosed(getAdType() == O7AdType.REWARDED);
    }

    @Override
    public void adClicked() {
        Logger.debug(TAG, "adClicked");
        super.onAdClicked();
        // The trackers and user agent come from the bridge built by the latest fetch.
        S2SUtil.fireClickTrackers(javascriptBridge.getClickTrackers(), javascriptBridge.getUserAgent(), config);
    }

    @Override
    public void setJSFingerPrint(int jsFingerPrint) {
        setFingerPrint(jsFingerPrint);
    }

    @Override
    public FingerprintPayload getFingerprintPayload() {
        // The payload is created lazily, once per fetch, because fetch clears it.
        // setAdResponseAndType reads it here so that the presenter gets the same payload.
        if (getPayload() == null) {
            setTimestampAndPayload();
        }
        return getPayload();
    }

    @Override
    public void setAdResponseAndType(S2SBaseJSBridgeImpl.S2SResponseType responseType, String content) {
        // A response that arrives after the timeout has fired is reported as a failure instead of
        // a load.
        if (isTimeoutCalled()) {
            adLoadFailed("timeout called", O7LoadStatus.OTHER);
        } else if (responseType == S2SBaseJSBridgeImpl.S2SResponseType.MRAID) {
            // The presenter is built with the bridge that produced this response.
            mraidPresenter = new MRAIDPresenterImpl(content, uiHandler, javascriptBridge, this, config, deviceSizeProvider,
                    O7S2SAdType.FULLPAGE, isDebugMode(), true, getFingerprintPayload(), getFingerPrint());
            adLoaded();
        } else {
            // Any other response type, including null.
            adLoadFailed("responseType not supported or null", O7LoadStatus.OTHER);
        }
    }

    @Override
    public boolean isTestMode() {
        return super.isTestMode();
    }

    @Override
    public void provideTemplateContent(String content) {
        // Taking the lock makes the write visible to the waiting worker, and signal wakes it. If
        // the worker already timed out, the signal finds no waiter, and the next fetch resets the
        // content.
        dLock.lock();
        try {
            templateContent = content;
            dCond.signal();
        } finally {
            dLock.unlock();
        }
    }

    @Override
    public Activity getWeakReferenceActivity() {
        // Null once the fetching activity has been collected.
        return activityWeakReference.get();
    }

    public static class GridParams extends BaseAdapter.GridParams implements NonObfuscatable {
    }
}
