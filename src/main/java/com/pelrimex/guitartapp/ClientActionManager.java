package com.pelrimex.guitartapp;

import android.webkit.WebView;

/**
 * The page's bridge to the app, added as the JavaScript interface "ClientActionManager".
 */
public class ClientActionManager {
	private GuitarTapp _gap;
	private WebView _appView;
	private String _activeView = "";

	public ClientActionManager(GuitarTapp gap, WebView appView) {
		_gap = gap;
		_appView = appView;
	}

	/**
	 * The store this build is for: "AM", the Android Market, whose builds run the licence check.
	 */
	public String getDS() {
		return "AM";
	}

	/**
	 * The page reports which of its views shows, for the options menu.
	 */
	public void setActiveView(String view) {
		_activeView = view;
	}

	public String getActiveView() {
		return _activeView;
	}
}
