// Stand-in for the game's own backend (a server, not rebuilt): a small HTTP server on 127.0.0.1 that answers the grid request with grid.json, the ad-provider list with adproviders.json, the promo banner image with banner.png, the video gallery page with gallery.html and a news item's page and picture with news.html and banner.png (files kept beside this class, read from the project root), takes events, keeps each device's synced user state and answers with it, checks coupons (none is verified unless a run made it so), and keeps every request it got for a run to read.
package com.ixtenix.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameServer {

	/** The files this server answers with. */
	public static final File DIR = new File("stubs/com/ixtenix/stubserver");

	private final HttpServer server;
	private final File gridFile;
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	private final Map<String, String> userStates = new HashMap<String, String>();
	private final Map<String, String> verifiedCoupons = new HashMap<String, String>();

	public GameServer() throws IOException {
		this(new File(DIR, "grid.json"));
	}

	/**
	 * A server whose grid is gridFile; with no such file the grid request gets HTTP 500.
	 */
	public GameServer(File gridFile) throws IOException {
		this.gridFile = gridFile;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/rest/talkingFriends/", exchange -> answer(exchange, "application/json", this.gridFile));
		server.createContext("/rest/ads/providers/", exchange -> answer(exchange, "application/json", new File(DIR, "adproviders.json")));
		server.createContext("/promo/banner.png", exchange -> answer(exchange, "image/png", new File(DIR, "banner.png")));
		server.createContext("/news/news.html", exchange -> answer(exchange, "text/html", new File(DIR, "news.html")));
		server.createContext("/news/button.png", exchange -> answer(exchange, "image/png", new File(DIR, "banner.png")));
		server.createContext("/rest/data/1/events", exchange -> {
			events.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			answer(exchange, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/videos/gallery.html", exchange -> answer(exchange, "text/html", new File(DIR, "gallery.html")));
		// {"udid","u","force"}: the first state a device syncs, or a forced one, is held; the
		// answer is {"u": the state held}
		server.createContext("/rest/userstate", exchange -> {
			JSONObject request = readJson(exchange);
			String held;
			synchronized (userStates) {
				String udid = request.optString("udid");
				if (request.optBoolean("force") || !userStates.containsKey(udid)) {
					userStates.put(udid, request.optJSONObject("u").toString());
				}
				held = userStates.get(udid);
			}
			answer(exchange, "application/json", ("{\"u\":" + held + "}").getBytes(StandardCharsets.UTF_8));
		});
		// {"udid","code","signature"}: {"status":"VERIFIED","payload":...} or {"status":"NOT_VERIFIED"}
		server.createContext("/rest/coupons/redeem", exchange -> {
			String payload;
			synchronized (verifiedCoupons) {
				payload = verifiedCoupons.get(readJson(exchange).optString("code"));
			}
			JSONObject answer = new JSONObject();
			try {
				answer.put("status", payload == null ? "NOT_VERIFIED" : "VERIFIED").put("payload", payload);
			} catch (JSONException e) {
				throw new IOException(e);
			}
			answer(exchange, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
		});
		server.start();
	}

	private static JSONObject readJson(HttpExchange exchange) throws IOException {
		try {
			return new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/** From now on the coupon code is verified and gives payload. */
	public void verifyCoupon(String code, String payload) {
		synchronized (verifiedCoupons) {
			verifiedCoupons.put(code, payload);
		}
	}

	/** Holds state for the device, as if it had synced it before. */
	public void holdUserState(String udid, String state) {
		synchronized (userStates) {
			userStates.put(udid, state);
		}
	}

	/** The state held for the device, or null. */
	public String userState(String udid) {
		synchronized (userStates) {
			return userStates.get(udid);
		}
	}

	/**
	 * Answers with the file; "{server}" in a JSON file stands for this server's address, as a
	 * server names its own hosts. HTTP 500 when the file cannot be read.
	 */
	private void answer(HttpExchange exchange, String type, File file) throws IOException {
		byte[] body;
		try {
			body = Files.readAllBytes(file.toPath());
		} catch (IOException e) {
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> 500");
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
			return;
		}
		if (type.equals("application/json")) {
			body = new String(body, StandardCharsets.UTF_8).replace("{server}", url()).getBytes(StandardCharsets.UTF_8);
		}
		answer(exchange, type, body);
	}

	private void answer(HttpExchange exchange, String type, byte[] body) throws IOException {
		requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** "http://127.0.0.1:port" */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** The requests answered, as "METHOD /path?query", in order. */
	public List<String> requests() {
		synchronized (requests) {
			return new ArrayList<String>(requests);
		}
	}

	/** The bodies of the event posts (JSON arrays of events), in order. */
	public List<String> events() {
		synchronized (events) {
			return new ArrayList<String>(events);
		}
	}

	public void stop() {
		server.stop(0);
	}
}
