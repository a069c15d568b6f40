package com.mivorio.dev557766.app517772;

/**
 * Deferred call to AudioService.play for one id. getId tells callers which id this queued task
 * will play.
 */
final class PlayTask implements Runnable {
    final AudioService service;
    final String id;

    PlayTask(final AudioService service, final String id) {
        this.service = service;
        this.id = id;
    }

    final String getId() {
        return id;
    }

    @Override
    public final void run() {
        this.service.play(id);
    }
}
