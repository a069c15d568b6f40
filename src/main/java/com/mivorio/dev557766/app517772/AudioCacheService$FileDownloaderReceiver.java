package com.mivorio.dev557766.app517772;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver
{
    final AudioCacheService service;
    
    public AudioCacheService$FileDownloaderReceiver(final AudioCacheService service) {
        this.service = service;
    }
    
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev557766.app517772.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            final String stringExtra = intent.getStringExtra("com.mivorio.dev557766.app517772.extra.FROM_URI");
            if (stringExtra != null && stringExtra.length() > 0 && service.cache.isCached(stringExtra)) {
                final String stringExtra2 = intent.getStringExtra("com.mivorio.dev557766.app517772.extra.TO_PATH");
                service.cache.putState(stringExtra, AudioCacheState.DOWNLOADING);
                service.broadcastDownloading(stringExtra, stringExtra2);
            }
        }
        if ("com.mivorio.dev557766.app517772.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            final String stringExtra3 = intent.getStringExtra("com.mivorio.dev557766.app517772.extra.FROM_URI");
            if (stringExtra3 != null && stringExtra3.length() > 0 && service.cache.isCached(stringExtra3)) {
                final String stringExtra4 = intent.getStringExtra("com.mivorio.dev557766.app517772.extra.TO_PATH");
                service.cache.putFlag(stringExtra3, true);
                service.cache.putState(stringExtra3, AudioCacheState.DOWNLOADED);
                service.broadcastDownloaded(stringExtra3, stringExtra4, intent.getBooleanExtra("com.mivorio.dev557766.app517772.extra.AUTOPLAY", false));
            }
        }
        else if ("com.mivorio.dev557766.app517772.FileDownloader.broadcast.CANCELLED".equals(action)) {
            final String stringExtra5 = intent.getStringExtra("com.mivorio.dev557766.app517772.extra.FROM_URI");
            if (stringExtra5 != null && stringExtra5.length() > 0 && service.cache.isCached(stringExtra5)) {
                service.cache.putState(stringExtra5, AudioCacheState.CANCELLED);
            }
        }
        else if ("com.mivorio.dev557766.app517772.FileDownloader.broadcast.ERROR".equals(action)) {
            final String stringExtra6 = intent.getStringExtra("com.mivorio.dev557766.app517772.extra.FROM_URI");
            if (stringExtra6 != null && stringExtra6.length() > 0 && service.cache.isCached(stringExtra6)) {
                service.cache.putState(stringExtra6, AudioCacheState.ERROR);
                final String stringExtra7 = intent.getStringExtra("com.mivorio.dev557766.app517772.extra.ERROR_MESSAGE");
                if (stringExtra7 != null && stringExtra7.length() > 0) {
                    service.broadcastErrorMessage(stringExtra6, stringExtra7);
                }
                else {
                    service.broadcastError();
                }
            }
        }
    }
}
