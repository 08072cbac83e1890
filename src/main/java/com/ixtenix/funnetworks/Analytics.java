package com.ixtenix.funnetworks;

import android.content.Context;

import com.ixtenix.funnetworks.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Analytics events, kept one JSON object a line in files/analytics.log until a tracker sends
 * them: {"n": name, "t": time in ms, "p": {key: value, ...}}.
 */
public class Analytics {

	private static final String TAG = "Analytics";
	static final String FILE_NAME = "analytics.log";

	/**
	 * params are key, value pairs; a null value is left out.
	 */
	public static void logEvent(String name, Object... params) {
		JSONObject event = new JSONObject();
		try {
			event.put("n", name);
			event.put("t", System.currentTimeMillis());
			JSONObject p = new JSONObject();
			for (int i = 0; i + 1 < params.length; i += 2) {
				if (params[i + 1] != null) {
					p.put(String.valueOf(params[i]), params[i + 1]);
				}
			}
			event.put("p", p);
		} catch (JSONException e) {
			Logger.error(TAG, "bad event " + name + ": " + e);
			return;
		}
		Logger.debug(TAG, event.toString());
		Context context = FunNetworks.getContext();
		if (context == null) {
			return;
		}
		synchronized (Analytics.class) {
			try (Writer writer = new FileWriter(new File(context.getFilesDir(), FILE_NAME), true)) {
				writer.write(event.toString() + "\n");
			} catch (IOException e) {
				Logger.error(TAG, "cannot keep event " + name + ": " + e);
			}
		}
	}
}
