package com.mivorio.dev557766.app517772;

/**
 * Receives the tags UrlMetadataTask read for the item the service plays.
 */
public interface MetadataCallback {
    void onStationChanged(MediaMetadata metadata);
}
