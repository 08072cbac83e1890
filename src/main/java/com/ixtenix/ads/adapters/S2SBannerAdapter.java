/*
 * Loads a server-to-server banner by fetching a template, running it through a JavaScript bridge,
 * and rendering the returned MRAID content in a presenter whose view becomes the banner. fetch
 * starts a worker thread that posts the template request to its own handler, then waits up to
 * AD_REFRESH_TIMEOUT on dLock/dCond for provideTemplateContent to hand the content back. The
 * bridge then calls setAdResponseAndType, which builds the MRAID presenter and loads it on the UI
 * handler. The adLoadFailedCalled flag stops repeated load failures within one fetch from reaching
 * the base adapter, and getView and adClicked rely on the presenter and bridge left by an earlier
 * fetch.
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

public class S2SBannerAdapter extends BannerAdapter<S2SBannerAdapter.GridParams> implements S2SBaseAdapterJSInfoProvider, S2SAdapterEventCallback, S2STemplateProviderCallback {


    private static final String TAG = Logger.createTag(S2SBannerAdapter.class);
    /**
     * 10 * 1000 = 10000 ms, the longest the fetch worker waits for the template content.
     */
    private static long AD_REFRESH_TIMEOUT = 10 * 1000;

    /**
     * Held weakly so the adapter does not keep the activity alive; the UI-thread load checks for
     * null.
     */
    private WeakReference<Activity> activityWeakReference;
    private BaseConfig config;
    private DeviceSizeProvider deviceSizeProvider;
    private String gridName;
    private String templateName;
    private O7S2SAdType s2sAdType;

    /**
     * Raw params string set by setGridParams and returned unchanged by both getPlacementId and
     * getParams.
     */
    private String gridParams;
    private String templateContent;
    /**
     * dLock and dCond pair the fetch worker, which waits, with provideTemplateContent, which
     * signals. pLock lets only one setAdResponseAndType call run at a time.
     */
    Lock dLock = new ReentrantLock();
    Condition dCond = dLock.newCondition();
    Lock pLock = new ReentrantLock();
    private Handler uiHandler;
    private Handler templateProviderHandler;
    private S2STemplateProviderImpl templateProvider;

    private S2SBannerJSBridge javascriptBridge;
    private MRAIDPresenter mraidPresenter;

    /**
     * Both flags are reset at the start of each fetch.
     */
    private boolean adShowFailedCalled = false;
    private boolean adLoadFailedCalled = false;

    /**
     * The ad type given to the base class is kept separate from s2sAdType, which is always BANNER
     * here. The template handler's name is derived from gridName.
     */
    public S2SBannerAdapter(Context context,
                            String gridName,
                            O7AdType adType,
                            Handler uiHandler,
                            String templateName,
                            BaseConfig config,
                            DeviceSizeProvider deviceSizeProvider) {

        super(context, gridName, adType);

        Logger.debug(TAG, "provider = %s, adType = %s", gridName, adType);

        this.templateProvider = new S2STemplateProviderImpl(this, config, adType);
        this.uiHandler = uiHandler;
        this.templateProviderHandler = HandlerFactory.createHandler(gridName + "_templateProvider_handler");
        this.config = config;
        this.deviceSizeProvider = deviceSizeProvider;
        this.gridName = gridName;
        this.templateName = templateName;
        this.s2sAdType = O7S2SAdType.BANNER;
    }

    @Override
    public void setup(final Activity activity) {
        super.setup(activity);
    }

    @Override
    public void fetch(final Activity activity) {
        Logger.debug(TAG, "fetch()");

        this.activityWeakReference = new WeakReference<Activity>(activity);

        adShowFailedCalled = false;
        adLoadFailedCalled = false;

        // Clears the previous payload so getFingerprintPayload builds a fresh one for this load.
        clearTimestampAndPayload();

        // A plain thread is used because waiting on the condition blocks for up to 10 s.
        new Thread() {
            public void run() {
                // The lock is taken before the template request is posted. provideTemplateContent
                // needs the same lock, so it cannot signal until await has released it, and the
                // signal cannot be lost.
                dLock.lock();
                try {
                    // call template provider
                    templateProviderHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Logger.debug(TAG, "provide template");

                            // send provider call to provider handler
                            templateProvider.getTemplateContent(
                                    templateName,
                                    activity.getApplicationContext(),
                                    S2SBannerAdapter.this,
                                    isDebugMode());
                        }
                    });

                    // wait for template content or timeout
                    if (!dCond.await(AD_REFRESH_TIMEOUT, TimeUnit.MILLISECONDS)) {
                        // await returns false when 10000 ms pass with no signal, which is reported
                        // as TIMEOUT.
                        adLoadFailed("Template download error", O7LoadStatus.TIMEOUT);
                        return;
                    }

                    // The provider can signal with null content, which is reported as OTHER.
                    if (templateContent == null) {
                        adLoadFailed("Template content null", O7LoadStatus.OTHER);
                        return;
                    }

                    // Any bridge from an earlier fetch is destroyed before the new one replaces
                    // it.
                    if (javascriptBridge != null) {
                        javascriptBridge.destroy();
                    }
                    javascriptBridge = new S2SBannerJSBridgeImpl(S2SBannerAdapter.this, S2SBannerAdapter.this, uiHandler, config, activity.getApplicationContext(), deviceSizeProvider);
                    // Running the template makes the bridge report back later through
                    // setAdResponseAndType.
                    javascriptBridge.execJS(activity.getApplicationContext(), templateContent);

                } catch (Exception e) {
                } finally {
                    dLock.unlock();
                }
            }
        }.start();
    }

    @Override
    protected S2SBannerAdapter.GridParams newGridParams() {
        return new S2SBannerAdapter.GridParams();
    }

    @Override
    public void adShowFailed(String details) {
    }

    @Override
    public void adShown() {
        Logger.debug(TAG, "adShowSuccess");
    }

    /**
     * Only the first call per fetch reaches the base adapter; later calls are just logged.
     */
    @Override
    public void adLoadFailed(String cause, O7LoadStatus loadStatus) {
        Logger.debug(TAG, "adLoadFailed = %s, adLoadFailedCalled = %s", cause, (adLoadFailedCalled));

        if (!adLoadFailedCalled) {
            adLoadFailedCalled = true;
            super.onAdLoadFailed(loadStatus);
        }
    }

    @Override
    public void adLoaded() {
        Logger.debug(TAG, "adLoaded");
        super.onAdLoadSuccess();
    }

    /**
     * A close with animFinished true reports nothing; only the false case reaches the base
     * adapter.
     */
    @Override
    public void adClosed(boolean animFinished) {
        if (animFinished) {
            return;
        }
        Logger.debug(TAG, "adClosed");
        super.onAdClosed(false);
    }

    /**
     * The click goes to the base adapter first, then the bridge's click trackers fire with its
     * user agent.
     */
    @Override
    public void adClicked() {
        Logger.debug(TAG, "adClicked");
        super.onAdClicked();
        S2SUtil.fireClickTrackers(javascriptBridge.getClickTrackers(), javascriptBridge.getUserAgent(), config);
    }

    @Override
    public void setJSFingerPrint(int jsFingerPrint) {
        setFingerPrint(jsFingerPrint);
    }

    /**
     * Builds the payload lazily, so the first call after fetch cleared it creates a new one and
     * later calls reuse it.
     */
    @Override
    public FingerprintPayload getFingerprintPayload() {
        FingerprintPayload fingerprintPayload = getPayload();
        if (fingerprintPayload == null) {
            setTimestampAndPayload();
            fingerprintPayload = getPayload();
        }

        return fingerprintPayload;
    }

    /**
     * If the adapter's timeout has already fired, the response is dropped as a load failure. Only
     * the MRAID type is supported, and any other type, null included, fails.
     */
    @Override
    public void setAdResponseAndType(S2SBaseJSBridgeImpl.S2SResponseType responseType, String content) {
        pLock.lock();

        try {
            if (isTimeoutCalled()) {
                adLoadFailed("timeout called", O7LoadStatus.OTHER);
                return;
            }

            if (responseType == S2SBaseJSBridgeImpl.S2SResponseType.MRAID) {
                Logger.debug(TAG, "MRAID type");
                // The presenter gets the current fingerprint payload and value; it is built here
                // but loaded on the UI handler.
                mraidPresenter = new MRAIDPresenterImpl(content, uiHandler, javascriptBridge, S2SBannerAdapter.this, config, deviceSizeProvider, s2sAdType, isDebugMode(), false, getFingerprintPayload(), getFingerPrint());
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Activity activity = activityWeakReference.get();
                        // The load fails if the activity has been collected or the presenter's
                        // loadAd returns false.
                        if (activity != null && mraidPresenter.loadAd(activity)) {
                            Logger.debug(TAG, "mraidCreated");
                            adLoaded();
                        } else {
                            adLoadFailed("Banner failed", O7LoadStatus.OTHER);
                        }
                    }
                });
            } else {
                adLoadFailed("responseType not supported or null", O7LoadStatus.OTHER);
            }

        } catch (Exception e) {
        } finally {
            pLock.unlock();
        }
    }

    @Override
    public boolean isTestMode() {
        return super.isTestMode();
    }

    /**
     * Called by the template provider. If the worker has already timed out, the content is only
     * stored and the signal wakes no one.
     */
    @Override
    public void provideTemplateContent(String content) {
        dLock.lock();

        try {
            templateContent = content;
            dCond.signal();
        } catch (Exception e) {
        } finally {
            dLock.unlock();
        }

    }

    /**
     * Returns null once the activity has been garbage-collected.
     */
    @Override
    public Activity getWeakReferenceActivity() {
        return activityWeakReference.get();
    }

    public static class GridParams extends BaseAdapter.GridParams implements NonObfuscatable {
    }

    /**
     * The presenter exists only after an MRAID response has been accepted.
     */
    @Override
    public View getView() {
        Logger.debug(TAG, "getMraidView()");
        return mraidPresenter.getView();
    }

    @Override
    public String getPlacementId() {
        Logger.debug(TAG, "getPlacementId = %s", gridParams);
        return gridParams;
    }

    @Override
    public String getParams() {
        Logger.debug(TAG, "getParams = %s", gridParams);
        return gridParams;
    }

    /**
     * Stores the string as given; no parsing takes place here.
     */
    @Override
    public void setGridParams(String params) {
        Logger.debug(TAG, "setParams = %s", params);
        gridParams = params;
    }
}
