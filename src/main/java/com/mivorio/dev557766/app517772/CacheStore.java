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
     * @param flag the cache flag.
     * @return boolean.
     */
    boolean isCached(String flag);

    /**
     * Get the flag state for the audio item.
     *
     * @param flag the cache flag.
     * @return boolean.
     */
    boolean isLoading(String flag);

    /**
     * Store a new cache flag state for the audio item.
     *
     * @param flag the cache flag.
     * @param state the state to store under the flag.
     */
    void putFlag(String flag, boolean state);

    /**
     * Store a new cache path state for the audio item.
     *
     * @param flag the cache flag.
     * @param path the path to store under the flag.
     */
    void putString(String flag, String path);

    /**
     * Return the file path for the given audio flag.
     *
     * @param flag the cache flag.
     */
    String getPathFor(String flag);

    /**
     * Return the file name for the given audio flag.
     *
     * @param flag the cache flag.
     */
    String getNameFor(String flag);

    /**
     * Return the item title for the given audio flag.
     *
     * @param flag the cache flag.
     */
    String getTitle(String flag);

    /**
     * Set the limit for the cached item.
     *
     * @param flag the cached item.
     * @param limit the limit.
     */
    void setLimit(String flag, int limit);

    /**
     * Set the current download progress.
     *
     * @param flag the cached item.
     * @param progress the download progress.
     * @param state the updated state status.
     */
    void putItem(String flag, int progress, AudioCacheState state);

    /**
     * Return the progress and state of a cached item.
     *
     * @param flag the cache flag.
     */
    CacheItem getItem(String flag);

    /**
     * Set the StateListener to employ for result callbacks.
     *
     * @param listener the state listener.
     */
    void addListener(StateListener listener);
}
