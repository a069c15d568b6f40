/*
 * Passes cache-state changes seen by the loader receiver to its service. The service broadcasts
 * the change and then notifies its own listener, if one is set.
 */
package com.mivorio.dev557766.app517772;

/**
 * StateListener implementation for use with the Loader Receiver.
 */
final class ReceiverStateListener implements StateListener {
    final AudioCacheService.AudioCacheLoaderReceiver receiver;

    ReceiverStateListener(final AudioCacheService.AudioCacheLoaderReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void onStateChanged(final String url, AudioCacheState newState) {
        // The broadcast goes out even when no listener is registered.
        this.receiver.service.broadcastStatus(url, newState);
        if (this.receiver.service.listener != null) {
            this.receiver.service.listener.onStateChanged(url, newState);
        }
    }
}
