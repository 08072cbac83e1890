package com.ixtenix.ads.utils.preferences;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;

import com.ixtenix.ads.adapters.AdapterList;
import com.ixtenix.ads.adapters.BaseAdapter;
import com.ixtenix.ads.interfaces.O7AdType;

import java.util.TreeSet;

/**
 * The ads part of the debug preferences screen. The settings live in the default shared
 * preferences, where the preference screen stores them.
 */
public class AdsPreferenceUtil {

    /** The debug mode switch of the ads: the waterfall shows a toast for each step. */
    public static final String DEBUG_MODE = "debugMode";
    /** Adapters ask their networks for test ads. */
    public static final String TEST_MODE = "testMode";

    /**
     * The ad kinds whose provider a tester can force; the key of each list is "forceProvider_" + name().
     */
    public enum ProvidersList {
        BANNERS(O7AdType.BANNER), INTERSTITIALS(O7AdType.INTERSTITIAL), REWARDED_INTERSTITIALS(O7AdType.REWARDED);

        private final O7AdType mAdType;

        ProvidersList(O7AdType adType) {
            mAdType = adType;
        }
    }

    public static boolean isAdsPreferenceChecked(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }

    /**
     * The provider a tester forced for the ad type, or null for the grid's waterfall.
     */
    public static String getForcedProvider(Context context, O7AdType adType) {
        for (ProvidersList list : ProvidersList.values()) {
            if (list.mAdType == adType) {
                String name = PreferenceManager.getDefaultSharedPreferences(context).getString("forceProvider_" + list.name(), "");
                return name.isEmpty() ? null : name;
            }
        }
        return null;
    }

    /**
     * Adds the ads debug and test switches and one provider list per given kind to the category.
     * Each list offers "automatic" (the grid's waterfall) and every adapter of its ad type.
     */
    @SuppressWarnings("deprecation")
    public static void setupProviderPreferenceList(PreferenceActivity activity, String categoryKey, ProvidersList... lists) {
        PreferenceCategory category = (PreferenceCategory) activity.findPreference(categoryKey);
        CheckBoxPreference debugMode = new CheckBoxPreference(activity);
        debugMode.setKey(DEBUG_MODE);
        debugMode.setTitle("Ads debug mode");
        category.addPreference(debugMode);
        CheckBoxPreference testMode = new CheckBoxPreference(activity);
        testMode.setKey(TEST_MODE);
        testMode.setTitle("Test ads");
        category.addPreference(testMode);
        for (ProvidersList list : lists) {
            TreeSet<String> names = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
            for (BaseAdapter adapter : AdapterList.getAdapters(activity)) {
                if (adapter.getAdType() == list.mAdType) {
                    names.add(adapter.getName());
                }
            }
            CharSequence[] entries = new CharSequence[names.size() + 1];
            CharSequence[] values = new CharSequence[names.size() + 1];
            entries[0] = "automatic";
            values[0] = "";
            int i = 1;
            for (String name : names) {
                entries[i] = name;
                values[i++] = name;
            }
            ListPreference providers = new ListPreference(activity);
            providers.setKey("forceProvider_" + list.name());
            providers.setTitle("Provider for " + list.name().toLowerCase());
            providers.setEntries(entries);
            providers.setEntryValues(values);
            providers.setDefaultValue("");
            providers.setSummary("%s");
            category.addPreference(providers);
        }
    }
}
