/*
 * Wraps a JSONObject as an AdAction, and getAction returns the same object it was given.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.AdAction;

import org.json.JSONObject;

public final class JsonAdAction implements AdAction {
	private JSONObject actionJson;

	public JsonAdAction(JSONObject actionJson) {
		this.actionJson = actionJson;
	}

	@Override
	public final JSONObject getAction() {
		return this.actionJson;
	}
}
