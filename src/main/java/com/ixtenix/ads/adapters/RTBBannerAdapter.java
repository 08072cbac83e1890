/*
 * Fetches a banner by header bidding and then serves it through a Google Publisher ad view. fetch
 * moves to a background handler, which builds an RTBConfig from the HB extension and asks
 * RTBFetcher for a bid. A bid's targeting parameters are passed back to the UI thread, where a
 * 320x50 PublisherAdView is created and loaded with them as custom targeting. Its listener maps
 * SDK events to load success or NO_FILL, with leaving the app counted as a click. setup must run
 * before fetch, since the fetcher and both handlers are created there.
 */
package com.ixtenix.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.interfaces.O7LoadStatus;
import com.ixtenix.ads.utils.HandlerFactory;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.funnetworks.util.NonObfuscatable;

import java.util.Map;

import org.codehaus.jackson.JsonNode;

/**
 * Google DoubleClick mediating DFP SDK.
 *
 */
public class RTBBannerAdapter extends BannerAdapter<RTBBannerAdapter.GridParams> {
    private static final String TAG = Logger.createTag(RTBBannerAdapter.class);
    /**
     * Replaced by each ad request and returned by getView.
     */
    private PublisherAdView mPublisherAdview;
    private RTBFetcher rtbFetcher;
    private Handler hbFetchHendler;
    private Handler uiHandler;

    /**
     * Passed to AdxManager to derive the test device id, and only in test mode.
     */
    private static volatile String DEVICE_ID;

    public RTBBannerAdapter(Context context, String param, O7AdType adType) {
        super(context, param, adType);
    }

    @Override
    public void setup(Activity activity) {
        super.setup(activity);
        rtbFetcher = new RTBFetcher();
        // fetch posts to this handler, so calling fetch before setup fails on a null handler.
        hbFetchHendler = HandlerFactory.createHandler(getClass());
        uiHandler = HandlerFactory.createUiHandler();
    }

    @Override
    public void fetch(final Activity activity) {
        // The bid work runs on the background handler rather than the caller's thread.
        hbFetchHendler.post(new Runnable() {
            @Override
            public void run() {
                doHBFetch(activity);
            }
        });
    }

    private void doHBFetch(final Activity activity) {
        // Null when the HB extension is absent or lacks any of its required strings. Such a fetch
        // ends as NO_FILL with no bid request.
        final RTBConfig rtbConfig = RTBConfig.getRTBConfig(getHBExtension(), getAdType(), AdSize.BANNER);
        if (rtbConfig == null) {
            super.onAdLoadFailed(O7LoadStatus.NO_FILL);
            return;
        }
        // Carries the adapter's HB floor price into the request, where a value of 0 or less is
        // left out.
        rtbConfig.setHBFloorPrice(getHBFloorPrice());
        rtbFetcher.fetch(rtbConfig, new RTBFetcher.RTBResponseCallback() {

            @Override
            public void onFailedToLoad() {
                Logger.warning(TAG, "RTBFetcher.onFailedToLoad()");
                RTBBannerAdapter.super.onAdLoadFailed(O7LoadStatus.NO_FILL);
            }

            @Override
            public void onLoaded(final JsonNode adData) {
                // The ad view has to be created on the UI thread, so the targeting step is posted
                // there.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        doAdxRequest(activity, rtbFetcher.getTargetingParams(adData));
                    }
                });
            }
        });
    }

    void doAdxRequest(Activity activity, Map<String, String> customTargetingParams) {
        // A bid whose targeting cannot be extracted ends as NO_FILL before any ad view is created.
        if (customTargetingParams == null) {
            Logger.warning(TAG, "Targeting parameters are null");
            super.onAdLoadFailed(O7LoadStatus.NO_FILL);
            return;
        }
        mPublisherAdview = new PublisherAdView(activity);
        mPublisherAdview.setAdUnitId(getGridParams().placement);
        // The ad view requests BANNER (320x50), the same size the bid was requested at.
        mPublisherAdview.setAdSizes(AdSize.BANNER);
        mPublisherAdview.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Only logged. Closing does not trigger a report to the base adapter.
                Logger.debug(TAG, "onAdClosed()");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Logger.debug(TAG, "errorCode: %s", errorCode);
                RTBBannerAdapter.super.onAdLoadFailed(O7LoadStatus.NO_FILL);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Logger.debug(TAG, "onAdLeftApplication()");
                // Leaving the application is the only event this adapter reports as a click.
                RTBBannerAdapter.super.onAdClicked();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Logger.debug(TAG, "onAdOpened()");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Logger.debug(TAG, "onAdLoaded()");
                RTBBannerAdapter.super.onAdLoadSuccess();
            }
        });

        // setIBA receives both the builder and this bundle before the bundle is wrapped in
        // AdMobExtras and attached to the request.
        Bundle extras = new Bundle();
        PublisherAdRequest.Builder publisherAdRequestBuilder = new PublisherAdRequest.Builder();
        // Every targeting key and value from the bid becomes a custom targeting pair on the ad
        // request.
        for (Map.Entry<String, String> targetingParams : customTargetingParams.entrySet()) {
            publisherAdRequestBuilder.addCustomTargeting(targetingParams.getKey(), targetingParams.getValue());
        }

        AdxManager.setIBA(this, publisherAdRequestBuilder, extras, getCoppaDynamic());
        publisherAdRequestBuilder.addNetworkExtras(new AdMobExtras(extras));
        if (super.isTestMode()) {
            // In test mode, an MD5-based device id is registered as a test device on the request.
            publisherAdRequestBuilder.addTestDevice(AdxManager.getAndSetDeviceIdinMD5(getApplicationContext(), DEVICE_ID));
        }
        PublisherAdRequest publisherAdRequest = publisherAdRequestBuilder.build();
        mPublisherAdview.loadAd(publisherAdRequest);
    }

    @Override
    public String getPlacementId() {
        // Empty in test mode. Otherwise it is the grid placement that also serves as the ad unit
        // id.
        return isTestMode() ? "" : getGridParams().placement;
    }

    @Override
    public View getView() {
        return mPublisherAdview;
    }

    @Override
    public boolean isForceIBAFilters() {
        // True only for "eval" or "none". Null or any other value, such as "full", gives false.
        String coppaDynamicValue = getCoppaDynamic();
        if (coppaDynamicValue == null) {
            return false;
        }
        return coppaDynamicValue.equals("eval") || coppaDynamicValue.equals("none");
    }

    @Override
    protected GridParams newGridParams() {
        return new GridParams();
    }

    public static class GridParams extends BaseAdapter.GridParams implements NonObfuscatable {

        public String placement;

        public GridParams() {
        }

        public GridParams(String placement) {
            this.placement = placement;
        }

        @Override
        protected String getParams() {
            return "placement=" + placement;
        }

    }

}
