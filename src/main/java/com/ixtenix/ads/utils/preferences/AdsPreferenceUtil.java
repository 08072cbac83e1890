package com.ixtenix.ads.utils.preferences;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;

/**
 * The ads part of the debug preferences screen. The settings live in the default shared
 * preferences, where the preference screen stores them.
 */
public class AdsPreferenceUtil {

	/** The debug mode switch of the ads. */
	public static final String DEBUG_MODE = "debugMode";

	/**
	 * The ad kinds whose provider a tester can force; the key of each list is "forceProvider_" + name().
	 */
	public enum ProvidersList {
		BANNERS, INTERSTITIALS, REWARDED_INTERSTITIALS
	}

	public static boolean isAdsPreferenceChecked(Context context, String key) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
	}

	/**
	 * Adds the ads debug switch and one provider list per given kind to the category. The
	 * providers come from the ad networks in the build; with none in it yet, each list offers
	 * only "automatic".
	 */
	@SuppressWarnings("deprecation")
	public static void setupProviderPreferenceList(PreferenceActivity activity, String categoryKey, ProvidersList... lists) {
		PreferenceCategory category = (PreferenceCategory) activity.findPreference(categoryKey);
		CheckBoxPreference debugMode = new CheckBoxPreference(activity);
		debugMode.setKey(DEBUG_MODE);
		debugMode.setTitle("Ads debug mode");
		category.addPreference(debugMode);
		for (ProvidersList list : lists) {
			ListPreference providers = new ListPreference(activity);
			providers.setKey("forceProvider_" + list.name());
			providers.setTitle("Provider for " + list.name().toLowerCase());
			providers.setEntries(new CharSequence[] {"automatic"});
			providers.setEntryValues(new CharSequence[] {""});
			providers.setDefaultValue("");
			providers.setSummary("%s");
			category.addPreference(providers);
		}
	}
}
