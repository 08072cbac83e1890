package com.ixtenix.funnetworks.grid;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The consent part of the grid (pC.iGC): whether the user's country needs GDPR consent ("gC") and
 * the version of the consent terms ("v"), kept in the "consent" prefs for ConsentTool.
 */
public class ConsentGrid {

	private static final String PREFS = "consent";
	private static final String KEY = "iGC";

	public static void onReceiveNewGrid(JSONObject consentGrid, Context context) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, consentGrid.toString()).apply();
	}

	/**
	 * The last consent part kept, or an empty object.
	 */
	public static JSONObject get(Context context) {
		try {
			return new JSONObject(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "{}"));
		} catch (JSONException e) {
			return new JSONObject();
		}
	}
}
