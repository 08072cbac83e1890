package com.ixtenix.funnetworks.analytics.bigquery;

import android.content.Context;

import com.ixtenix.funnetworks.FunNetworks;
import com.ixtenix.funnetworks.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One analytics event for the events backend: its group and id, up to five parameters, the
 * server time it refers to and free custom data, stamped with the app, device and time when built.
 */
public class BigQueryEvent {

	private final JSONObject json;

	private BigQueryEvent(JSONObject json) {
		this.json = json;
	}

	public JSONObject toJSON() {
		return json;
	}

	public static class Builder {

		private final JSONObject json = new JSONObject();

		public Builder(String groupId, String eventId) {
			put("gId", groupId);
			put("eId", eventId);
		}

		/**
		 * The grid's server time, when known (null leaves it out).
		 */
		public Builder setElapsedTime(Long elapsedTime) {
			return put("eT", elapsedTime);
		}

		public Builder setP1(String p1) {
			return put("p1", p1);
		}

		public Builder setP2(String p2) {
			return put("p2", p2);
		}

		public Builder setP3(long p3) {
			return put("p3", p3);
		}

		public Builder setP4(long p4) {
			return put("p4", p4);
		}

		public Builder setP5(String p5) {
			return put("p5", p5);
		}

		public Builder setCustomData(String customData) {
			return put("data", customData);
		}

		public BigQueryEvent build(Context context) {
			put("aId", context.getPackageName());
			put("aV", Util.getVersionCode(context));
			put("u", FunNetworks.getUDID());
			put("t", System.currentTimeMillis());
			return new BigQueryEvent(json);
		}

		private Builder put(String key, Object value) {
			try {
				json.put(key, value);
			} catch (JSONException e) {
				throw new IllegalArgumentException(key, e);
			}
			return this;
		}
	}
}
