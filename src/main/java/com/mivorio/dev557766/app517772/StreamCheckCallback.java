package com.mivorio.dev557766.app517772;

/**
 * Receives a live stream's station status, checked before the stream plays.
 */
public interface StreamCheckCallback {
    void onStreamResult(PlaybackItem item);
}
