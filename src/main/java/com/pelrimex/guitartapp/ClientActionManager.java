package com.pelrimex.guitartapp;

import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The page's bridge to the app, added as the JavaScript interface "ClientActionManager".
 */
public class ClientActionManager {
	private GuitarTapp _gap;
	private WebView _appView;
	/**
	 * Stays "" until the page reports a view, so getActiveView never returns null.
	 */
	private String _activeView = "";
	private FileMonitor _fileMonitor;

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

	public void setTitleText(String title) {
		_gap.setTitleText(title);
	}

	public String getTitleText() {
		return _gap.getTitleText();
	}

	public void scrollDocument(int pixels, int ms) {
		_gap.scrollDocument(pixels, ms);
	}

	public int getCurrentScroll() {
		return _gap.getCurrentScroll();
	}

	public void setScrollbarsEnabled(boolean enabled) {
		_gap.setScrollbarsEnabled(enabled);
	}

	public void setScrollJsEventHandler(String javascript) {
		_gap.setScrollJsEventHandler(javascript);
	}

	public String getResourcesLoadResult() {
		return _gap.getResourcesLoadResult();
	}

	public String getDeviceSN() {
		return _gap.getDeviceSN();
	}

	public void showActionBar() {
		runOnActionBar(new Runnable() {
			@Override
			public void run() {
				Api11.showActionBar();
			}
		});
	}

	public void hideActionBar() {
		runOnActionBar(new Runnable() {
			@Override
			public void run() {
				Api11.hideActionBar();
			}
		});
	}

	public void showLogo(final boolean show) {
		runOnActionBar(new Runnable() {
			@Override
			public void run() {
				Api11.showLogo(show);
			}
		});
	}

	// Api11 is only set up where the API level has the action bar.
	private void runOnActionBar(Runnable call) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			// Bridge calls arrive off the UI thread, and the action bar may only be touched on it;
			// the page's call returns before the change is made.
			_gap.runOnUiThread(call);
		}
	}

	/**
	 * Opens the hidden drop-down with the items of a JSON array of strings; the item the user picks
	 * runs jsCallback with its index.
	 */
	public void showDropDown(String items, final String jsCallback) throws JSONException {
		// Malformed JSON throws here, on the calling thread, before anything is shown.
		JSONArray list = new JSONArray(items);
		final String[] names = new String[list.length()];
		for (int i = 0; i < names.length; i++) {
			names[i] = list.getString(i);
		}
		_gap.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Spinner dropDown = _gap.getDropDown();
				// Detached before the adapter changes, so resetting the selection cannot fire the
				// previous list's callback.
				dropDown.setOnItemSelectedListener(null);
				dropDown.setAdapter(new ArrayAdapter<String>(_gap, android.R.layout.simple_spinner_dropdown_item, names));
				// Lays the new items out at once, so their first selection reaches no listener.
				dropDown.setSelection(0, false);
				dropDown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						// position is 0-based; jsCallback goes into the script as it stands, so it
						// must name a page function.
						_appView.loadUrl("javascript:" + jsCallback + "(" + position + ")");
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
				// Opens the list as if the user tapped the spinner.
				dropDown.performClick();
			}
		});
	}

	/**
	 * Runs jsCallback each time the file at path changes, until stopFileMonitor or another start.
	 */
	public void startFileMonitor(String path, String jsCallback) {
		// Only one monitor lives at a time; the old one stops before the new one starts.
		stopFileMonitor();
		_fileMonitor = new FileMonitor(path, _appView, jsCallback);
		_fileMonitor.startWatching();
	}

	public void stopFileMonitor() {
		if (_fileMonitor != null) {
			_fileMonitor.stopWatching();
			// Cleared so a second stop does nothing.
			_fileMonitor = null;
		}
	}
}
