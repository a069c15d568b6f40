/*
 * Deferred call that removes the given id from the AudioService when the task runs.
 */
package com.mivorio.dev557766.app517772;

final class RemoveTask implements Runnable {
    final AudioService service;
    final String id;

    RemoveTask(final AudioService service, final String id) {
        this.service = service;
        this.id = id;
    }

    @Override
    public final void run() {
        this.service.remove(id);
    }
}
