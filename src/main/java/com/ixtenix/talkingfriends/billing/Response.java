package com.ixtenix.talkingfriends.billing;

import org.json.JSONObject;

/**
 * A server's answer: the HTTP status code (or a negative code when no answer came) and the JSON
 * body, null when there was none.
 */
public class Response {

	private final int code;
	private final JSONObject body;

	public Response(int code, JSONObject body) {
		this.code = code;
		this.body = body;
	}

	public int getCode() {
		return code;
	}

	public JSONObject getBody() {
		return body;
	}
}
