// Stand-in for the game's own backend (a server, not rebuilt): a small HTTP server on 127.0.0.1 that answers the grid request with grid.json (its uD.cC the country the request carries, when it carries one), the ad-provider list with adproviders.json, the promo banner image with banner.png, the video gallery page with gallery.html and a news item's page and picture with news.html and banner.png (files kept beside this class, read from the project root), takes events, keeps the synced user state and answers with it, checks coupons (none is verified unless a run made it so), answers each header-bidding bid request with one bid, serves the server-to-server ad slots (a slot's template, the ad its script asks for, the ad's click tracker), and keeps every request it got for a run to read.
// The user-state backend's rule: it holds one state per games account (the state's acId), or per install (udid) for a state with no account, with the install that wrote it. A sync from that install replaces it, as does the first sync of the account or a forced one (the user's new game over another install's state); a sync from another install leaves it, and its answer, the state held, offers that install the restore.
package com.ixtenix.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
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
import java.util.Locale;
import java.util.Map;

public class GameServer {

	/** The files this server answers with. */
	public static final File DIR = new File("stubs/com/ixtenix/stubserver");

	private final HttpServer server;
	private final File gridFile;
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	private final List<String> bidRequests = Collections.synchronizedList(new ArrayList<String>());
	private final Map<String, String> userStates = new HashMap<String, String>();
	private final Map<String, String> userStateWriters = new HashMap<String, String>();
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
		server.createContext("/rest/talkingFriends/", exchange -> answer(exchange, "application/json", this.gridFile, country(readJson(exchange))));
		server.createContext("/rest/ads/providers/", exchange -> answer(exchange, "application/json", new File(DIR, "adproviders.json")));
		server.createContext("/promo/banner.png", exchange -> answer(exchange, "image/png", new File(DIR, "banner.png")));
		server.createContext("/news/news.html", exchange -> answer(exchange, "text/html", new File(DIR, "news.html")));
		server.createContext("/news/button.png", exchange -> answer(exchange, "image/png", new File(DIR, "banner.png")));
		server.createContext("/rest/data/1/events", exchange -> {
			events.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			answer(exchange, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/videos/gallery.html", exchange -> answer(exchange, "text/html", new File(DIR, "gallery.html")));
		// {"udid","u","force"}: the state is held as the rule at the top says; the answer is
		// {"u": the state held}
		server.createContext("/rest/userstate", exchange -> {
			JSONObject request = readJson(exchange);
			String udid = request.optString("udid");
			JSONObject state = request.optJSONObject("u");
			String account = state.optString("acId", udid);
			String held;
			synchronized (userStates) {
				if (request.optBoolean("force") || !userStates.containsKey(account) || udid.equals(userStateWriters.get(account))) {
					userStates.put(account, state.toString());
					userStateWriters.put(account, udid);
				}
				held = userStates.get(account);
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
		// an OpenRTB bid request: one bid for its impression, at its floor price (0.50 without one)
		// and its first size, carrying the prebid targeting keys
		server.createContext("/rtb/bid", exchange -> {
			String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			bidRequests.add(request);
			try {
				answer(exchange, "application/json", bid(new JSONObject(request)).toString().getBytes(StandardCharsets.UTF_8));
			} catch (JSONException e) {
				requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> 400");
				exchange.sendResponseHeaders(400, -1);
				exchange.close();
			}
		});
		server.createContext("/s2s/", this::s2s);
		server.start();
	}

	/**
	 * {"id", "seatbid": [{"seat": "local", "bid": [{"impid", "price", "w", "h", "ext": {"prebid":
	 * {"targeting": {"hb_pb", "hb_bidder", "hb_size"}}}}]}]}
	 */
	private static JSONObject bid(JSONObject request) throws JSONException {
		JSONObject imp = request.getJSONArray("imp").getJSONObject(0);
		JSONObject size = imp.getJSONObject("banner").getJSONArray("format").getJSONObject(0);
		double price = imp.optDouble("bidfloor", 0) > 0 ? imp.getDouble("bidfloor") : 0.5;
		JSONObject targeting = new JSONObject()
				.put("hb_pb", String.format(Locale.US, "%.2f", price))
				.put("hb_bidder", "local")
				.put("hb_size", size.getInt("w") + "x" + size.getInt("h"));
		JSONObject bid = new JSONObject()
				.put("impid", imp.getString("id"))
				.put("price", price)
				.put("w", size.getInt("w"))
				.put("h", size.getInt("h"))
				.put("ext", new JSONObject().put("prebid", new JSONObject().put("targeting", targeting)));
		JSONObject seat = new JSONObject().put("seat", "local").put("bid", new JSONArray().put(bid));
		return new JSONObject().put("id", request.getString("id")).put("seatbid", new JSONArray().put(seat));
	}

	/**
	 * A server-to-server slot (the grid entry's "s2s" address, /s2s/<slot>): the template s2s.html
	 * with the slot's address in it; /s2s/<slot>/ad?w=&h=, what the template's script asks for:
	 * {"type": "mraid", "markup", "clickTrackers": [the slot's /click]}, an ad of the screen size
	 * sent (320x50 for the "banner" slot) with a link to the advertiser and, full-page, a close
	 * link; /s2s/<slot>/click, the click tracker.
	 */
	private void s2s(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().split("/");
		String endpoint = url() + "/s2s/" + path[2];
		if (path.length == 3) {
			String template = new String(Files.readAllBytes(new File(DIR, "s2s.html").toPath()), StandardCharsets.UTF_8);
			answer(exchange, "text/html", template.replace("{endpoint}", endpoint).getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (!path[3].equals("ad")) {
			answer(exchange, "text/plain", new byte[0]);
			return;
		}
		Map<String, String> query = new HashMap<String, String>();
		for (String pair : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
			String[] nameAndValue = pair.split("=", 2);
			query.put(nameAndValue[0], nameAndValue.length > 1 ? nameAndValue[1] : "");
		}
		boolean banner = path[2].equals("banner");
		String size = banner ? "320x50" : query.get("w") + "x" + query.get("h");
		String markup = "<html><body style=\"margin:0;background:#0d47a1;color:#fff;font-family:sans-serif;text-align:center\">"
				+ "<a href=\"https://company.example/s2s/" + path[2] + "\" style=\"color:#fff\">" + path[2] + " ad " + size + "</a>"
				+ (banner ? "" : " <a href=\"mraid://close\" style=\"color:#ffeb3b\">close</a>") + "</body></html>";
		JSONObject ad = new JSONObject();
		try {
			ad.put("type", "mraid").put("markup", markup).put("clickTrackers", new JSONArray().put(endpoint + "/click"));
		} catch (JSONException e) {
			throw new IOException(e);
		}
		exchange.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
		answer(exchange, "application/json", ad.toString().getBytes(StandardCharsets.UTF_8));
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

	/** The state held for the games account (or for the install, for a state with no account), or null. */
	public String userState(String account) {
		synchronized (userStates) {
			return userStates.get(account);
		}
	}

	/** The country a grid request carries (its uD.cC), or null. */
	private static String country(JSONObject gridRequest) {
		JSONObject user = gridRequest.optJSONObject("uD");
		return user == null ? null : user.optString("cC", null);
	}

	private void answer(HttpExchange exchange, String type, File file) throws IOException {
		answer(exchange, type, file, null);
	}

	/**
	 * Answers with the file; "{server}" in a JSON file stands for this server's address, as a
	 * server names its own hosts, and a grid for a country (not null) gets it as its uD.cC. HTTP
	 * 500 when the file cannot be read.
	 */
	private void answer(HttpExchange exchange, String type, File file, String country) throws IOException {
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
			String json = new String(body, StandardCharsets.UTF_8).replace("{server}", url());
			if (country != null) {
				try {
					JSONObject grid = new JSONObject(json);
					grid.put("uD", (grid.has("uD") ? grid.getJSONObject("uD") : new JSONObject()).put("cC", country));
					json = grid.toString();
				} catch (JSONException e) {
					throw new IOException(e);
				}
			}
			body = json.getBytes(StandardCharsets.UTF_8);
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

	/** The bid request bodies, in order. */
	public List<String> bidRequests() {
		synchronized (bidRequests) {
			return new ArrayList<String>(bidRequests);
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
