package com.ixtenix.funnetworks.analytics.bigquery;

import android.content.Context;

import com.ixtenix.funnetworks.FunNetworks;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.funnetworks.util.RESTClient;
import com.ixtenix.funnetworks.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Queues analytics events and posts them, as a JSON array, to the events URL the grid gave
 * (nothing is sent before a grid has given one). An event added to wait until a forced send stays
 * queued until sendEventsToBackend(true). Flushing keeps the queue in the data file "bqEvents",
 * from which the next start goes on.
 */
public class BigQueryTracker {

	private static final String TAG = "BigQueryTracker";
	private static final String FILE = "bqEvents";

	private final Context context;
	private final List<JSONObject> ready = new ArrayList<JSONObject>();
	private final List<JSONObject> waiting = new ArrayList<JSONObject>();
	private final ExecutorService sender = Executors.newSingleThreadExecutor();

	public BigQueryTracker(Context context) {
		this.context = context.getApplicationContext();
		try {
			String kept = Util.retrieveData(this.context, FILE);
			if (kept != null) {
				JSONObject json = new JSONObject(kept);
				addAll(ready, json.getJSONArray("r"));
				addAll(waiting, json.getJSONArray("w"));
			}
		} catch (IOException | JSONException e) {
			Logger.warning(TAG, "kept events not read", e);
		}
	}

	public void addEvent(BigQueryEvent event) {
		addEvent(event, false);
	}

	public synchronized void addEvent(BigQueryEvent event, boolean waitUntilForceSend) {
		(waitUntilForceSend ? waiting : ready).add(event.toJSON());
	}

	/**
	 * Sends the queued events; force also sends those waiting for a forced send.
	 */
	public void sendEventsToBackend(boolean force) {
		send(force);
	}

	/**
	 * Keeps the queue on disk unless skipFlushToDisk, then sends it unless doNotSendToBackend.
	 * False when the events could not be handed on for sending (no events URL yet).
	 */
	public boolean sendEventsToBackend(boolean skipFlushToDisk, boolean doNotSendToBackend) {
		if (!skipFlushToDisk) {
			flushToDisk();
		}
		return doNotSendToBackend || send(false);
	}

	/**
	 * A grid came, with the events URL: what waited for it goes now.
	 */
	public void onGridLoad() {
		send(false);
	}

	private synchronized boolean send(boolean force) {
		final String url = FunNetworks.getEventsUrl(context);
		if (url == null) {
			return false;
		}
		final List<JSONObject> batch = new ArrayList<JSONObject>(ready);
		ready.clear();
		if (force) {
			batch.addAll(waiting);
			waiting.clear();
		}
		if (batch.isEmpty()) {
			return true;
		}
		sender.execute(new Runnable() {
			@Override
			public void run() {
				try {
					RESTClient.getString(url, new JSONArray(batch).toString(), RESTClient.RequestType.POST, FunNetworks.getUserAgent(), null,
							false, Collections.singletonMap("Content-Type", "application/json"), true);
				} catch (IOException e) {
					Logger.warning(TAG, "events not sent, kept for the next send", e);
					synchronized (BigQueryTracker.this) {
						ready.addAll(0, batch);
					}
				}
				flushToDisk();
			}
		});
		return true;
	}

	private synchronized void flushToDisk() {
		try {
			Util.storeData(context, FILE, new JSONObject().put("r", new JSONArray(ready)).put("w", new JSONArray(waiting)).toString());
		} catch (IOException | JSONException e) {
			Logger.warning(TAG, "events not kept", e);
		}
	}

	private static void addAll(List<JSONObject> list, JSONArray array) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
	}
}
