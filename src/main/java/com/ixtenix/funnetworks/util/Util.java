package com.ixtenix.funnetworks.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;

/**
 * Helpers of the libraries: device ids, connectivity, threads and the window, and the data files
 * (files/&lt;name&gt;) and cached images they keep.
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

	@SuppressWarnings("deprecation")
	public static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	@SuppressWarnings("deprecation")
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * Lower-case hex SHA-1 of the UTF-8 text.
	 */
	public static String SHA1(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format(Locale.US, "%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The installed apps of this app's publisher (package names that share its first two parts,
	 * this app included), which the grid uses for cross promotion.
	 */
	public static JSONArray getIasJSONArray(Context context) {
		String own = context.getPackageName();
		int second = own.indexOf('.', own.indexOf('.') + 1);
		String publisher = second > 0 ? own.substring(0, second + 1) : own;
		JSONArray apps = new JSONArray();
		for (ApplicationInfo app : context.getPackageManager().getInstalledApplications(0)) {
			if (app.packageName.equals(own) || app.packageName.startsWith(publisher)) {
				apps.put(app.packageName);
			}
		}
		return apps;
	}

	/**
	 * The install referrer the store gave, kept under "installReferrer" in the prefs; null when
	 * there is none.
	 */
	public static String getReferrer(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("installReferrer", null);
	}

	/**
	 * The JSON the grid request starts from, kept for the next start.
	 */
	public static void saveCustomPostJSON(Context context, String json) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("customPostJSON", json).apply();
	}

	public static void storeData(Context context, String name, String data) throws IOException {
		Files.write(new File(context.getFilesDir(), name).toPath(), data.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The data file's text, or null when there is none.
	 */
	public static String retrieveData(Context context, String name) throws IOException {
		File file = new File(context.getFilesDir(), name);
		return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
	}

	/**
	 * When the data file was last stored, in ms; 0 when there is none.
	 */
	public static long lastModifiedData(Context context, String name) {
		return new File(context.getFilesDir(), name).lastModified();
	}

	/**
	 * The data file read as JSON into the public fields of type (Jackson names, unknown keys
	 * skipped); null when there is no file.
	 */
	public static <T> T JSONToObj(Context context, String name, Class<T> type) throws IOException {
		String json = retrieveData(context, name);
		if (json == null) {
			return null;
		}
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		return mapper.readValue(json, type);
	}

	private static File imageFile(Context context, URL url) {
		return new File(context.getCacheDir(), "img-" + SHA1(url.toString()));
	}

	/**
	 * The image of url from the cache, or null when it was not downloaded (or does not decode).
	 */
	public static Bitmap loadImage(Context context, URL url) {
		File file = imageFile(context, url);
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	/**
	 * Downloads url into the image cache; the file, or null when the download failed.
	 */
	public static File downloadToFile(Context context, URL url) {
		File file = imageFile(context, url);
		try {
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1; ) {
					out.write(buffer, 0, n);
				}
			} finally {
				connection.disconnect();
			}
			return file;
		} catch (IOException e) {
			file.delete();
			return null;
		}
	}
}
