package com.ixtenix.funnetworks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import com.ixtenix.funnetworks.agegate.AgeGateInfo;
import com.ixtenix.funnetworks.grid.GridManager;
import com.ixtenix.funnetworks.util.Util;

import java.util.regex.Matcher;

/**
 * Library-wide state: the application context the library runs in, the device id and the
 * push subscription the user chose, and the backend's addresses as the last grid gave them: the
 * grid host list (hplList, used while the app's version code is the one saved with it), the base
 * URL of the host that answered, and the events, app base and messenger URLs.
 */
public class FunNetworks {

	public static String LIBRARY_VERSION = "1.0";

	/**
	 * The promo library's version; with it set the grid logs its promo-news events.
	 */
	public static String plv = LIBRARY_VERSION;

	private static final String PUSH_SUBSCRIBED_KEY = "pushSubscribed";
	private static final String UID_KEY = "uid";

	private static Context sContext;

	public static void init(Context context) {
		sContext = context.getApplicationContext();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
	}

	/**
	 * The device id: the one the grid generated for this device, else the device's own; null
	 * before init has run.
	 */
	public static String getUDID() {
		return sContext == null ? null : prefs(sContext).getString(UID_KEY, Util.getUDID(sContext, false));
	}

	public static boolean isUidAvailable() {
		return getUDID() != null;
	}

	public static void setUID(Context context, String uid) {
		prefs(context).edit().putString(UID_KEY, uid).apply();
	}

	public static boolean getIsSubscribedToPush(Context context) {
		return prefs(context).getBoolean(PUSH_SUBSCRIBED_KEY, false);
	}

	public static void setIsSubscribedToPush(Context context, boolean subscribed) {
		prefs(context).edit().putBoolean(PUSH_SUBSCRIBED_KEY, subscribed).apply();
	}

	/**
	 * The birth year the age gate keeps, or -1 when none is known.
	 */
	public static int getAgeGateYearOfBirth(Activity activity) {
		int year = new AgeGateInfo(activity).getAgeGateYearOfBirth();
		return year > 0 ? year : -1;
	}

	/**
	 * There is no development backend in this build.
	 */
	public static boolean useDevelServer() {
		return false;
	}

	public static boolean useDevelBeConfiguration() {
		return AppConfig.DEVEL;
	}

	/**
	 * Comma-separated grid hosts, "" when none is saved.
	 */
	public static String getHplList(Context context) {
		return prefs(context).getString("hplList", "");
	}

	public static void setHplList(Context context, String hplList) {
		prefs(context).edit().putString("hplList", hplList).apply();
	}

	/**
	 * The app's version code saved with the host list, 0 when none.
	 */
	public static int getVC(Context context) {
		return prefs(context).getInt("hplVC", 0);
	}

	public static void setVC(Context context, int versionCode) {
		prefs(context).edit().putInt("hplVC", versionCode).apply();
	}

	public static String getBaseUrl(Context context) {
		return prefs(context).getString("baseUrl", null);
	}

	public static void setBaseUrl(Context context, String baseUrl) {
		prefs(context).edit().putString("baseUrl", baseUrl).apply();
	}

	/**
	 * Where events go: the grid's events URL, else the events path on the base URL; null before
	 * any grid.
	 */
	public static String getEventsUrl(Context context) {
		String baseUrl = getBaseUrl(context);
		return prefs(context).getString("eventsUrl", baseUrl == null ? null : baseUrl + GridManager.eventsFallback);
	}

	public static void setEventsUrl(Context context, String eventsUrl) {
		prefs(context).edit().putString("eventsUrl", eventsUrl).apply();
	}

	public static void setAppBaseUrl(Context context, String appBaseUrl) {
		prefs(context).edit().putString("appBaseUrl", appBaseUrl).apply();
	}

	public static void setMessengerBaseUrl(Context context, String messengerBaseUrl) {
		prefs(context).edit().putString("messengerBaseUrl", messengerBaseUrl).apply();
	}

	public static String getGridUrl(long lastGridDownload, long newsTs, String host, Activity activity, boolean getPromoNews,
			boolean refresh, String pid) {
		return getGridUrl(lastGridDownload, newsTs, host, activity, getPromoNews, refresh, pid, GridRefreshReason.NONE);
	}

	/**
	 * host/rest/talkingFriends/grid with the app, device and request in the query: refresh asks the
	 * server not to answer from its cache, pid is the push message the check comes from, reason
	 * why the grid is asked again.
	 */
	public static String getGridUrl(long lastGridDownload, long newsTs, String host, Activity activity, boolean getPromoNews,
			boolean refresh, String pid, GridRefreshReason reason) {
		Uri.Builder url = Uri.parse(host + "/rest/talkingFriends/grid").buildUpon()
				.appendQueryParameter("aId", activity.getPackageName())
				.appendQueryParameter("u", getUDID())
				.appendQueryParameter("vc", Integer.toString(Util.getVersionCode(activity)))
				.appendQueryParameter("lC", Util.getO7LanguageCodeParam())
				.appendQueryParameter("lGD", Long.toString(lastGridDownload))
				.appendQueryParameter("nTs", Long.toString(newsTs))
				.appendQueryParameter("pN", getPromoNews ? "1" : "0");
		if (refresh) {
			url.appendQueryParameter("r", "1");
		}
		if (pid != null) {
			url.appendQueryParameter("pid", pid);
		}
		if (reason != null && reason.value() != null) {
			url.appendQueryParameter("rR", reason.value());
		}
		return url.build().toString();
	}

	public static String getUserAgent() {
		return "FunNetworks/" + LIBRARY_VERSION + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
	}

	/**
	 * A grid URL on an apps2 host is moved to host, the grid host that answered.
	 */
	public static String replaceApps2Maybe(String value, String host, Context context) {
		return host == null ? value : value.replaceFirst("^https?://apps2[^/]*", Matcher.quoteReplacement(host));
	}

	static Context getContext() {
		return sContext;
	}
}
