package com.ixtenix.funnetworks.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * HTTP calls of the libraries, answered as text or JSON, and helpers for the JSON they get.
 */
public class RESTClient {

	public enum RequestType {
		GET, POST
	}

	private static final int TIMEOUT_MS = 15000;

	public static JSONObject getJSONObject(String url, String body, RequestType type, String userAgent, StringBuilder responseCode,
			boolean gzip) throws IOException, JSONException {
		return getJSONObject(url, body, type, userAgent, responseCode, gzip, null, false);
	}

	/**
	 * The answer as a JSON object; null for an empty answer or (without failOnHttpError) an HTTP
	 * error. Throws JSONException when the answer is not a JSON object.
	 */
	public static JSONObject getJSONObject(String url, String body, RequestType type, String userAgent, StringBuilder responseCode,
			boolean gzip, Map<String, String> headers, boolean failOnHttpError) throws IOException, JSONException {
		String text = getString(url, body, type, userAgent, responseCode, gzip, headers, failOnHttpError);
		return text == null || text.isEmpty() ? null : new JSONObject(text);
	}

	/**
	 * Sends the request (body only with POST) and returns the answer's text. The HTTP status goes
	 * into responseCode. gzip asks for a compressed answer. On an HTTP status of 400 or more it
	 * throws with failOnHttpError, else returns null.
	 */
	public static String getString(String url, String body, RequestType type, String userAgent, StringBuilder responseCode,
			boolean gzip, Map<String, String> headers, boolean failOnHttpError) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setRequestMethod(type.name());
			connection.setRequestProperty("User-Agent", userAgent);
			if (gzip) {
				connection.setRequestProperty("Accept-Encoding", "gzip");
			}
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					connection.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			if (type == RequestType.POST && body != null) {
				connection.setDoOutput(true);
				try (OutputStream out = connection.getOutputStream()) {
					out.write(body.getBytes(StandardCharsets.UTF_8));
				}
			}
			int code = connection.getResponseCode();
			if (responseCode != null) {
				responseCode.setLength(0);
				responseCode.append(code);
			}
			if (code >= 400) {
				if (failOnHttpError) {
					throw new IOException("HTTP " + code + " from " + url);
				}
				return null;
			}
			InputStream in = connection.getInputStream();
			if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
				in = new GZIPInputStream(in);
			}
			try (InputStream stream = in) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				for (int n; (n = stream.read(buffer)) != -1; ) {
					out.write(buffer, 0, n);
				}
				return new String(out.toByteArray(), StandardCharsets.UTF_8);
			}
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * The value under key as an array: an array as is, any other value as an array of that one
	 * value, and no value as an empty array.
	 */
	public static JSONArray JSONArrayOrJSONObjectToJSONArray(JSONObject json, String key) {
		Object value = json.opt(key);
		if (value instanceof JSONArray) {
			return (JSONArray) value;
		}
		JSONArray array = new JSONArray();
		if (value != null) {
			array.put(value);
		}
		return array;
	}

	/**
	 * The first object in array whose key holds value, or null.
	 */
	public static JSONObject findJSONObjectWithId(JSONArray array, String key, String value) {
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.optJSONObject(i);
			if (object != null && value != null && value.equals(object.optString(key, null))) {
				return object;
			}
		}
		return null;
	}
}
