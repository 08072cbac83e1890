package com.ixtenix.funnetworks.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import java.util.Locale;
import java.util.UUID;

/**
 * Helpers of the libraries: device ids, connectivity, threads and the window.
 */
public class Util {

	private static final String PREFS = "prefs";
	private static final String INSTALLATION_ID_KEY = "installationId";
	// The id a known batch of devices shares, so it identifies no one.
	private static final String SHARED_ANDROID_ID = "9774d56d682e549c";

	/**
	 * Hides the system bars until the user swipes them in, and lays the content out under them.
	 */
	@SuppressWarnings("deprecation")
	public static void enableImmersiveMode(Activity activity) {
		activity.getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	/**
	 * Throws when called off the main thread.
	 */
	public static void ensureUiThread() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new IllegalStateException("Must be called on the UI thread, not on " + Thread.currentThread().getName());
		}
	}

	@SuppressWarnings("deprecation")
	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * The device id (Android id) or, with alt, this installation's own id. When the device has no
	 * usable Android id, the installation id stands for both.
	 */
	public static String getUDID(Context context, boolean alt) {
		if (!alt) {
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (androidId != null && !androidId.isEmpty() && !SHARED_ANDROID_ID.equals(androidId)) {
				return androidId;
			}
		}
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		synchronized (Util.class) {
			String id = prefs.getString(INSTALLATION_ID_KEY, null);
			if (id == null) {
				id = UUID.randomUUID().toString();
				prefs.edit().putString(INSTALLATION_ID_KEY, id).apply();
			}
			return id;
		}
	}

	/**
	 * The device language as the backend takes it: the language code, with the country when one
	 * is set, for example "en" or "pt-BR".
	 */
	public static String getO7LanguageCodeParam() {
		Locale locale = Locale.getDefault();
		String country = locale.getCountry();
		return country.isEmpty() ? locale.getLanguage() : locale.getLanguage() + "-" + country;
	}
}
