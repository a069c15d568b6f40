package com.mivorio.dev557766.app517772;

/**
 * The tags of an audio file, as MetadataTask and UrlMetadataTask read them.
 */
public final class MediaMetadata {
    private static final MediaMetadata EMPTY = new MediaMetadataBuilder().build();

    final String title;
    final String artist;
    final String album;
    final String year;
    final String duration;
    final String genre;

    MediaMetadata(final MediaMetadataBuilder builder) {
        this.title = builder.title;
        this.artist = builder.artist;
        this.album = builder.album;
        this.year = builder.year;
        this.duration = builder.duration;
        this.genre = builder.genre;
    }

    /**
     * The shared instance for a file that gave no tags; callers compare against it by identity.
     */
    public static MediaMetadata empty() {
        return EMPTY;
    }

    public final String getArtist() {
        return artist;
    }

    public final String getAlbum() {
        return album;
    }

    public final String getYear() {
        return year;
    }
}
