package com.ixtenix.funnetworks.consent;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtenix.funnetworks.agegate.AgeGateInfo;
import com.ixtenix.funnetworks.grid.ConsentGrid;

import org.json.JSONObject;

/**
 * GDPR consent, one per application: whether the user's country needs it, from the consent part
 * of the last grid (ConsentGrid), and whether the user gave it. The consent question is answered
 * for the version of the terms current then; the answer itself is the ad-tracking choice that
 * AgeGateInfo keeps, and it covers every ad partner.
 */
public class ConsentTool {

	private static final String ANSWERED_VERSION_KEY = "answeredVersion";

	private static ConsentTool sInstance;

	private final Context context;
	private final SharedPreferences prefs;
	private volatile boolean gdprCountry;
	private volatile int version;

	public static synchronized ConsentTool getInstance(Context context) {
		if (sInstance == null || sInstance.context != context.getApplicationContext()) {
			sInstance = new ConsentTool(context.getApplicationContext());
		}
		return sInstance;
	}

	private ConsentTool(Context context) {
		this.context = context;
		this.prefs = context.getSharedPreferences("consentTool", Context.MODE_PRIVATE);
		onReceiveNewGrid();
	}

	/**
	 * Reads the consent part ConsentGrid kept from the new grid.
	 */
	public void onReceiveNewGrid() {
		JSONObject consentGrid = ConsentGrid.get(context);
		gdprCountry = consentGrid.optBoolean("gC");
		version = consentGrid.optInt("v");
	}

	public boolean isGdprCountry() {
		return gdprCountry;
	}

	/**
	 * 0 no consent question, 1 ask the first time, 2 ask again: the terms changed since the answer.
	 */
	public int mustShowConsent() {
		if (!gdprCountry) {
			return 0;
		}
		int answered = prefs.getInt(ANSWERED_VERSION_KEY, -1);
		return answered < 0 ? 1 : answered < version ? 2 : 0;
	}

	/**
	 * The user answered the consent question (the ad-tracking choice is kept by AgeGateInfo).
	 */
	public void onConsentAnswered() {
		prefs.edit().putInt(ANSWERED_VERSION_KEY, version).apply();
	}

	public boolean haveConsent(String provider) {
		return prefs.getInt(ANSWERED_VERSION_KEY, -1) >= 0 && AgeGateInfo.getAdTrackingEnabledStatus(context);
	}
}
