package com.mivorio.dev557766.app517772;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Makes playlists, in two forms. The builder form, new PlaylistExpander(context), takes a screen's
 * settings (asset folder, expansion mode, shuffle and repeat modes, owner class) and builds a
 * playlist named after its asset folder; with setActivity it also reads the tracks from that
 * screen's station list. The expander form, new PlaylistExpander(id, name), copies a playlist and
 * adds tracks from a station list. Under ExpansionMode.AUTOMATIC a live stream entry that links to a
 * playlist file (.pls or .m3u) is fetched, and the stream it names is what the track plays; that
 * is network work, so the playlist manager runs it on its worker thread, where cancel() stops it.
 */
final class PlaylistExpander {
    private static final int TIMEOUT_MILLIS = 15000;
    private static final Pattern PLS_FILE_LINE = Pattern.compile("(?i)file\\d+=(.+)");
    private static final Pattern PLS_KEY_LINE = Pattern.compile("\\w+=.*");

    private final Context context;
    private Activity activity;
    private String id;
    private String name;
    private final ArrayList<AudioItem> tracks = new ArrayList<AudioItem>();
    private Bundle options = new Bundle();
    private int flags;
    private Bundle extras = new Bundle();
    private volatile TaskState state = TaskState.PENDING;
    private volatile HttpURLConnection connection;

    PlaylistExpander(Context context) {
        this.context = context;
    }

    PlaylistExpander(String id, String name) {
        this.context = null;
        this.id = id;
        this.name = name;
    }

    PlaylistExpander setAssetFolder(String assetFolder) {
        options.putString(Playlist.OPTION_ASSET_FOLDER, assetFolder);
        return this;
    }

    /**
     * The screen whose station list (string-arrays named after its class) build() reads.
     */
    PlaylistExpander setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    PlaylistExpander setExpansionMode(ExpansionMode mode) {
        options.putString(Playlist.OPTION_EXPANSION_MODE, mode.name());
        return this;
    }

    PlaylistExpander setShuffleMode(ShuffleMode mode) {
        options.putString(Playlist.OPTION_SHUFFLE_MODE, mode.name());
        return this;
    }

    PlaylistExpander setRepeatMode(RepeatMode mode) {
        options.putString(Playlist.OPTION_REPEAT_MODE, mode.name());
        return this;
    }

    PlaylistExpander setOwnerClassName(String className) {
        options.putString(Playlist.OPTION_OWNER_CLASS_NAME, className);
        return this;
    }

    PlaylistExpander withTracks(List<AudioItem> tracks) {
        this.tracks.clear();
        this.tracks.addAll(tracks);
        return this;
    }

    PlaylistExpander withOptions(Bundle options) {
        this.options = new Bundle(options);
        return this;
    }

    PlaylistExpander withFlags(int flags) {
        this.flags = flags;
        return this;
    }

    PlaylistExpander withExtras(Bundle extras) {
        this.extras = new Bundle(extras);
        return this;
    }

    /**
     * Adds one track per entry of the station list: its file (a URL, or a file name in the asset
     * folder), title, description and type (an AudioSourceType name). Stops at the entry it is on
     * when cancelled.
     */
    PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        if (!isCancelled()) {
            state = TaskState.RUNNING;
        }
        final String assetFolder = options.getString(Playlist.OPTION_ASSET_FOLDER, "");
        final boolean expand = ExpansionMode.AUTOMATIC.name().equals(options.getString(Playlist.OPTION_EXPANSION_MODE));
        for (int i = 0; i < files.length && !isCancelled(); i++) {
            AudioItemBuilder builder = new AudioItemBuilder();
            builder.uri = files[i];
            builder.title = titles[i];
            builder.description = descriptions[i];
            builder.sourceType = AudioSourceType.valueOf(types[i].toUpperCase(Locale.US));
            if (builder.sourceType == AudioSourceType.ASSET) {
                builder.path = assetFolder.length() > 0 ? assetFolder + "/" + files[i] : files[i];
            } else {
                builder.streamUrl = files[i];
                if (expand && builder.sourceType.isLiveStream() && isPlaylistLink(files[i])) {
                    builder.streamUrl = fetchStreamUrl(files[i]);
                }
                builder.path = builder.streamUrl;
            }
            tracks.add(builder.build());
        }
        return this;
    }

    /**
     * The playlist, or null when cancelled or when the builder form has neither an asset folder nor
     * an owner class to name it by.
     */
    Playlist build() {
        if (context != null) {
            final String assetFolder = options.getString(Playlist.OPTION_ASSET_FOLDER, "");
            final String ownerClassName = options.getString(Playlist.OPTION_OWNER_CLASS_NAME, "");
            id = assetFolder.length() > 0 ? Uri.parse(assetFolder).getLastPathSegment() : ownerClassName;
            name = ownerClassName.length() > 0 ? ownerClassName.substring(ownerClassName.lastIndexOf('.') + 1) : id;
            if (activity != null) {
                String[] files = Playlist.getStationArray(activity, "track_files");
                if (files != null) {
                    addTracks(files, Playlist.getStationArray(activity, "track_titles"),
                            Playlist.getStationArray(activity, "track_descriptions"),
                            Playlist.getStationArray(activity, "track_types"));
                }
            }
        }
        if (isCancelled() || id == null || id.length() == 0) {
            return null;
        }
        state = TaskState.DONE;
        return new Playlist(id, name, tracks, options, flags, extras);
    }

    boolean isPending() {
        return state == TaskState.PENDING;
    }

    boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    /**
     * Called from another thread: ends a fetch in progress and the expansion with it.
     */
    void cancel() {
        state = TaskState.CANCELLED;
        HttpURLConnection current = connection;
        if (current != null) {
            current.disconnect();
        }
    }

    /**
     * True when the URL's path ends in .pls or .m3u.
     */
    static boolean isPlaylistLink(String url) {
        String path = Uri.parse(url).getPath();
        if (path == null) {
            return false;
        }
        path = path.toLowerCase(Locale.US);
        return path.endsWith(".pls") || path.endsWith(".m3u");
    }

    /**
     * The first stream a playlist file names: a FileN= line of a .pls, or a URL line of an .m3u.
     * When the file cannot be fetched or names none, the link itself is kept, and the next
     * expansion tries again.
     */
    private String fetchStreamUrl(String link) {
        try {
            HttpURLConnection current = HttpDownloader.openConnection(link, null, null, TIMEOUT_MILLIS, TIMEOUT_MILLIS);
            if (current == null) {
                return link;
            }
            connection = current;
            try {
                if (isCancelled()) {
                    return link;
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(current.getInputStream(), "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    Matcher file = PLS_FILE_LINE.matcher(line);
                    if (file.matches()) {
                        return file.group(1).trim();
                    }
                    if (!line.startsWith("#") && line.contains("://") && !PLS_KEY_LINE.matcher(line).matches()) {
                        return line;
                    }
                }
            } finally {
                connection = null;
                current.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return link;
    }
}
