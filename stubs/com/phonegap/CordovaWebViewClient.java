// Stand-in for PhoneGap 1.x's CordovaWebViewClient, which no registry serves: only the members this project calls.
package com.phonegap;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Sends mailto links to an email app and tells the activity when a page has loaded or failed.
 */
public class CordovaWebViewClient extends WebViewClient {
	private final DroidGap ctx;

	public CordovaWebViewClient(DroidGap ctx) {
		this.ctx = ctx;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Only mailto goes to another app here; PhoneGap's client also hands out tel and sms
		// links.
		if (url.startsWith("mailto:")) {
			ctx.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
			return true;
		}
		if (ctx.loadsInWebView()) {
			return false;
		}
		ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		ctx.loadEnded();
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		ctx.onReceivedError(errorCode, description, failingUrl);
	}
}
