/*
 * Binding callback that hands the connected AudioCacheService to the AudioService and sets its
 * bound flag, then clears both on disconnect.
 */
package com.mivorio.dev557766.app517772;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection
{
    final AudioService service;
    
    CacheServiceConnection(final AudioService svc) {
        super();
        this.service = svc;
    }
    
    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder binder) {
        // The binder must be a ServiceBinder, so this cast works only for a binding within the
        // same process.
        this.service.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.service.cacheServiceBound = true;
    }
    
    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        this.service.cacheServiceBound = false;
        this.service.cacheService = null;
    }
}
