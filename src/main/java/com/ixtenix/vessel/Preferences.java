/*
 * Backs a settings screen built from R.xml.preferences. onCreate adds ad provider lists, copies
 * the ad tracking status from O7SDK into the preferences and wires three action rows, while
 * onSharedPreferenceChanged reacts to later edits. The change listener is registered in onResume
 * and removed in onPause, so edits are handled only while the screen is in the foreground. A list
 * choice updates its own summary, the adTrackingDisabled checkbox is passed back to O7SDK, and six
 * other checkboxes are copied into the app's "prefs" file, which RateThisAppDialog also writes to.
 */
package com.ixtenix.vessel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.ixtenix.ads.utils.preferences.AdsPreferenceUtil;
import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.o7vessel.R;
import com.ixtenix.vessel.qa.QaActivity;

public class Preferences extends PreferenceActivity
	implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		
		// Runs after addPreferencesFromResource, so the preferences from the XML are already on
		// the screen when it is handed to AdsPreferenceUtil with the development_category key and
		// the three provider lists.
		AdsPreferenceUtil.setupProviderPreferenceList(this,
                "development_category",
                AdsPreferenceUtil.ProvidersList.BANNERS,
                AdsPreferenceUtil.ProvidersList.INTERSTITIALS,
                AdsPreferenceUtil.ProvidersList.REWARDED_INTERSTITIALS);
		
		// Read from O7SDK static method if ad tracking is enabled
		boolean isAdTrackingEnabled = O7SDK.getAdTrackingEnabledStatus();
		SharedPreferences sp = getPreferenceScreen().getSharedPreferences();
		// commit writes synchronously before onCreate continues. The listener is registered only
		// in onResume, so this write does not reach onSharedPreferenceChanged and is not sent back
		// to O7SDK as if the user had changed it.
		sp.edit().putBoolean("adTrackingDisabled", isAdTrackingEnabled).commit();

		findPreference("consumeTheNonconsumable").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Returning true from each click listener marks the click as handled.
				O7SDK.getIapManager().consumeDebug();
				return true;
			}
		});
		findPreference("sendLogs").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				String email = getApplicationContext().getResources().getString(R.string.vessel_default_logs_email);
				String launchererName = getApplicationContext().getResources().getString(R.string.app_launcher_name);
				// Sends the logs through the application's top exception handler, addressed with
				// the vessel_default_logs_email resource and labelled with the launcher name.
				O7VesselApplication.getTopExceptionHandler().sendLogs(email, launchererName, "App logs.", null, 9);
				return true;
			}
		});
		
		findPreference("vesselQaReport").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Opens QaActivity on top of this screen, so going back returns here.
				Intent intent = new Intent(Preferences.this, QaActivity.class);
				startActivity(intent);
				return true;
			}
		});
		
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        // Pairs with the unregister call in onPause, so each resume registers the listener once
        // and it never stays registered after the screen leaves the foreground.
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }
	
	@Override
    protected void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy ();

	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// findPreference returns null for a key that has no preference on this screen. Both
		// instanceof checks then fail, and the change is ignored.
		Preference preference = findPreference(key);

	    if (preference instanceof ListPreference) {
	        ListPreference listPreference = (ListPreference) preference;
	        // getEntry is the label of the chosen value, so the summary shows the current choice.
	        // It is set only when the value changes, not when the screen opens.
	        preference.setSummary(listPreference.getEntry());
	    }

	    if (preference instanceof CheckBoxPreference) {
	    	CheckBoxPreference checkBoxPreference = (CheckBoxPreference) preference;
	        boolean currentCheckedValue = checkBoxPreference.isChecked();

	        if (checkBoxPreference.hasKey() && 
	        		checkBoxPreference.getKey().equals("adTrackingDisabled")) {
	        	
	        	O7SDK.setAdTrackingEnabledStatus(this, currentCheckedValue);
	        	
	        }
	        
	        if (checkBoxPreference.hasKey() &&
	                checkBoxPreference.getKey().equals("skipRewardedVideoOption")) {
	            // Copies the new value, under the same key, into the "prefs" file reached through
	            // the current running activity. The five branches below do the same for their
	            // keys, and a key matches at most one branch.
	            SharedPreferences sp = ActivityTracker.getInstance().getCurrentRunningActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);
	            sp.edit().putBoolean("skipRewardedVideoOption", currentCheckedValue).apply();
	        }
	        
	        if (checkBoxPreference.hasKey() &&
	                checkBoxPreference.getKey().equals("skipRewardedVideoOptionAlwaysNoReward")) {
	            SharedPreferences sp = ActivityTracker.getInstance().getCurrentRunningActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);
	            sp.edit().putBoolean("skipRewardedVideoOptionAlwaysNoReward", currentCheckedValue).apply();
	        }
	    	
	        if (checkBoxPreference.hasKey() &&
	                checkBoxPreference.getKey().equals("vesselUiShortcuts")) {
	            SharedPreferences sp = ActivityTracker.getInstance().getCurrentRunningActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);
	            sp.edit().putBoolean("vesselUiShortcuts", currentCheckedValue).apply();
	        }
	        
	        if (checkBoxPreference.hasKey() &&
	                checkBoxPreference.getKey().equals("vesselSimulateNoFill")) {
	            SharedPreferences sp = ActivityTracker.getInstance().getCurrentRunningActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);
	            sp.edit().putBoolean("vesselSimulateNoFill", currentCheckedValue).apply();
	        }
	        
	        if (checkBoxPreference.hasKey() &&
                    checkBoxPreference.getKey().equals("vesselShowImportantEvents")) {
                SharedPreferences sp = ActivityTracker.getInstance().getCurrentRunningActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);
                sp.edit().putBoolean("vesselShowImportantEvents", currentCheckedValue).apply();
            }
	        
	        if (checkBoxPreference.hasKey() &&
                    checkBoxPreference.getKey().equals("vesselShowNativeDbgShortcut")) {
                SharedPreferences sp = ActivityTracker.getInstance().getCurrentRunningActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);
                sp.edit().putBoolean("vesselShowNativeDbgShortcut", currentCheckedValue).apply();
            }
	        
	    }
	}

}
