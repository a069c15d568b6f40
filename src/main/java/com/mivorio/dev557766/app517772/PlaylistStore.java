/*
 * Converts a playlist to and from a JSON object kept in a private app file. The Playlist
 * constructor copies a playlist's fields, write stamps the time and encodes them, and load reads a
 * file back into these same fields for the manager to build a Playlist from. On load, state moves
 * from PENDING through RUNNING to DONE or ERROR. A CANCELLED state set from another thread is
 * checked between buffer reads and between tracks.
 */
package com.mivorio.dev557766.app517772;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * A playlist in its saved form, a JSON object with the time it was saved. The playlist manager
 * writes one from a Playlist and loads one to build a Playlist from; another thread may set state to
 * CANCELLED while it loads, which ends the load early.
 */
final class PlaylistStore {
    /**
     * volatile so a cancel set on another thread is seen by the loading thread's checks.
     */
    volatile TaskState state = TaskState.PENDING;
    /**
     * When the playlist was saved, in milliseconds since the epoch.
     */
    long timestamp;
    String id;
    String name;
    ArrayList<AudioItem> tracks = new ArrayList<AudioItem>();
    Bundle options = new Bundle();
    int flags;
    Bundle extras = new Bundle();
    /**
     * -1 stands for no current track and is saved and loaded as is.
     */
    int currentIndex = -1;

    PlaylistStore() {
    }

    PlaylistStore(Playlist playlist) {
        this.id = playlist.getId();
        this.name = playlist.getName();
        // The tracks go into this store's own list, so later changes to the playlist's list do not
        // reach it.
        this.tracks.addAll(playlist.getTracks());
        // The bundles are copied so the options and extras saved are those at this moment.
        this.options = new Bundle(playlist.getOptions());
        this.flags = playlist.getFlags();
        this.extras = new Bundle(playlist.getExtras());
        this.currentIndex = playlist.getCurrentIndex();
    }

    boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    /**
     * Reads the named private file. A missing file throws FileNotFoundException; a file that is
     * not a saved playlist ends in ERROR and throws IOException.
     */
    void load(Context context, String filename) throws FileNotFoundException, IOException {
        // A load cancelled before it starts leaves state CANCELLED and every field untouched.
        if (isCancelled()) {
            return;
        }
        state = TaskState.RUNNING;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = context.openFileInput(filename);
        try {
            byte[] buffer = new byte[8192];
            int count;
            // A cancel stops reading after the current buffer; the check below then drops the
            // partial bytes.
            while ((count = in.read(buffer)) != -1 && !isCancelled()) {
                bytes.write(buffer, 0, count);
            }
        } finally {
            in.close();
        }
        // Returns before parsing, so no field changes and state stays CANCELLED.
        if (isCancelled()) {
            return;
        }
        try {
            // Every key read below is required: a missing one throws JSONException, and an unknown
            // type name makes valueOf throw IllegalArgumentException. Both are rethrown as
            // IOException.
            JSONObject json = new JSONObject(bytes.toString("UTF-8"));
            timestamp = json.getLong("timestamp");
            id = json.getString("id");
            name = json.getString("name");
            flags = json.getInt("flags");
            currentIndex = json.getInt("currentIndex");
            options = toBundle(json.getJSONObject("options"));
            extras = toBundle(json.getJSONObject("extras"));
            JSONArray items = json.getJSONArray("tracks");
            // Tracks are appended to whatever the list already holds. A cancel partway through
            // keeps the tracks read so far and skips DONE.
            for (int i = 0; i < items.length() && !isCancelled(); i++) {
                JSONObject item = items.getJSONObject(i);
                AudioItemBuilder builder = new AudioItemBuilder();
                builder.title = item.getString("title");
                builder.artist = item.getString("artist");
                builder.album = item.getString("album");
                builder.sourceType = AudioSourceType.valueOf(item.getString("type"));
                builder.mimeType = item.getString("mimeType");
                builder.description = item.getString("description");
                builder.thumbnailUrl = item.getString("thumbnailUrl");
                builder.duration = item.getInt("duration");
                builder.uri = item.getString("uri");
                builder.year = item.getString("year");
                builder.path = item.getString("path");
                builder.streamUrl = item.getString("streamUrl");
                tracks.add(builder.build());
            }
        } catch (JSONException | IllegalArgumentException e) {
            state = TaskState.ERROR;
            throw new IOException("Not a saved playlist: " + filename, e);
        }
        // A cancel during parsing leaves state CANCELLED, which lets the caller tell a partial
        // load from a full one.
        if (!isCancelled()) {
            state = TaskState.DONE;
        }
    }

    /**
     * Writes the playlist, stamped with the current time.
     */
    void write(DataOutputStream out) throws IOException {
        // The stamp is set before encoding, so this store's timestamp matches the one in the file.
        timestamp = System.currentTimeMillis();
        try {
            JSONObject json = new JSONObject();
            json.put("timestamp", timestamp);
            json.put("id", id);
            json.put("name", name);
            json.put("flags", flags);
            json.put("currentIndex", currentIndex);
            json.put("options", toJson(options));
            json.put("extras", toJson(extras));
            JSONArray items = new JSONArray();
            for (AudioItem track : tracks) {
                JSONObject item = new JSONObject();
                item.put("title", track.title);
                item.put("artist", track.artist);
                item.put("album", track.album);
                item.put("type", track.sourceType.name());
                item.put("mimeType", track.mimeType);
                item.put("description", track.description);
                item.put("thumbnailUrl", track.thumbnailUrl);
                item.put("duration", track.duration);
                item.put("uri", track.uri);
                item.put("year", track.year);
                item.put("path", track.path);
                item.put("streamUrl", track.streamUrl);
                items.put(item);
            }
            json.put("tracks", items);
            // Encoded as UTF-8 to match the decoding in load.
            out.write(json.toString().getBytes("UTF-8"));
        } catch (JSONException e) {
            // JSON errors reach the caller as IOException, as they do in load.
            throw new IOException(e);
        }
    }

    /**
     * Options and extras hold text values; any other value is saved as its text.
     */
    private static JSONObject toJson(Bundle bundle) throws JSONException {
        JSONObject json = new JSONObject();
        for (String key : bundle.keySet()) {
            // For example, an int 3 is saved as "3" and loads back as the string "3", and a null
            // value is saved as "null".
            json.put(key, String.valueOf(bundle.get(key)));
        }
        return json;
    }

    private static Bundle toBundle(JSONObject json) throws JSONException {
        Bundle bundle = new Bundle();
        JSONArray names = json.names();
        // names() returns null for an empty object, hence the guard; every value comes back as a
        // string through getString.
        for (int i = 0; names != null && i < names.length(); i++) {
            bundle.putString(names.getString(i), json.getString(names.getString(i)));
        }
        return bundle;
    }
}
