// Stand-in for the Google Ad Manager SDK's ad request (outside SDK, not available here): the custom targeting, network extras and test devices a request carries.
package com.google.android.gms.ads.doubleclick;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.NetworkExtras;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public final class PublisherAdRequest {

	private final Bundle customTargeting;
	private final List<NetworkExtras> networkExtras;
	private final List<String> testDevices;

	private PublisherAdRequest(Builder builder) {
		customTargeting = new Bundle(builder.customTargeting);
		networkExtras = new ArrayList<>(builder.networkExtras);
		testDevices = new ArrayList<>(builder.testDevices);
	}

	/**
	 * "key=value" of each custom targeting key, in key order.
	 */
	String describeTargeting() {
		StringBuilder text = new StringBuilder();
		for (String key : new TreeSet<>(customTargeting.keySet())) {
			text.append(text.length() == 0 ? "" : " ").append(key).append('=').append(customTargeting.getString(key));
		}
		return text.toString();
	}

	public static final class Builder {
		private final Bundle customTargeting = new Bundle();
		private final List<NetworkExtras> networkExtras = new ArrayList<>();
		private final List<String> testDevices = new ArrayList<>();

		public Builder addCustomTargeting(String key, String value) {
			customTargeting.putString(key, value);
			return this;
		}

		public Builder addNetworkExtras(NetworkExtras extras) {
			networkExtras.add(extras);
			return this;
		}

		public Builder addTestDevice(String deviceId) {
			testDevices.add(deviceId);
			return this;
		}

		public PublisherAdRequest build() {
			return new PublisherAdRequest(this);
		}
	}
}
