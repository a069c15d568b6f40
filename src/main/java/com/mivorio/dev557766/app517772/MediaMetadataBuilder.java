/*
 * Collects an audio file's tags one setter at a time and hands them to MediaMetadata, whose
 * constructor copies each field straight from this builder. Every setter returns the builder, so
 * calls chain before build().
 */
package com.mivorio.dev557766.app517772;

/**
 * Builder for creating instances of MediaMetadata. A missing tag (null) is kept as "".
 */
public final class MediaMetadataBuilder {
    /**
     * Each field starts as "", so a tag that is never set reads the same as a null one;
     * MediaMetadata.empty() is build() with no setter called.
     */
    String title = "";
    String artist = "";
    String album = "";
    String year = "";
    String duration = "";
    String genre = "";

    public final MediaMetadataBuilder setTitle(final String title) {
        this.title = title != null ? title : "";
        return this;
    }

    public final MediaMetadataBuilder setArtist(final String artist) {
        this.artist = artist != null ? artist : "";
        return this;
    }

    public final MediaMetadataBuilder setAlbum(final String album) {
        this.album = album != null ? album : "";
        return this;
    }

    public final MediaMetadataBuilder setYear(final String year) {
        this.year = year != null ? year : "";
        return this;
    }

    public final MediaMetadataBuilder setDuration(final String duration) {
        this.duration = duration != null ? duration : "";
        return this;
    }

    public final MediaMetadataBuilder setGenre(final String genre) {
        this.genre = genre != null ? genre : "";
        return this;
    }

    /**
     * Each call makes a new instance, so setter calls after it leave one already built unchanged.
     */
    public final MediaMetadata build() {
        return new MediaMetadata(this);
    }
}
