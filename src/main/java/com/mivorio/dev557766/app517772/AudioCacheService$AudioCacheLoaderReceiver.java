package com.mivorio.dev557766.app517772;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver
{
    final AudioCacheService service;
    
    public AudioCacheService$AudioCacheLoaderReceiver(final AudioCacheService service) {
        this.service = service;
    }
    
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev557766.app517772.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            final String stringExtra = intent.getStringExtra("com.mivorio.dev557766.app517772.extra.FILENAME");
            if (stringExtra != null && stringExtra.equals(service.loadingFile)) {
                service.loadedFile = stringExtra;
                service.cache = (AudioCacheMap)intent.getParcelableExtra("com.mivorio.dev557766.app517772.extra.AUDIO_CACHE");
                if (stringExtra.equals(service.pendingFile)) {
                    service.pendingFile = "";
                }
                service.cache.addListener(new ReceiverStateListener(this));
                service.broadcastLoaded(stringExtra);
                service.loading = false;
                service.loadingFile = "";
            }
        }
        else if ("com.mivorio.dev557766.app517772.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            final String stringExtra2 = intent.getStringExtra("com.mivorio.dev557766.app517772.extra.FILENAME");
            if (stringExtra2 != null && stringExtra2.equals(service.loadingFile)) {
                service.broadcastCancelled(stringExtra2);
                service.loading = false;
                service.loadingFile = "";
            }
        }
        else if ("com.mivorio.dev557766.app517772.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            final String stringExtra3 = intent.getStringExtra("com.mivorio.dev557766.app517772.extra.FILENAME");
            if (stringExtra3 != null && stringExtra3.equals(service.loadingFile)) {
                service.broadcastError();
                service.loading = false;
                service.loadingFile = "";
            }
        }
    }
}
