/*
 * Passes cache-state changes to the AudioCacheService: first a status broadcast, then the
 * service's own listener if one is set.
 */
package com.mivorio.dev557766.app517772;

/**
 * StateListener implementation for use with the AudioCacheService.
 */
final class ServiceStateListener implements StateListener {
    final AudioCacheService service;

    ServiceStateListener(final AudioCacheService service) {
        this.service = service;
    }

    @Override
    public final void onStateChanged(final String url, AudioCacheState newState) {
        this.service.broadcastStatus(url, newState);
        // The listener is read when each event arrives, so a listener set or cleared later takes
        // effect on the next change.
        if (this.service.listener != null) {
            this.service.listener.onStateChanged(url, newState);
        }
    }
}
