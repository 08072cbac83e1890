/*
 * Loads a full-screen interstitial in two stages: a header-bidding RTB request run on a dedicated
 * handler, then an interstitial ad request that carries the winning bid's targeting as custom
 * key-values. setup has to run before fetch, since it creates the fetcher and both handlers. The
 * RTB success callback hops to the UI handler before building the ad request, each load failure
 * reports NO_FILL to the base adapter, and the interstitial's listener maps load, open,
 * leave-application and close events onto the base adapter's callbacks. show uses the interstitial
 * that doAdxRequest created.
 */
package com.ixtenix.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.interfaces.O7LoadStatus;
import com.ixtenix.ads.utils.HandlerFactory;
import com.ixtenix.ads.utils.s2s.DeviceSizeProvider;
import com.ixtenix.ads.utils.s2s.DeviceSizeProviderImpl;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.funnetworks.util.NonObfuscatable;

import java.util.Map;

import org.codehaus.jackson.JsonNode;

public class RTBInterstitialAdapter extends FullpageAdapter<RTBInterstitialAdapter.GridParams> {

    private static final String TAG = Logger.createTag(RTBInterstitialAdapter.class);

    private String mTestDeviceId;

    private RTBFetcher rtbFetcher;
    /**
     * Runs doHBFetch, including the blocking RTB POST; uiHandler receives the follow-up ad
     * request.
     */
    private Handler hbFetchHendler;
    private Handler uiHandler;

    /**
     * Replaced by a new instance on every fetch that gets targeting parameters; show reads
     * whichever is current.
     */
    private PublisherInterstitialAd mInterstitial;

    public RTBInterstitialAdapter(Context context, String agentKey, O7AdType adType) {
        super(context, agentKey, adType);
    }

    /**
     * Creates the collaborators used by fetch; calling fetch before setup would find
     * hbFetchHendler null.
     */
    @Override
    public void setup(Activity activity) {
        super.setup(activity);

        rtbFetcher = new RTBFetcher();
        hbFetchHendler = HandlerFactory.createHandler(getClass());
        this.uiHandler = HandlerFactory.createUiHandler();
    }

    /**
     * Returns immediately; the outcome arrives later through the base adapter's load callbacks.
     */
    @Override
    public void fetch(final Activity activity) {
        hbFetchHendler.post(new Runnable() {
            @Override
            public void run() {
                doHBFetch(activity);
            }
        });
    }

    private void doHBFetch(final Activity activity) {

        // The config combines the HB extension, ad type and the screen size in layout units; a
        // null result fails the load with NO_FILL.
        RTBConfig rtbRequest = RTBConfig.getRTBConfig(getHBExtension(), getAdType(), getFullScreenAdSize(activity));

        if (rtbRequest != null) {
            rtbRequest.setHBFloorPrice(getHBFloorPrice());

            // RTBFetcher calls these callbacks synchronously, so they run on hbFetchHendler's
            // thread.
            rtbFetcher.fetch(rtbRequest, new RTBFetcher.RTBResponseCallback() {
                @Override
                public void onLoaded(final JsonNode responseJson) {

                    // The interstitial is created and loaded on the UI handler's thread, not on
                    // the fetch thread.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A reply without usable targeting gives null here, and doAdxRequest
                            // turns that into NO_FILL.
                            doAdxRequest(activity, rtbFetcher.getTargetingParams(responseJson));
                        }
                    });
                }

                @Override
                public void onFailedToLoad() {

                    Logger.warning(TAG, "RTBFetcher.onFailedToLoad()");

                    // The qualified super call reaches the base adapter's method from inside the
                    // anonymous callback.
                    RTBInterstitialAdapter.super.onAdLoadFailed(O7LoadStatus.NO_FILL);
                }
            });

        } else {

            super.onAdLoadFailed(O7LoadStatus.NO_FILL);
        }
    }

    /**
     * Called on the UI handler once the RTB reply is in. Null targeting ends the load before any
     * interstitial is built.
     */
    void doAdxRequest(Activity activity, Map<String, String> targetingParams) {

        if (targetingParams == null) {

            Logger.warning(TAG, "Targeting parameters are null");

            super.onAdLoadFailed(O7LoadStatus.NO_FILL);
            return;
        }

        mInterstitial = new PublisherInterstitialAd(activity);
        mInterstitial.setAdUnitId(getId());
        mInterstitial.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {

                Logger.debug(TAG, "onAdFailedToLoad, errorCode: %s", errorCode);

                RTBInterstitialAdapter.super.onAdLoadFailed(O7LoadStatus.NO_FILL);
            }

            @Override
            public void onAdLoaded() {

                Logger.debug(TAG, "onAdLoaded");

                RTBInterstitialAdapter.super.onAdLoadSuccess();
            }

            @Override
            public void onAdOpened() {

                Logger.debug(TAG, "onAdOpened");

                RTBInterstitialAdapter.super.onAdShowSuccess();
            }

            @Override
            public void onAdLeftApplication() {

                Logger.debug(TAG, "onAdLeftApplication");

                RTBInterstitialAdapter.super.onAdClicked();
            }

            @Override
            public void onAdClosed() {

                Logger.debug(TAG, "onAdClosed");

                RTBInterstitialAdapter.super.onAdClosed(false);
            }
        });

        final Bundle extras = new Bundle();
        PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder();

        // Each pair becomes one custom targeting key-value, e.g. hb_pb=1.00, which lets the ad
        // server match the header bid.
        for (Map.Entry<String, String> targetingParam : targetingParams.entrySet()) {
            adRequestBuilder.addCustomTargeting(targetingParam.getKey(), targetingParam.getValue());
        }

        //setting extra's
        AdxManager.setIBA(this, adRequestBuilder, extras, getCoppaDynamic());
        // The extras bundle is wrapped after setIBA has had the chance to add entries to it.
        adRequestBuilder.addNetworkExtras(new AdMobExtras(extras));

        //setting test device
        if (isTestMode()) {
            adRequestBuilder.addTestDevice(AdmobManager.getAndSetDeviceIdinMD5(getApplicationContext(),
                    mTestDeviceId));
        }

        // The result comes back through the AdListener set above: onAdLoaded or onAdFailedToLoad.
        mInterstitial.loadAd(adRequestBuilder.build());
    }

    /**
     * Shows only a fully loaded interstitial; otherwise it reports a show failure to the base
     * adapter.
     */
    @Override
    public void show(Activity activity) {

        if (mInterstitial.isLoaded()) {
            mInterstitial.show();
        } else {
            super.onAdShowFail();
        }
    }

    /**
     * Same value as getPlacementId: the placement configured in the grid params.
     */
    public String getId() {
        return getGridParams().placement;
    }

    private AdSize getFullScreenAdSize(Activity activity) {

        DeviceSizeProvider deviceSizeProvider = new DeviceSizeProviderImpl(activity.getApplicationContext());

        return new AdSize(deviceSizeProvider.getScreenWidthLP(), deviceSizeProvider.getScreenHeightLP());
    }

    @Override
    public String getPlacementId() {
        return getGridParams().placement;
    }

    /**
     * True only for coppaDynamic "eval" or "none"; null or any other value gives false.
     */
    @Override
    public boolean isForceIBAFilters() {
        String coppaDynamic = getCoppaDynamic();
        return coppaDynamic != null && (coppaDynamic.equals("eval") || coppaDynamic.equals("none"));
    }

    /**
     * getParams renders the placement as "placement=<id>", e.g. "placement=abc".
     */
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

    @Override
    protected GridParams newGridParams() {
        return new GridParams();
    }
}
