package com.ixtenix.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixtenix.ads.adapters.AdapterList;
import com.ixtenix.ads.adapters.BaseAdapter;
import com.ixtenix.ads.configuration.BaseConfig;
import com.ixtenix.ads.events.BaseEventHandler;
import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.models.AdProviderGridPayload;
import com.ixtenix.ads.summary.AdSummaryEventFileHandler;
import com.ixtenix.ads.summary.AdSummaryEventHandler;
import com.ixtenix.ads.utils.AgeGateInfo;
import com.ixtenix.ads.utils.preferences.AdsPreferenceUtil;
import com.ixtenix.ads.utils.s2s.DeviceSizeProviderImpl;
import com.ixtenix.funnetworks.AppConfig;
import com.ixtenix.funnetworks.analytics.bigquery.BigQueryTracker;
import com.ixtenix.funnetworks.grid.GridManager;
import com.ixtenix.funnetworks.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The app's entry to ads: one banner manager and one full-page manager per full-page ad type,
 * for the life of the process. init() sets up the adapter registry and the ad summary; the
 * grid's provider lists (banners: "adProviderPriority", interstitials: "fullPageAdProviders",
 * rewarded: "videoAdProviders") name the adapters of each waterfall, in order. Interstitials are
 * loaded ahead, whenever the app resumes, so that one is ready to show. When a list changes, a
 * full-page type the app asked for and has none of, or banners showing none, load again.
 */
public class O7Ads {

    private static final String TAG = "O7Ads";

    private static final BannerManager sBanners = new BannerManager();
    private static final FullpageManager sInterstitials = new FullpageManager(O7AdType.INTERSTITIAL);
    private static final FullpageManager sRewardedVideos = new FullpageManager(O7AdType.REWARDED);

    private static Context sContext;
    private static AdSummaryEventHandler sSummary;
    private static List<BaseAdapter> sAdapters = Collections.emptyList();
    private static final Map<O7AdType, List<AdProviderGridPayload>> sProviderLists = new EnumMap<>(O7AdType.class);
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static WeakReference<Activity> sResumedActivity = new WeakReference<Activity>(null);

    private O7Ads() {
    }

    public static BannerManager getBanners() {
        return sBanners;
    }

    public static FullpageManager getInterstitials() {
        return sInterstitials;
    }

    public static FullpageManager getRewardedVideos() {
        return sRewardedVideos;
    }

    /**
     * Sets up ads once per process: the adapter registry, the age gate the waterfalls check and
     * the ad summary, which sends the last session's counts through the tracker.
     */
    public static synchronized void init(Context context, BigQueryTracker bigQueryTracker) {
        if (sContext != null) {
            return;
        }
        sContext = context.getApplicationContext();
        sSummary = new AdSummaryEventFileHandler();
        sSummary.init(bigQueryTracker, sContext);
        AgeGateInfo ageGateInfo = new AgeGateInfo(sContext);
        List<BaseAdapter> adapters = new ArrayList<>(AdapterList.getAdapters(sContext));
        for (BaseAdapter adapter : adapters) {
            adapter.setListener(getManager(adapter.getAdType()));
        }
        sAdapters = adapters;
        sBanners.attach(sContext, ageGateInfo, sSummary);
        sInterstitials.attach(sContext, ageGateInfo, sSummary);
        sRewardedVideos.attach(sContext, ageGateInfo, sSummary);
    }

    private static AdTypeManager getManager(O7AdType adType) {
        switch (adType) {
            case BANNER:
                return sBanners;
            case INTERSTITIAL:
                return sInterstitials;
            case REWARDED:
                return sRewardedVideos;
            default:
                return null;
        }
    }

    // --- the grid's provider lists ---

