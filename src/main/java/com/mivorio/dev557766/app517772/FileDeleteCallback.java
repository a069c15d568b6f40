package com.mivorio.dev557766.app517772;

/**
 * Called after a file has been deleted to update the item's status.
 */
final class FileDeleteCallback implements DeleteCallback {
    final AudioCacheService service;
    final String path;
    final String fileName;

    FileDeleteCallback(final AudioCacheService service, final String fileName, final String path) {
        this.service = service;
        this.fileName = fileName;
        this.path = path;
    }

    @Override
    public final void onResult(boolean result) {
        // The flag and state are updated before broadcasting, so receivers read the new values.
        if (result) {
            this.service.cache.putFlag(fileName, false);
            this.service.cache.putState(fileName, AudioCacheState.READY);
            this.service.broadcastDeleted(fileName, path);
        } else {
            // On failure the flag and state are left unchanged and only an error is broadcast.
            this.service.broadcastErrorMessage(fileName, this.service.getString(R.string.unable_to_delete_file, path));
        }
    }
}
