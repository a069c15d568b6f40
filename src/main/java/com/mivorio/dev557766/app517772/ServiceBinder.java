package com.mivorio.dev557766.app517772;

import android.app.Service;
import android.os.Binder;

/**
 * The local binder of this app's services: a bound client takes the service itself from it.
 */
public class ServiceBinder extends Binder {
    private final Service service;

    public ServiceBinder(Service service) {
        this.service = service;
    }

    public Service getService() {
        return service;
    }
}
