package com.mivorio.dev557766.app517772;

/**
 * Receives the station status StreamMetadataTask read for a live stream.
 */
public interface PlaybackListener {
    void onStreamMetadata(PlaybackItem item);
}
