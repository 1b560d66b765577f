/*
 * Plugin that collects strings from JavaScript and shows them as a pick list. addItems appends to
 * a list kept across calls, setOnItemClicked stores a JavaScript function name, show opens the
 * dialog and calls that function with the picked index, and reset clears both. Only a JSON error
 * produces a result; every other path returns null.
 */
package com.pelrimex.guitartapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ListViewPlugin extends Plugin  {
	private ArrayList<String> mItems = new ArrayList<String>();
	private String mOnItemClickedCallback;
	
	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		Log.d("ListViewPlugin", "Plugin called with action " + action);
		PluginResult result = null;
		try {

			if (action.equals("addItems")) {
				// The first argument must be an array. Its items are appended, so repeated calls
				// keep earlier items and duplicates.
				JSONArray args = data.getJSONArray(0);
				for (int i = 0; i < args.length(); i++) {
					mItems.add(args.getString(i));
				}
			}
			else if (action.equals("show")) {
				// Shows the items as a list to pick from; a pick runs the callback with its index.
				final String[] items = mItems.toArray(new String[mItems.size()]);
				// The callback name is copied here, so a later reset or setOnItemClicked does not
				// change the target of a dialog that is already open.
				final String callback = mOnItemClickedCallback;
				ctx.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						new AlertDialog.Builder(ctx).setItems(items, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								ctx.appView.loadUrl("javascript:" + callback + "(" + which + ")");
							}
						}).show();
					}
				});
			}
			else if (action.equals("setOnItemClicked")) {
				mOnItemClickedCallback = data.getString(0);
			}
			else if (action.equals("reset")) {
				mItems.clear();
				mOnItemClickedCallback = null;
			}
		}
		catch (JSONException e) {
			Log.d("ListViewPlugin", "Got JSON exception: " + e.getMessage());
			result = new PluginResult(PluginResult.Status.JSON_EXCEPTION);
		}
		return result;
	}
}
