package com.mivorio.dev557766.app517772;

/**
 * Builder for creating instances of AudioItem.
 */
public final class AudioItemBuilder {
    /**
     * Defaults are empty strings, a URI source and a duration of 0, so a bare build() has no null
     * text fields.
     */
    String title = "";
    String artist = "";
    String album = "";
    AudioSourceType sourceType = AudioSourceType.URI;
    String mimeType = "";
    String description = "";
    String thumbnailUrl = "";
    int duration = 0;
    String uri = "";
    String year = "";
    String path = "";
    String streamUrl = "";

    /**
     * Create a new instance of AudioItemBuilder.
     */
    public AudioItemBuilder() {
    }

    /**
     * Create a new instance of AudioItemBuilder from an existing AudioItem.
     * @param item the item to copy properties.
     */
    public AudioItemBuilder(final AudioItem item) {
        // Copies every field; the new AudioItem is built from these copies through build().
        this.title = item.title;
        this.artist = item.artist;
        this.album = item.album;
        this.sourceType = item.sourceType;
        this.mimeType = item.mimeType;
        this.description = item.description;
        this.thumbnailUrl = item.thumbnailUrl;
        this.duration = item.duration;
        this.uri = item.uri;
        this.year = item.year;
        this.path = item.path;
        this.streamUrl = item.streamUrl;
    }

    public final AudioItem build() {
        return new AudioItem(this, (byte) 0);
    }
}
