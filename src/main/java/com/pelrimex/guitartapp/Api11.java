/*
 * Wraps the action bar in static calls. init requests the action bar window feature and caches the
 * bar that the other methods use, so it must run before any of them.
 */
package com.pelrimex.guitartapp;

import android.app.ActionBar;
import android.view.Window;

public class Api11 {

	private static ActionBar _actionBar;

	public static void init(GuitarTapp gap) {
		gap.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		_actionBar = gap.getActionBar();
	}

	public static void setSubtitle(String s) {
		_actionBar.setSubtitle(s);
	}

	public static void hideActionBar() {
		_actionBar.hide();
	}

	public static void showActionBar() {
		_actionBar.show();
	}

	public static void showLogo(boolean show) {
		_actionBar.setDisplayShowHomeEnabled(show);
	}

}
