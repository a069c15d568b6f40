/*
 * Receives the outcome of deleting a cached item's file. It updates the cache store and broadcasts
 * either the deletion or an error to the service's listeners.
 */
package com.mivorio.dev557766.app517772;

/**
 * Called after a file has been deleted to update the item's status.
 */
final class FileDeleteCallback implements DeleteCallback {
    final AudioCacheService service;
    final String path;
    final String url;

    FileDeleteCallback(final AudioCacheService service, final String url, final String path) {
        this.service = service;
        this.url = url;
        this.path = path;
    }

    @Override
    public final void onResult(boolean result) {
        // On success the store is updated first, marking the item not downloaded and READY, so
        // anything reacting to the broadcast reads the new state. On failure the store is left
        // unchanged.
        if (result) {
            this.service.cache.putDownloaded(url, false);
            this.service.cache.putState(url, AudioCacheState.READY);
            this.service.broadcastDeleted(url, path);
        } else {
            // The error text is built from a string resource with the file path filled in.
            this.service.broadcastErrorMessage(url, this.service.getString(R.string.unable_to_delete_file, path));
        }
    }
}
