// Stand-in for PhoneGap 1.x's DroidGap, which no registry serves: only the members this project calls.
package com.phonegap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Activity hosting the page in a WebView, with a loading message, a load timeout and the page's
 * bridge to the plug-ins.
 */
public class DroidGap extends Activity {
	public WebView appView;

	// Settings: loadingDialog, loadUrlTimeoutValue and loadInWebView
	private final Bundle properties = new Bundle();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private ProgressDialog loadingDialog;
	private String loadingUrl; // The page being loaded, until it has loaded or timed out

	/**
	 * Makes the WebView, inside a vertical LinearLayout that becomes the content view.
	 */
	public void init() {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		appView = new WebView(this);
		appView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		appView.getSettings().setJavaScriptEnabled(true);
		setWebViewClient(appView, new CordovaWebViewClient(this));
		appView.addJavascriptInterface(new PluginManager(), "PluginManager");
		root.addView(appView);
		setContentView(root);
	}

	public void setStringProperty(String name, String value) {
		properties.putString(name, value);
	}

	public void setBooleanProperty(String name, boolean value) {
		properties.putBoolean(name, value);
	}

	public void setIntegerProperty(String name, int value) {
		properties.putInt(name, value);
	}

	public void setWebViewClient(WebView view, WebViewClient client) {
		view.setWebViewClient(client);
	}

	public void loadUrl(final String url) {
		String message = properties.getString("loadingDialog");
		if (message != null) {
			loadingDialog = ProgressDialog.show(this, null, message, true);
		}
		loadingUrl = url;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (url.equals(loadingUrl)) {
					loadEnded();
					onReceivedError(WebViewClient.ERROR_TIMEOUT, "The page took too long to load.", url);
				}
			}
		}, properties.getInt("loadUrlTimeoutValue", 20000));
		appView.loadUrl(url);
	}

	boolean loadsInWebView() {
		return properties.getBoolean("loadInWebView");
	}

	void loadEnded() {
		loadingUrl = null;
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	public void displayError(String title, String message, String button, final boolean exit) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message).setCancelable(false)
				.setPositiveButton(button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (exit) {
							finish();
						}
					}
				}).show();
	}

	/**
	 * Called when a page fails to load; the app overrides it to report the failure.
	 */
	public void onReceivedError(int errorCode, String description, String failingUrl) {
	}

	/**
	 * The page's bridge to the plug-ins that res/xml/plugins.xml names, each made once.
	 */
	public class PluginManager {
		private final HashMap<String, Plugin> plugins = new HashMap<String, Plugin>();

		/**
		 * Every call runs at once here and returns its result; PhoneGap's exec also takes an async
		 * flag and can answer later through the CallbackServer.
		 */
		public String exec(String service, String action, String callbackId, String args) {
			PluginResult result;
			try {
				Plugin plugin = plugins.get(service);
				if (plugin == null) {
					plugin = (Plugin) Class.forName(pluginClass(service)).getDeclaredConstructor().newInstance();
					plugin.ctx = DroidGap.this;
					plugins.put(service, plugin);
				}
				result = plugin.execute(action, new JSONArray(args), callbackId);
			} catch (JSONException e) {
				result = new PluginResult(PluginResult.Status.JSON_EXCEPTION);
			} catch (Exception e) {
				result = new PluginResult(PluginResult.Status.ERROR);
			}
			return result == null ? null : result.getJSONString();
		}
	}

	private String pluginClass(String service) throws Exception {
		int id = getResources().getIdentifier("plugins", "xml", getPackageName());
		try (XmlResourceParser xml = getResources().getXml(id)) {
			for (int event = xml.getEventType(); event != XmlResourceParser.END_DOCUMENT; event = xml.next()) {
				if (event == XmlResourceParser.START_TAG && service.equals(xml.getAttributeValue(null, "name"))) {
					return xml.getAttributeValue(null, "value");
				}
			}
		}
		throw new ClassNotFoundException(service);
	}
}
