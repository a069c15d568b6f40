/*
 * Keeps one cache record per URL. A stored item is never edited: each change copies the current
 * record into a CacheItemBuilder, sets one or two fields, builds a new item and stores it through
 * put, which tells the listener only when the state differs. Looking up an unknown URL gives
 * CacheItem.empty(), so getters never see null. A map travels between services as a Parcelable and
 * is kept on disk through read and write, and each pair must use the same field order.
 */
package com.mivorio.dev557766.app517772;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The audio cache: url -> CacheItem. The files are kept in the app's external music folder; the
 * listener is told of every state change.
 */
public final class AudioCacheMap implements CacheStore, Parcelable {
    /**
     * Parcel uses this to rebuild a map from what writeToParcel wrote.
     */
    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new AudioCacheMapCreator();
    public static final AudioCacheMap EMPTY = new AudioCacheMap();
    private final HashMap<String, CacheItem> items;
    /**
     * Only one listener is held; addListener replaces any earlier one.
     */
    private StateListener listener;

    public AudioCacheMap() {
        this.items = new HashMap<String, CacheItem>();
    }

    /**
     * Reads what writeToParcel writes: a count, then for each entry the URL followed by the item's
     * own parcel form.
     */
    AudioCacheMap(final Parcel source, final byte unused) {
        this();
        for (int n = source.readInt(); n > 0; n--) {
            this.items.put(source.readString(), new CacheItem(source, (byte) 0));
        }
    }

    /**
     * Reads a map that write(DataOutputStream) wrote.
     */
    static AudioCacheMap read(final DataInputStream in) throws IOException {
        final AudioCacheMap map = new AudioCacheMap();
        // The layout is an int count, then per entry the url, progress, state name, downloaded
        // flag and title, which is the order write uses; a count of zero or below gives an empty
        // map.
        for (int n = in.readInt(); n > 0; n--) {
            final String url = in.readUTF();
            final CacheItemBuilder builder = new CacheItemBuilder();
            builder.progress = in.readInt();
            // valueOf throws IllegalArgumentException for a name AudioCacheState does not hold,
            // and AudioCacheLoader catches it.
            builder.state = AudioCacheState.valueOf(in.readUTF());
            builder.downloaded = in.readBoolean();
            builder.title = in.readUTF();
            map.items.put(url, builder.build());
        }
        return map;
    }

    final void write(final DataOutputStream out) throws IOException {
        // writeUTF throws NullPointerException on null, so each stored title must be non-null for
        // the map to be saved.
        out.writeInt(this.items.size());
        for (final Map.Entry<String, CacheItem> entry : this.items.entrySet()) {
            final CacheItem item = entry.getValue();
            out.writeUTF(entry.getKey());
            out.writeInt(item.progress);
            out.writeUTF(item.state.name());
            out.writeBoolean(item.downloaded);
            out.writeUTF(item.title);
        }
    }

    private CacheItemBuilder edit(final String url) {
        // Starting from the existing record, or from the empty item, keeps every field the caller
        // does not set.
        return new CacheItemBuilder(this.getItem(url));
    }

    private void put(final String url, final CacheItemBuilder builder) {
        // The old state must be read before the replacement. For example, setProgress keeps the
        // state the same, so the listener is not called, while putState(url, QUEUED) on an unknown
        // URL does call it unless the empty item's state is QUEUED.
        final AudioCacheState oldState = this.getState(url);
        this.items.put(url, builder.build());
        if (builder.state != oldState && this.listener != null) {
            this.listener.onStateChanged(url, builder.state);
        }
    }

    @Override
    public final AudioCacheState getState(final String url) {
        return this.getItem(url).state;
    }

    @Override
    public final void putState(final String url, final AudioCacheState state) {
        final CacheItemBuilder builder = this.edit(url);
        builder.state = state;
        this.put(url, builder);
    }

    @Override
    public final String getDirectory() {
        return new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.mivorio.dev557766.app517772/files/" + Environment.DIRECTORY_MUSIC).getPath();
    }

    @Override
    public final boolean isCached(final String url) {
        // True only for URLs that have been stored through put. getItem alone never adds an entry.
        return this.items.containsKey(url);
    }

    @Override
    public final boolean isDownloaded(final String url) {
        return this.getItem(url).downloaded;
    }

    @Override
    public final void putDownloaded(final String url, final boolean downloaded) {
        final CacheItemBuilder builder = this.edit(url);
        builder.downloaded = downloaded;
        this.put(url, builder);
    }

    @Override
    public final void putTitle(final String url, final String title) {
        final CacheItemBuilder builder = this.edit(url);
        builder.title = title;
        this.put(url, builder);
    }

    @Override
    public final String getPathFor(final String url) {
        return new File(this.getDirectory(), this.getNameFor(url)).getPath();
    }

    // The hash of the whole url keeps apart files of the same name from different places.
    @Override
    public final String getNameFor(final String url) {
        // A url ending in song.mp3 gives the hex form of its hashCode, an underscore, then
        // song.mp3.
        return Integer.toHexString(url.hashCode()) + "_" + URLUtil.guessFileName(url, null, null);
    }

    // An item without a title of its own is named after its file.
    @Override
    public final String getTitle(final String url) {
        final String name = this.getItem(url).title;
        // An empty title falls back to the file name guessed from the url.
        return name.length() > 0 ? name : URLUtil.guessFileName(url, null, null);
    }

    @Override
    public final void setProgress(final String url, final int progress) {
        final CacheItemBuilder builder = this.edit(url);
        builder.progress = progress;
        this.put(url, builder);
    }

    @Override
    public final void putItem(final String url, final int progress, final AudioCacheState state) {
        final CacheItemBuilder builder = this.edit(url);
        builder.progress = progress;
        builder.state = state;
        this.put(url, builder);
    }

    @Override
    public final CacheItem getItem(final String url) {
        final CacheItem item = this.items.get(url);
        // The empty item is returned without being stored, so a plain lookup leaves isCached
        // false.
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public final void addListener(final StateListener listener) {
        this.listener = listener;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(final Parcel dest, final int flags) {
        // The order here must match the Parcel constructor.
        dest.writeInt(this.items.size());
        for (final Map.Entry<String, CacheItem> entry : this.items.entrySet()) {
            dest.writeString(entry.getKey());
            entry.getValue().writeToParcel(dest, flags);
        }
    }
}
