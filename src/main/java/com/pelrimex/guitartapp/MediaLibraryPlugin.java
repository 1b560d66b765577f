/*
 * Plugin that reads the device's external audio library for JavaScript. findMp3 returns tracks
 * whose artist and title contain the given strings. getAll returns every track, with album fields
 * added. getAlbumArt returns an album's artwork as Base64 text. Each success wraps its JSON array
 * or string in an OK result, any exception becomes an ERROR result, and an unknown action returns
 * null.
 */
package com.pelrimex.guitartapp;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;
import android.util.Base64;
import android.util.Log;

import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class MediaLibraryPlugin extends Plugin {

    @Override
    public PluginResult execute(String action, JSONArray data, String callbackId) {
        Log.d("MediaLibraryPlugin", "Plugin called with action " + action);
        PluginResult result = null;
        try {
            if (action.equals("findMp3")) {
                // Both arguments are required; a missing one throws and yields ERROR.
                String artist = data.getString(0);
                String title = data.getString(1);
                JSONArray matches = new JSONArray();
                
                String sortOrder = MediaStore.Audio.Media.TITLE;
                String selection = MediaStore.Audio.Media.ARTIST + " LIKE ? AND " + MediaStore.Audio.Media.TITLE + " LIKE ?";

                String[] projection = new String[] {Media._ID, Media.ARTIST, Media.TITLE, Media.DURATION, Media.DATA};

                // Wrapping each term in % turns LIKE into a substring match, bound in order to
                // artist and then title. For example, artist 'ann' matches 'Joanna'.
                Cursor myCursor = ctx.managedQuery(Media.EXTERNAL_CONTENT_URI, projection, selection, new String[] {"%" + artist + "%", "%" + title + "%"}, sortOrder);
                // The loop reads getCount rows from the first one, taking columns by their place
                // in the projection, so 1 is ARTIST and 4 is DATA. An empty result gives an empty
                // array.
                myCursor.moveToFirst();
                for (int i = 0; i < myCursor.getCount(); i++) {
                    JSONObject match = new JSONObject();
                    match.put("artist", myCursor.getString(1));
                    match.put("title", myCursor.getString(2));
                    match.put("duration", myCursor.getLong(3));
                    match.put("uri", myCursor.getString(4));
                    matches.put(match);
                    myCursor.moveToNext();
                }
                result = new PluginResult(PluginResult.Status.OK, matches);
            }
            else if (action.equals("getAll")) {
                JSONArray matches = new JSONArray();
                
                String sortOrder = MediaStore.Audio.Media.TITLE;
                
                String[] projection = new String[] {Media._ID, Media.ARTIST, Media.TITLE, Media.DURATION, Media.DATA, Media.ALBUM, Media.ALBUM_ID};
                
                // With no selection, every track in the external store is returned, ordered by
                // title.
                Cursor myCursor = ctx.managedQuery(Media.EXTERNAL_CONTENT_URI, projection, null, null, sortOrder);
                myCursor.moveToFirst();
                for (int i = 0; i < myCursor.getCount(); i++) {
                    JSONObject match = new JSONObject();
                    match.put("artist", myCursor.getString(1));
                    match.put("title", myCursor.getString(2));
                    match.put("duration", myCursor.getLong(3));
                    match.put("uri", myCursor.getString(4));
                    match.put("album", myCursor.getString(5));
                    // albumId is returned as a string, the same form getAlbumArt later parses with
                    // Long.parseLong.
                    match.put("albumId", myCursor.getString(6));
                    matches.put(match);
                    myCursor.moveToNext();
                }
                result = new PluginResult(PluginResult.Status.OK, matches);
            }
            else if (action.equals("getAlbumArt")) {
            	String albumId = data.getString(0);
            	Uri artworkUri = Uri.parse("content://media/external/audio/albumart");
            	// The album id becomes the last path segment; for example, id 12 appends the
            	// segment 12. A non-numeric id throws and yields ERROR.
            	Uri uri = ContentUris.withAppendedId(artworkUri, Long.parseLong(albumId));
            	ContentResolver res = ctx.getContentResolver();
            	InputStream in = res.openInputStream(uri);

            	ByteArrayOutputStream out = new ByteArrayOutputStream();
            	while (true) {
            	    // read byte by byte until end of stream
            	    int b = in.read();
            	    if (b==-1) break;
            	    out.write(b);
            	}
            	// The whole image is held in memory before it is encoded.
            	byte[] dataToEncode = out.toByteArray();
            	in.close();
            	out.close();

            	// NO_WRAP: the Base64 result has no line breaks.
            	String encoded = Base64.encodeToString(dataToEncode, Base64.NO_WRAP);
            	result = new PluginResult(PluginResult.Status.OK, encoded);
            }
        }
        catch (Exception e) {
            Log.d("MediaLibraryPlugin", "Got JSON exception: " + e.getMessage());
            // Any failure, such as a bad id or missing artwork, is reported as a plain ERROR
            // result.
            result = new PluginResult(PluginResult.Status.ERROR);
        }
        return result;
    }
}
