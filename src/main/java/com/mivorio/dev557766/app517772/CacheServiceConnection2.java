package com.mivorio.dev557766.app517772;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2
    implements ServiceConnection
{

    CacheServiceConnection2(Radio133884 radio133884)
    {
        radio = radio133884;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // Assumes the binder is a ServiceBinder.
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.cacheServiceBound = true;
        // The cache file is switched on every connect, so a reconnect goes back to this file.
        radio.audioCacheService.switchCache("Radio133884_cache.dat");
        Radio133884.getPlaybackListener();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Clears the flag before the activity is told about the loss.
        radio.cacheServiceBound = false;
        Radio133884.onCacheDisconnected(radio);
        Radio133884.getPlaybackListener();
    }

    final Radio133884 radio;
}
