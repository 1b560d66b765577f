/*
 * Main activity that hosts the web app in a PhoneGap web view and links it to native Android UI.
 * onCreate picks setup steps by API level, registers a ClientActionManager as the JavaScript
 * interface, may start resource update checks, and then loads the start page. setTitleText,
 * scrollDocument and setScrollbarsEnabled post their view changes to the UI thread, so they can be
 * called from other threads. Menu choices reach the page as raiseEvent calls. Title style,
 * resource check state and scroll settings are fields shared across these paths.
 */
package com.pelrimex.guitartapp;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.phonegap.CallbackServer;
import com.phonegap.DroidGap;

public class GuitarTapp extends DroidGap {

	/**
	 * Start page. onReceivedError compares against it, so only failures of this page show an error
	 * dialog.
	 */
	private String _appUrl = "file:///android_asset/www/index.html";
	
	private TextView _title; // For few devices that don't support Action Bar
	/**
	 * Set once in onCreate: ACTION_BAR on API 11 and later, otherwise it stays STOCK_TITLE.
	 * setTitleText switches on it to decide where the title goes.
	 */
	private TITLE_STYLE _titleStyle = TITLE_STYLE.STOCK_TITLE;
	private Spinner _dropdown;

	// Allow our resources to be updated
	ResourceManagement _lc;
	/**
	 * Becomes 'ok' on success or the failing status text. getResourcesLoadResult may set it back
	 * to 'nc' when it starts a retry.
	 */
	private String _resourcesLoadResult = "nc"; // Not checked
	/**
	 * Counts retries started by getResourcesLoadResult, which stops retrying once this reaches 3.
	 */
	private int _rt = 0;

	// For GuitarTappApi
	private String _titleText = "";
	/**
	 * Last pixel amount passed to scrollDocument.
	 */
	private int _scrollPixels = 0;
	private Boolean _scrollingEnabled = true;
	private ClientActionManager _cam;

	private String _scrollJsEventHandler = null;

	// Device serial number, only read on API 9 and above
	public String _deviceSN;
	public String getDeviceSN() {
	    return _deviceSN;
	}
	
	// Gets the dropdown (spinner) used by the client action manager
	public Spinner getDropDown() {
	    return _dropdown;
	}
	
	/**
	 * Where setTitleText shows the title: the action bar subtitle, the activity title, or the
	 * TextView placed above the web view.
	 */
	private enum TITLE_STYLE {
		STOCK_TITLE,
		ACTION_BAR,
		CUSTOM_TITLE
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Api11.init runs before super.onCreate because window features must be requested before
		// content is added.
		int currentApiLevel = android.os.Build.VERSION.SDK_INT;
		if (currentApiLevel >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			Api11.init(this);
			_titleStyle = TITLE_STYLE.ACTION_BAR; // defaults to STOCK_TITLE
		}
		if (currentApiLevel >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
		    Api16.init(this);
		}
		super.onCreate(savedInstanceState);

		// Set the 'loading...' message
		super.setStringProperty("loadingDialog", "Loading...");
		// Every use of appView below comes after this call to init.
		super.init();

		// App specific adjustments
		super.setBooleanProperty("loadInWebView", true);
		// The load timeout is 30000 ms during setup and is raised to 60000 ms just before the
		// start page loads.
		super.setIntegerProperty("loadUrlTimeoutValue", 30000);
		// Installs GuitarTappViewClient, which decides how mailto links and arrow and page keys
		// are handled.
		super.setWebViewClient(appView, new GuitarTappViewClient(this));

		// Customize the default PhoneGap settings
		final WebSettings ws = appView.getSettings();
		appView.setVerticalScrollBarEnabled(true);
		appView.setHorizontalScrollBarEnabled(true);
		appView.setVerticalScrollbarOverlay(true);
		appView.setHorizontalScrollbarOverlay(true);

		if (currentApiLevel >= android.os.Build.VERSION_CODES.ECLAIR) {
			InitApi5.init(appView);
		}

		// Set the default zoom density
		if (currentApiLevel >= android.os.Build.VERSION_CODES.ECLAIR_MR1
				&& currentApiLevel < android.os.Build.VERSION_CODES.HONEYCOMB) {
			// Only API 7 through 10 get the FAR default zoom.
			InitApi7.init(this, ws);
		}

		// Allow inline plugins
		if (currentApiLevel >= android.os.Build.VERSION_CODES.FROYO) {
			InitApi8.init(this, ws);
		}
		else {
			// Before API 8, plugins are switched on through the older boolean setting.
			ws.setPluginsEnabled(true);
		}
		
		// Get access to serial
		if (currentApiLevel >= android.os.Build.VERSION_CODES.GINGERBREAD) {
		    // Below API 9, _deviceSN stays null.
		    _deviceSN = InitApi9.init();
		}

