/*
 * Robolectric tests of the ListView and MediaLibrary plug-ins, called through DroidGap's
 * PluginManager by service and action name with JSON argument text, as page script would call
 * them. exec returns null or the result's JSON text, and status builds the same text to compare
 * against. A MediaStore content provider under the "media" authority serves three tracks from an
 * in-memory SQLite table, and a registered stream serves album art for album 7.
 */
package com.pelrimex.guitartapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;

import com.phonegap.DroidGap;
import com.phonegap.api.PluginResult;

import java.io.ByteArrayInputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
	/**
	 * Bytes served as album art; the test only checks that they come back unchanged as Base64.
	 */
	static final byte[] ART = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2, (byte) 0xff};

	private GuitarTapp app;
	private DroidGap.PluginManager plugins; // the bridge, as the page reaches it

	@Before
	public void start() {
		app = Robolectric.buildActivity(GuitarTapp.class).setup().get();
		plugins = (DroidGap.PluginManager) shadowOf(app.appView).getJavascriptInterface("PluginManager");
		Robolectric.setupContentProvider(MediaStore.class, "media");
		// Reading album art for id 7 by URI returns a stream over ART.
		shadowOf(app.getContentResolver()).registerInputStream(
				Uri.parse("content://media/external/audio/albumart/7"), new ByteArrayInputStream(ART));
	}

	/**
	 * Rebuilds the text of PluginResult.getJSONString, with the enum ordinal as status; message
	 * must already be JSON text, such as "null" or a quoted string.
	 */
	private static String status(PluginResult.Status status, String message) {
		return "{\"status\":" + status.ordinal() + ",\"message\":" + message + "}";
	}

	@Test
	public void listViewShowsItsItemsAndCallsBackWithThePick() {
		// addItems takes the whole item list as its first argument and gives no result, so exec
		// returns null.
		assertNull(plugins.exec("ListView", "addItems", "ListView1", "[[\"Intro\",\"Verse\",\"Chorus\"]]"));
		plugins.exec("ListView", "setOnItemClicked", "ListView2", "[\"onPart\"]");
		// show opens an alert dialog of the items once the main looper runs; clicking item 2 calls
		// the registered callback with that index.
		plugins.exec("ListView", "show", "ListView3", "[]");
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog list = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(3, list.getItems().length);
		list.clickOnItem(2);
		assertEquals("javascript:onPart(2)", shadowOf(app.appView).getLastLoadedUrl());

		// After reset the next dialog lists no items.
		plugins.exec("ListView", "reset", "ListView4", "[]");
		plugins.exec("ListView", "show", "ListView5", "[]");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);

		// A bare string where a nested array is expected makes the plug-in throw JSONException,
		// which exec turns into JSON_EXCEPTION with a null message.
		assertEquals(status(PluginResult.Status.JSON_EXCEPTION, "null"),
				plugins.exec("ListView", "addItems", "ListView6", "[\"Intro\"]"));
	}

	@Test
	public void mediaLibraryFindsTracksAndAlbumArt() throws Exception {
		// Both Oasis tracks match "oasis" but only one title matches "wall", and the test expects
		// one hit; duration comes back as stored.
		JSONArray found = new JSONObject(plugins.exec("MediaLibrary", "findMp3", "Media1", "[\"oasis\",\"wall\"]")).getJSONArray("message");
		assertEquals(1, found.length());
		assertEquals("Wonderwall", found.getJSONObject(0).getString("title"));
		assertEquals(258000, found.getJSONObject(0).getLong("duration"));

		JSONArray all = new JSONObject(plugins.exec("MediaLibrary", "getAll", "Media2", "[]")).getJSONArray("message");
		// getAll returns all three tracks, and the first is Champagne Supernova, not the first row
		// inserted.
		assertEquals(3, all.length());
		assertEquals("Champagne Supernova", all.getJSONObject(0).getString("title"));
		assertEquals("7", all.getJSONObject(0).getString("albumId"));

		// Album art comes back with OK and the bytes as Base64 without line breaks; an id that is
		// not a number gives ERROR with a null message.
		assertEquals(status(PluginResult.Status.OK, "\"" + Base64.encodeToString(ART, Base64.NO_WRAP) + "\""),
				plugins.exec("MediaLibrary", "getAlbumArt", "Media3", "[\"7\"]"));
		assertEquals(status(PluginResult.Status.ERROR, "null"),
				plugins.exec("MediaLibrary", "getAlbumArt", "Media4", "[\"seven\"]"));
	}

	/** Stands in for the device's media store: its tracks, in a SQLite table. */
	public static class MediaStore extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// create(null) opens an in-memory database, so each provider starts with only the
			// three tracks below.
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, artist TEXT, title TEXT, duration INTEGER, _data TEXT, album TEXT, album_id INTEGER)");
			track("Oasis", "Wonderwall", 258000, "Morning Glory", 7);
			track("Oasis", "Champagne Supernova", 451000, "Morning Glory", 7);
			track("Blur", "Song 2", 122000, "Blur", 9);
			return true;
		}

		private void track(String artist, String title, long duration, String album, long albumId) {
			// _id is left out so SQLite assigns it; _data holds a path built from the title.
			db.execSQL("INSERT INTO audio (artist, title, duration, _data, album, album_id) VALUES (?, ?, ?, ?, ?, ?)",
					new Object[] {artist, title, duration, "/sdcard/Music/" + title + ".mp3", album, albumId});
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// The URI is ignored: every query reads the audio table, passing projection,
			// selection, arguments and sort order straight through.
			return db.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
		}

		@Override
		public String getType(Uri uri) {
			// Only query is used here; the remaining members return null or 0.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}