    /**
     * A grid provider list (JSON array text) becomes the waterfall of the ad type; null keeps
     * the one there is.
     */
    public static void setProviders(O7AdType adType, String providersJson) {
        if (providersJson == null) {
            return;
        }
        List<AdProviderGridPayload> list = new ArrayList<>();
        try {
            JSONArray entries = new JSONArray(providersJson);
            for (int i = 0; i < entries.length(); i++) {
                AdProviderGridPayload payload = AdProviderGridPayload.fromGridEntry(entries.get(i));
                if (payload != null) {
                    list.add(payload);
                }
            }
        } catch (JSONException e) {
            Logger.error(TAG, adType + " provider list is not a JSON array: " + providersJson);
            return;
        }
        Logger.debug(TAG, adType + " providers: " + providersJson);
        synchronized (sProviderLists) {
            sProviderLists.put(adType, list);
        }
        final AdTypeManager manager = getManager(adType);
        if (manager != null) {
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Activity activity = sResumedActivity.get();
                    if (activity != null) {
                        manager.onProvidersChanged(activity);
                    }
                }
            });
        }
    }

    /**
     * The periodic provider lists ({"adProviderPriority": [...], "fullPageAdProviders": [...]}).
     */
    public static void setPeriodicProviders(String periodicJson) {
        if (periodicJson == null) {
            return;
        }
        try {
            JSONObject lists = new JSONObject(periodicJson);
            JSONArray banners = lists.optJSONArray("adProviderPriority");
            JSONArray fullPage = lists.optJSONArray("fullPageAdProviders");
            setProviders(O7AdType.BANNER, banners == null ? null : banners.toString());
            setProviders(O7AdType.INTERSTITIAL, fullPage == null ? null : fullPage.toString());
        } catch (JSONException e) {
            Logger.error(TAG, "periodic provider lists unreadable: " + periodicJson);
        }
    }

    /**
     * The ad type's waterfall: the adapters the grid lists, in its order, with the grid's
     * settings; a provider a tester forced in the debug menu runs alone. Names the registry does
     * not know are left out, except server-to-server providers, made from their endpoint.
     */
    static List<BaseAdapter> getWaterfall(O7AdType adType) {
        List<AdProviderGridPayload> list;
        synchronized (sProviderLists) {
            list = sProviderLists.get(adType);
        }
        if (list == null) {
            list = Collections.emptyList();
        }
        String forced = AppConfig.RC ? null : AdsPreferenceUtil.getForcedProvider(sContext, adType);
        if (forced != null) {
            AdProviderGridPayload forcedPayload = AdProviderGridPayload.fromGridEntry(forced);
            for (AdProviderGridPayload payload : list) {
                if (payload.name.equalsIgnoreCase(forced)) {
                    forcedPayload = payload;
                }
            }
            list = Collections.singletonList(forcedPayload);
        }
        List<BaseAdapter> waterfall = new ArrayList<>();
        for (AdProviderGridPayload payload : list) {
            BaseAdapter adapter = findAdapter(adType, payload.name);
            if (adapter == null && payload.s2sEndpoint != null) {
                adapter = createS2SAdapter(adType, payload);
            }
            if (adapter == null || waterfall.contains(adapter)) {
                Logger.debug(TAG, adType + " provider not in this program: " + payload.name);
                continue;
            }
            adapter.setGridPayload(payload);
            waterfall.add(adapter);
        }
        return waterfall;
    }

    private static synchronized BaseAdapter createS2SAdapter(O7AdType adType, AdProviderGridPayload payload) {
        BaseAdapter adapter = AdapterList.createS2SAdapter(sContext, new Handler(Looper.getMainLooper()), getConfig(),
                new DeviceSizeProviderImpl(sContext), payload.name, payload.s2sEndpoint, adType);
        if (adapter != null) {
            adapter.setListener(getManager(adType));
            List<BaseAdapter> adapters = new ArrayList<>(sAdapters);
            adapters.add(adapter);
            sAdapters = adapters;
        }
        return adapter;
    }

    /**
     * The registry's adapter of the type with the name (letter case aside), or null.
     */
    static BaseAdapter findAdapter(O7AdType adType, String name) {
        for (BaseAdapter adapter : sAdapters) {
            if (adapter.getAdType() == adType && adapter.getName().equalsIgnoreCase(name)) {
                return adapter;
            }
        }
        return null;
    }

    /**
     * The ads settings of the grid's "ad" object.
     */
    static BaseConfig getConfig() {
        return new BaseConfig(sContext == null ? null : GridManager.getAdJsonString(sContext));
    }

    // --- lifecycle ---

    /**
     * Also loads an interstitial if none is loaded; banners are replaced again from here.
     */
    public static void onResume(Activity activity) {
        sResumedActivity = new WeakReference<Activity>(activity);
        for (BaseAdapter adapter : sAdapters) {
            if (adapter.isSetupDone()) {
                adapter.onResume(activity);
            }
        }
        sBanners.onResume();
        sInterstitials.fetch(activity);
    }

    /**
     * Also stores this session's ad summary.
     */
    public static void onPause(Activity activity) {
        sBanners.onPause();
        if (sResumedActivity.get() == activity) {
            sResumedActivity = new WeakReference<Activity>(null);
        }
        for (BaseAdapter adapter : sAdapters) {
            if (adapter.isSetupDone()) {
                adapter.onPause(activity);
            }
        }
        if (sSummary != null) {
            BaseEventHandler.saveSummary(sSummary);
        }
    }
}