		// Disable long click that shows selection CABs
		if (currentApiLevel >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			appView.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					// Return true to suppress callback (prevent CAB from showing)
					return true;
				}
			});
			appView.setLongClickable(false);
		}

		// Only CUSTOM_TITLE builds this title view. It starts hidden, and setTitleText shows it
		// once a non-empty title arrives.
		if (_titleStyle == TITLE_STYLE.CUSTOM_TITLE) {
			_title = new TextView(this);
			_title.setText("GuitarTapp");
			_title.setPadding(6, 4, 6, 4);
			_title.setTextSize(18);
			_title.setTextColor(Color.WHITE);
			_title.setShadowLayer(3, 0, 0.25f, Color.argb(187, 0, 0, 0));
			_title.setBackgroundResource(R.drawable.black_white_gradient);
            _title.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			_title.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);  
			_title.setVisibility(View.GONE);
			((LinearLayout)appView.getParent()).addView(_title,0);

			// Touching the custom title scrolls the page back to the top and consumes the touch.
			_title.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					appView.scrollTo(0, 0);
					return true;
				}
			});
		}

		// The drop down menu, created of zero size and hidden
		_dropdown = new Spinner(this);
		// Added at index 0 of the web view's parent. That parent must be a LinearLayout, or the
		// cast throws.
		_dropdown.setVisibility(View.INVISIBLE);
		_dropdown.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
		((LinearLayout)appView.getParent()).addView(_dropdown,0);
		

		// The GuitarTapp Api JavaScript integration
		_cam = new ClientActionManager(this, appView);
		// Page scripts reach _cam under the name ClientActionManager.
		appView.addJavascriptInterface(_cam, "ClientActionManager");

		// Resource update checks run only when getDS is exactly 'AM'. Otherwise _lc stays null,
		// and no retries can happen.
		if (_cam.getDS().contentEquals("AM")) {
			_lc = new ResourceManagement(this);
			_lc.checkResourceUpdates();
		}

		// Finally load the main app file
		super.setIntegerProperty("loadUrlTimeoutValue", 60000);
		super.loadUrl(_appUrl);
	}

	/**
	 * Returns the current status. If that status starts with '[' or equals 'retry', it also resets
	 * the status to 'nc' and starts another check, while _lc exists and fewer than 3 retries have
	 * run. For example, reading 'retry' returns 'retry', and the next read returns 'nc' until the
	 * check reports back.
	 */
	public String getResourcesLoadResult() {
		String result = _resourcesLoadResult;
		if ((_resourcesLoadResult.startsWith("[") || _resourcesLoadResult.equalsIgnoreCase("retry"))
				&& _lc != null && _rt < 3) {
			_resourcesLoadResult = "nc";
			_lc.checkResourceUpdates();
			_rt++;
		}
		return result;
	}

	/**
	 * A true success stores 'ok'; otherwise the status text is kept. A status equal to the
	 * LICENSED string releases _lc, which also ends further retries.
	 */
	public void setResourcesLoadResult(String status, Boolean success) {
		if (success) _resourcesLoadResult = "ok";
		else _resourcesLoadResult = status;
		if (status.equalsIgnoreCase(getString(R.string.LICENSED))) {
			_lc.onDestroy();
			_lc = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the resource manager only if a LICENSED result has not already done so.
		if (_lc != null) {
			_lc.onDestroy();
			_lc = null;
		}
	}

	/**
	 * CallbackServer whose sendJavascript does nothing but log the script at verbose level.
	 */
	public class FakeTempCallBackServer extends CallbackServer {

		@Override
		public void sendJavascript(String js) {
			Log.v("GuitarTapp", "FakeTempCallBackServer.sendJavascript saved the day: " + js);
		}
	}
	
	@Override
	public void onReceivedError(int errorCode, String description, String failingUrl) {
		if (failingUrl.equals(_appUrl)) {
			super.displayError("Unexpected error " + errorCode, "Unexpected error [" + description + "] Please report this error to help@mailhost.example and tell us how you got here!", "OK", true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
		// Returns true for arrow and page keys, which are the same keys GuitarTappViewClient
		// forwards to the page as DOM events. All other keys go to DroidGap.
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return true;
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return true;
		case KeyEvent.KEYCODE_PAGE_UP:
		case KeyEvent.KEYCODE_PAGE_DOWN:
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Stores the title, then updates the view on the UI thread. A null or empty title restores the
	 * default for the style: no subtitle, the app name, or a hidden custom title.
	 */
	public void setTitleText(String title) {
		_titleText = title;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Reads the field when the runnable runs, so if two calls queue close together,
				// both runnables show the later title.
				if (_titleText == null || _titleText.length() == 0) {
					if (_titleStyle == TITLE_STYLE.ACTION_BAR) {
						Api11.setSubtitle(null);
					}
					else if (_titleStyle == TITLE_STYLE.STOCK_TITLE) {
						GuitarTapp.this.setTitle(R.string.app_name);
					}
					else {
						_title.setVisibility(View.GONE);
					}
				}
				else {
					if (_titleStyle == TITLE_STYLE.ACTION_BAR) {
						Api11.setSubtitle(_titleText);
					}
					else if (_titleStyle == TITLE_STYLE.STOCK_TITLE) {
						GuitarTapp.this.setTitle(_titleText);
					}
					else {
						_title.setText(_titleText);
						_title.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}
	
	public String getTitleText() {
	    return _titleText;
	}

	/**
	 * Scrolls by a relative amount on the UI thread. For example, 200 moves the content 200 pixels
	 * further down, and negative values scroll up.
	 */
	public void scrollDocument(final int pixels, int ms) {
		_scrollPixels = pixels;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				appView.scrollBy(0, pixels);
			}
		});
	}

	public int getCurrentScroll() {
		return appView.getScrollY();
	}

	public void setScrollbarsEnabled(Boolean enabled) {
		// Posts only when the value changes. The runnable reads the field, so it applies the
		// latest value.
		if (enabled != _scrollingEnabled) {
			_scrollingEnabled = enabled;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.d("GuitarTapp", "Scrolling " + (_scrollingEnabled?"enabled":"disabled"));
					appView.setVerticalScrollBarEnabled(_scrollingEnabled);
					appView.setHorizontalScrollBarEnabled(_scrollingEnabled);
				}
			});
		}
	}

	public void setScrollJsEventHandler(String javascript) {
		_scrollJsEventHandler = javascript;
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.main_menu, menu);
	    return true;
	}
	
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
	    if (!appView.getSettings().getJavaScriptEnabled()) {
	        appView.getSettings().setJavaScriptEnabled(true);
	    }
	    // getActiveView must not return null, since equals is called on it. tabView shows only the
	    // tab group; other views show the main group, where the clear history and clear favorites
	    // items appear only in historyView and favoritesView.
	    String currentView = _cam.getActiveView();
	    if (currentView.equals("tabView")) {
	        menu.setGroupVisible(R.id.group_main, false);
	        menu.setGroupVisible(R.id.group_tab, true);
	    }
	    else {
	        menu.setGroupVisible(R.id.group_main, true);
	        menu.setGroupVisible(R.id.group_tab, false);
	        menu.findItem(R.id.clear_history).setVisible(currentView.equals("historyView"));
	        menu.findItem(R.id.clear_favorites).setVisible(currentView.equals("favoritesView"));
	    }
        return true;
    }
    
	/**
	 * Each item runs raiseEvent('845menu', name) in the page; for example, transpose sends
	 * 'transpose'. Both home ids share one event, as do both settings ids, and unknown ids go to
	 * the base class.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	    case android.R.id.home:
	    case R.id.home: 
	        appView.loadUrl("javascript:raiseEvent('845menu','home')");
	        break;
	    case R.id.favorites:
	        appView.loadUrl("javascript:raiseEvent('845menu','favorites')");
	        break;
	    case R.id.history:
	        appView.loadUrl("javascript:raiseEvent('845menu','history')");
	        break;
	    case R.id.about:
	        appView.loadUrl("javascript:raiseEvent('845menu','about')");
	        break;
	    case R.id.help:
	        appView.loadUrl("javascript:raiseEvent('845menu','help')");
	        break;
	    case R.id.clear_history:
	        appView.loadUrl("javascript:raiseEvent('845menu','history_clear')");
	        break;
	    case R.id.clear_favorites:
	        appView.loadUrl("javascript:raiseEvent('845menu','favorites_clear')");
	        break;
	    case R.id.settings:
	    case R.id.settings2:
	        appView.loadUrl("javascript:raiseEvent('845menu','settings')");
	        break;
	        
	    case R.id.add_to_favorites:
	        appView.loadUrl("javascript:raiseEvent('845menu','favorites_add')");
	        break;
	    case R.id.show_chords:
	        appView.loadUrl("javascript:raiseEvent('845menu','showOrHideChords')");
	        break;
	    case R.id.transpose:
	        appView.loadUrl("javascript:raiseEvent('845menu','transpose')");
	        break;
	    case R.id.convert_to_chord_pro:
	        appView.loadUrl("javascript:raiseEvent('845menu','convertChordPro')");
	        break;
	    case R.id.edit_tab:
	        appView.loadUrl("javascript:raiseEvent('845menu','editTab')");
	        break;
	    case R.id.rate_tab:
	        appView.loadUrl("javascript:raiseEvent('845menu','rateTab')");
	        break;
	    case R.id.find_mp3:
	        appView.loadUrl("javascript:raiseEvent('845menu','findMp3')");
	        break;
	    case R.id.metronome:
	        appView.loadUrl("javascript:raiseEvent('845menu','startMetronome')");
	        break;
	    case R.id.find_on_youtube: 
	        appView.loadUrl("javascript:raiseEvent('845menu','findOnYoutube')");
	        break;
	    case R.id.find_youtube_lesson: 
	        appView.loadUrl("javascript:raiseEvent('845menu','findYoutubeLesson')");
	        break;
	    case R.id.find_other_songs: 
	        appView.loadUrl("javascript:raiseEvent('845menu','findOtherSongs')");
	        break;
	    case R.id.find_other_versions: 
	        appView.loadUrl("javascript:raiseEvent('845menu','findOtherVersions')");
	        break;
	    case R.id.send_to_email: 
	        appView.loadUrl("javascript:raiseEvent('845menu','emailTab')");
	        break;
	        
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	    return true;
	}

}
