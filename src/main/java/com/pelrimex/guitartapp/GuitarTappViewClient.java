/*
 * Web view client that sends mailto links to the base client, lets the web view load every other
 * URL itself, and turns arrow and page keys into DOM events for the page. Each key down or up
 * reaches the page as a raiseDOMEvent call named androidkeydown or androidkeyup.
 */
package com.pelrimex.guitartapp;

import android.view.KeyEvent;
import android.webkit.WebView;

import com.phonegap.CordovaWebViewClient;

public class GuitarTappViewClient extends CordovaWebViewClient {
	private GuitarTapp _gap = null;

	public GuitarTappViewClient(GuitarTapp ctx) {
		super(ctx);
		_gap = ctx;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("mailto:")) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		return false;        
	}  

	@Override
	public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
		boolean down = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			down = true;
		}
		// Map Android key codes to DOM key names and key codes
		String keyCode = "", key = "";
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_DPAD_UP:
			key = "Up";
			keyCode = "38";
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			key = "Down";
			keyCode = "40";
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			key = "Left";
			keyCode = "37";
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			key = "Right";
			keyCode = "39";
			break;
		case KeyEvent.KEYCODE_PAGE_UP:
			key = "PageUp";
			keyCode = "33"; 
			break;
		case KeyEvent.KEYCODE_PAGE_DOWN:
			key = "PageDown";
			keyCode = "34";
			break;
		// Any other key returns false, leaving it to normal handling.
		default:
			return false;
		}
		// For example, a DPAD_UP press sends 'androidkeydown' with key Up and keyCode 38.
		String keyEvent = "android" + (down ? "keydown" : "keyup");
		view.loadUrl("javascript:raiseDOMEvent(document, '" + keyEvent + "',{key:'" + key + "', keyCode:" + keyCode + "});");
		return true;
	}
}
