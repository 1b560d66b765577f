// Stand-in for PhoneGap 1.x's Plugin, which no registry serves: only the members this project calls.
package com.phonegap.api;

import org.json.JSONArray;

import com.phonegap.DroidGap;

/**
 * A native service the page calls through DroidGap's PluginManager bridge.
 */
public abstract class Plugin {
	/** The activity hosting the page, set by the bridge when it makes the plug-in. */
	public DroidGap ctx;

	public abstract PluginResult execute(String action, JSONArray args, String callbackId);
}
