package com.mivorio.dev557766.app517772;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. Items are immutable: AudioItemBuilder copies one to make a changed
 * item.
 */
public final class AudioItem implements Parcelable {
    public static final Parcelable.Creator<AudioItem> CREATOR = new AudioItemCreator();

    final String title;
    final String artist;
    final String album;
    final AudioSourceType sourceType;
    final String mimeType;
    final String description;
    final String thumbnailUrl;
    final int duration;
    /**
     * The entry as listed: a URL, or a file name in the asset folder. It names the track, so
     * lookups and the cache use it.
     */
    final String uri;
    final String year;
    /**
     * Where the audio is read from: the asset's path under the assets, or the URL that is played.
     */
    final String path;
    /**
     * The URL that is played; for a live stream listed by a playlist file, the stream it names.
     */
    final String streamUrl;

    AudioItem(AudioItemBuilder builder, byte unused) {
        this.title = builder.title;
        this.artist = builder.artist;
        this.album = builder.album;
        this.sourceType = builder.sourceType;
        this.mimeType = builder.mimeType;
        this.description = builder.description;
        this.thumbnailUrl = builder.thumbnailUrl;
        this.duration = builder.duration;
        this.uri = builder.uri;
        this.year = builder.year;
        this.path = builder.path;
        this.streamUrl = builder.streamUrl;
    }

    AudioItem(Parcel in, byte unused) {
        this.title = in.readString();
        this.artist = in.readString();
        this.album = in.readString();
        this.sourceType = AudioSourceType.valueOf(in.readString());
        this.mimeType = in.readString();
        this.description = in.readString();
        this.thumbnailUrl = in.readString();
        this.duration = in.readInt();
        this.uri = in.readString();
        this.year = in.readString();
        this.path = in.readString();
        this.streamUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(title);
        out.writeString(artist);
        out.writeString(album);
        out.writeString(sourceType.name());
        out.writeString(mimeType);
        out.writeString(description);
        out.writeString(thumbnailUrl);
        out.writeInt(duration);
        out.writeString(uri);
        out.writeString(year);
        out.writeString(path);
        out.writeString(streamUrl);
    }

    /**
     * The same track: both null, or the same kind of source, URI and title. Metadata that changes
     * while a track plays (artist, album, year) does not count.
     */
    static boolean isSame(AudioItem a, AudioItem b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        return a.sourceType == b.sourceType && a.uri.equals(b.uri) && a.title.equals(b.title);
    }

    String getTitle() {
        return title;
    }

    String getArtist() {
        return artist;
    }

    String getAlbum() {
        return album;
    }

    String getYear() {
        return year;
    }

    String getUri() {
        return uri;
    }

    String getPath() {
        return path;
    }

    String getStreamUrl() {
        return streamUrl;
    }

    String getDescription() {
        return description;
    }

    AudioSourceType getTrackType() {
        return sourceType;
    }

    /**
     * Only a file at a URL can be downloaded; a live stream has no end and an asset is already on
     * the device.
     */
    boolean isDownloadable() {
        return sourceType == AudioSourceType.URI;
    }

    boolean isAsset() {
        return sourceType == AudioSourceType.ASSET;
    }

    /**
     * A URL means something to whoever it is shared with; an asset's file name does not.
     */
    boolean shouldShareUri() {
        return sourceType != AudioSourceType.ASSET;
    }
}
