package com.ixtenix.funnetworks.grid;

import android.content.Context;

import org.json.JSONObject;

/**
 * The user acquisition settings the grid gives (grid uAC), kept in the "prefs" under "uAC".
 */
public class UserAcquisitionConfiguration {

	public static void onReceiveNewGrid(JSONObject config, Context context) {
		context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putString("uAC", config.toString()).apply();
	}
}
