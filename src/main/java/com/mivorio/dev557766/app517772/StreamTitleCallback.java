package com.mivorio.dev557766.app517772;

/**
 * Receives the StreamTitle and StreamUrl a live stream sends in its metadata; either may be null.
 */
public interface StreamTitleCallback {
    void onStreamUrlChanged(String title, String streamUrl);
}
