package com.mivorio.dev557766.app517772;

/**
 * The state of one item of the audio cache, from queued for download to deleted (READY).
 */
public enum AudioCacheState {
    NONE,
    QUEUED,
    DOWNLOADING,
    DOWNLOADED,
    CANCELLED,
    ERROR,
    READY
}
