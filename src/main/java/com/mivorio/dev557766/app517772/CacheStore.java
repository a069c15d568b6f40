package com.mivorio.dev557766.app517772;

/**
 * Storage for the state of items in the audio cache.
 */
public interface CacheStore {
    /**
     * Return the most recent state of the audio item.
     *
     * @param url the URL or identifier of the item.
     * @return AudioCacheState.
     */
    AudioCacheState getState(String url);

    /**
     * Store a new state for the audio item.
     *
     * @param url the URL or identifier of the item.
     * @param state the new state to set.
     */
    void putState(String url, AudioCacheState state);

    /**
     * Return the directory of the cache store.
     *
     * @return the directory.
     */
    String getDirectory();

    /**
     * Get the flag state for the audio item.
     *
     * @param url the URL or identifier of the item.
     * @return boolean.
     */
    boolean isCached(String url);

    /**
     * Get the downloaded flag for the audio item.
     *
     * @param url the URL or identifier of the item.
     * @return boolean.
     */
    boolean isDownloaded(String url);

    /**
     * Store a new downloaded flag for the audio item.
     *
     * @param url the URL or identifier of the item.
     * @param downloaded whether the item's file is downloaded.
     */
    void putDownloaded(String url, boolean downloaded);

    /**
     * Store a new title for the audio item.
     *
     * @param url the URL or identifier of the item.
     * @param title the title to store for the item.
     */
    void putTitle(String url, String title);

    /**
     * Return the file path for the given audio item.
     *
     * @param url the URL or identifier of the item.
     */
    String getPathFor(String url);

    /**
     * Return the file name for the given audio item.
     *
     * @param url the URL or identifier of the item.
     */
    String getNameFor(String url);

    /**
     * Return the title of the given audio item.
     *
     * @param url the URL or identifier of the item.
     */
    String getTitle(String url);

    /**
     * Set the download progress of the cached item.
     *
     * @param url the URL or identifier of the item.
     * @param progress the download progress.
     */
    void setProgress(String url, int progress);

    /**
     * Set the current download progress.
     *
     * @param url the URL or identifier of the item.
     * @param progress the download progress.
     * @param state the updated state status.
     */
    void putItem(String url, int progress, AudioCacheState state);

    /**
     * Return the progress and state of a cached item.
     *
     * @param url the URL or identifier of the item.
     */
    CacheItem getItem(String url);

    /**
     * Set the StateListener to employ for result callbacks.
     *
     * @param listener the state listener.
     */
    void addListener(StateListener listener);
}
