package com.ixtenix.ads.selectors;

import android.app.Activity;

import com.ixtenix.ads.adapters.BaseAdapter;
import com.ixtenix.ads.configuration.BaseConfig;
import com.ixtenix.ads.utils.BannerRequestingABTest;

import java.util.List;

/**
 * Picks one loaded adapter out of a list. selectAd blocks until it has one or gave up (null).
 */
public interface AdSelector<T extends BaseConfig> {

    BaseAdapter selectAd(Activity activity, T config, List<BaseAdapter> providerList);

    void setDebugMode(boolean isDebugMode);

    void forceStopSelector();

    void setTestGroup(BannerRequestingABTest abBannerRequestingTest);
}
