package com.mivorio.dev557766.app517772;

/**
 * Receives the tags that MetadataTask or UrlMetadataTask read from a file.
 */
public interface MetadataConsumer {
    void onTrackInfo(MediaMetadata metadata);
}
