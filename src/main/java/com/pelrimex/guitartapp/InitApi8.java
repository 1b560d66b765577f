/*
 * Switches web view plugins on through the API 8 plugin state.
 */
package com.pelrimex.guitartapp;

import android.webkit.WebSettings;

import com.phonegap.DroidGap;

public class InitApi8 {

	public static void init(DroidGap gap, WebSettings ws) {
		ws.setPluginState(WebSettings.PluginState.ON);
	}

}
