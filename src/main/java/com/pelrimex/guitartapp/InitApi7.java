/*
 * Sets the web view's default zoom to FAR. GuitarTapp calls it only from API 7 up to but not
 * including API 11.
 */
package com.pelrimex.guitartapp;

import android.util.DisplayMetrics;
import android.webkit.WebSettings;

import com.phonegap.DroidGap;

public class InitApi7 {

	public static void init(DroidGap gap, WebSettings ws) {
		final DisplayMetrics metrics = new DisplayMetrics();
		gap.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		ws.setDefaultZoom(WebSettings.ZoomDensity.FAR);
	}

}
