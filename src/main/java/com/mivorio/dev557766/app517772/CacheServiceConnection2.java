/*
 * Connects the activity to the audio cache service. On connect it takes the service from the
 * binder, marks it bound and switches to the activity's cache file; on disconnect it clears the
 * bound flag and calls Radio133884.onCacheDisconnected.
 */
package com.mivorio.dev557766.app517772;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2
    implements ServiceConnection
{

    CacheServiceConnection2(Radio133884 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder)
    {
        // The binder must be a ServiceBinder holding an AudioCacheService, or these casts throw
        // ClassCastException.
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        radio.cacheServiceBound = true;
        radio.audioCacheService.switchCache("Radio133884_cache.dat");
        Radio133884.getPlaybackListener();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className)
    {
        radio.cacheServiceBound = false;
        Radio133884.onCacheDisconnected(radio);
        Radio133884.getPlaybackListener();
    }

    final Radio133884 radio;
}
