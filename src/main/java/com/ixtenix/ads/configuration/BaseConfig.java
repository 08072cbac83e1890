package com.ixtenix.ads.configuration;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ads settings of the grid's "ad" object: how long the waterfall waits for each adapter
 * ("adapterTimeoutSec") and how often a shown banner is replaced ("bannerRefreshSec").
 */
public class BaseConfig {

    static final long DEFAULT_ADAPTER_TIMEOUT_SEC = 10;
    static final long DEFAULT_BANNER_REFRESH_SEC = 30;

    private long mAdapterTimeoutSeconds = DEFAULT_ADAPTER_TIMEOUT_SEC;
    private long mBannerRefreshSeconds = DEFAULT_BANNER_REFRESH_SEC;

    /**
     * adJson is the grid's "ad" object as text; null or bad JSON keeps the defaults.
     */
    public BaseConfig(String adJson) {
        if (adJson == null) {
            return;
        }
        try {
            JSONObject ad = new JSONObject(adJson);
            mAdapterTimeoutSeconds = ad.optLong("adapterTimeoutSec", DEFAULT_ADAPTER_TIMEOUT_SEC);
            mBannerRefreshSeconds = ad.optLong("bannerRefreshSec", DEFAULT_BANNER_REFRESH_SEC);
        } catch (JSONException e) {
            // defaults
        }
    }

    public long getAdapterTimeoutSeconds() {
        return mAdapterTimeoutSeconds;
    }

    public long getBannerRefreshSeconds() {
        return mBannerRefreshSeconds;
    }
}
