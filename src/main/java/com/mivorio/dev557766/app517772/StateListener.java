package com.mivorio.dev557766.app517772;

/**
 * Interface for notifiers of changes to the state of an item in the audio cache.
 */
public interface StateListener {
    /**
     * Event triggered when the state of a cached item changes.
     * @param url the URL which has changed state.
     * @param newState the new state.
     */
    void onStateChanged(String url, AudioCacheState newState);
}
