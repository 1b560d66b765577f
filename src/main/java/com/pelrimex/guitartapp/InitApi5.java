/*
 * Provides a static init entry point for the web view whose body takes no action.
 */
package com.pelrimex.guitartapp;

import android.webkit.WebView;

public class InitApi5 {
	public static void init(WebView appView) {
	}
}
