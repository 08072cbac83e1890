package com.ixtenix.funnetworks.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtenix.funnetworks.grid.GridManager;

import java.util.Locale;

/**
 * The user's country: the one the user chose in the app while the grid lets users choose it (grid
 * pC.sCCO, allowed when the grid does not say), else the one the grid found (uD.cC), else the
 * device's. Kept in the prefs the grid writes.
 */
public class CountryManager {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
	}

	/**
	 * Whether the user's own choice counts: the user chose a country and the grid allows it.
	 */
	public static boolean isCountryCodeOverrideEnabled(Context context) {
		SharedPreferences prefs = prefs(context);
		return prefs.getBoolean(GridManager.COUTRY_CODE_OVERRIDE, true) && prefs.contains(GridManager.COUNTRY_CODE_USER_OVERRIDE);
	}

	/**
	 * An ISO code such as "SI".
	 */
	public static String getCountryCode(Context context) {
		SharedPreferences prefs = prefs(context);
		if (isCountryCodeOverrideEnabled(context)) {
			return prefs.getString(GridManager.COUNTRY_CODE_USER_OVERRIDE, null);
		}
		return prefs.getString(GridManager.USER_COUNTRY_CODE, Locale.getDefault().getCountry());
	}

	public static void setUserCountryCode(Context context, String countryCode) {
		prefs(context).edit().putString(GridManager.COUNTRY_CODE_USER_OVERRIDE, countryCode).apply();
	}
}
