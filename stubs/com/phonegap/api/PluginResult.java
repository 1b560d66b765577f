// Stand-in for PhoneGap 1.x's PluginResult, which no registry serves: only the members this project calls.
package com.phonegap.api;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A plug-in's answer to the page: a status and an optional message, as JSON text.
 */
public class PluginResult {
	/**
	 * Only three statuses, so the ordinals differ from PhoneGap's longer enum.
	 */
	public enum Status {
		OK,
		ERROR,
		JSON_EXCEPTION
	}

	private final Status status;
	private final String message; // JSON text

	public PluginResult(Status status) {
		this.status = status;
		this.message = "null";
	}

	public PluginResult(Status status, JSONArray message) {
		this.status = status;
		this.message = message.toString();
	}

	public PluginResult(Status status, String message) {
		this.status = status;
		this.message = JSONObject.quote(message);
	}

	public String getJSONString() {
		return "{\"status\":" + status.ordinal() + ",\"message\":" + message + "}";
	}
}
