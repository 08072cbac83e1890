// Stand-in for the header-bidding (RTB) bid server (a server, not rebuilt): a small HTTP server on 127.0.0.1 that answers each bid request POST with one bid for its impression, at its floor price (0.50 without one) and its first size, carrying the prebid targeting keys; it keeps every request body for a run to read.
package com.ixtenix.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class BidServer {

	private final HttpServer server;
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	public BidServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::answer);
		server.start();
	}

	private void answer(HttpExchange exchange) throws IOException {
		String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		requests.add(request);
		byte[] body;
		int status = 200;
		try {
			body = bid(new JSONObject(request)).toString().getBytes(StandardCharsets.UTF_8);
		} catch (JSONException e) {
			status = 400;
			body = ("{\"error\":\"" + e.getMessage() + "\"}").getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/**
	 * {"id", "seatbid": [{"seat": "local", "bid": [{"impid", "price", "w", "h", "ext": {"prebid":
	 * {"targeting": {"hb_pb", "hb_bidder", "hb_size"}}}}]}]}
	 */
	private static JSONObject bid(JSONObject request) throws JSONException {
		JSONObject imp = request.getJSONArray("imp").getJSONObject(0);
		JSONObject size = imp.getJSONObject("banner").getJSONArray("format").getJSONObject(0);
		double price = imp.optDouble("bidfloor", 0) > 0 ? imp.getDouble("bidfloor") : 0.5;
		String priceText = String.format(Locale.US, "%.2f", price);
		JSONObject targeting = new JSONObject()
				.put("hb_pb", priceText)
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

	/** "http://127.0.0.1:port/bid" */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/bid";
	}

	/** The bid request bodies, in order. */
	public List<String> requests() {
		synchronized (requests) {
			return new ArrayList<String>(requests);
		}
	}

	public void stop() {
		server.stop(0);
	}
}
