package com.ixtenix.funnetworks;

import android.content.Context;

import com.ixtenix.funnetworks.util.Util;

/**
 * Library-wide state: the application context the library runs in, the device id and the
 * push subscription the user chose.
 */
public class FunNetworks {

	public static String LIBRARY_VERSION = "1.0";

	private static final String PUSH_SUBSCRIBED_KEY = "pushSubscribed";

	private static Context sContext;

	public static void init(Context context) {
		sContext = context.getApplicationContext();
	}

	/**
	 * The device id, once init has run; null before.
	 */
	public static String getUDID() {
		return sContext == null ? null : Util.getUDID(sContext, false);
	}

	public static boolean getIsSubscribedToPush(Context context) {
		return context.getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean(PUSH_SUBSCRIBED_KEY, false);
	}

	public static void setIsSubscribedToPush(Context context, boolean subscribed) {
		context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putBoolean(PUSH_SUBSCRIBED_KEY, subscribed).apply();
	}

	static Context getContext() {
		return sContext;
	}
}
