/*
 * Runnable wrapper that calls the AudioService's updateState each time it runs, so the call can be
 * posted.
 */
package com.mivorio.dev557766.app517772;

final class ServiceUpdateRunnable implements Runnable
{
    final AudioService service;
    
    ServiceUpdateRunnable(final AudioService svc) {
        super();
        this.service = svc;
    }
    
    @Override
    public final void run() {
        this.service.updateState();
    }
}
