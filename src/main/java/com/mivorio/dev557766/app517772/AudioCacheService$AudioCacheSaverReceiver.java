package com.mivorio.dev557766.app517772;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver
{
    final AudioCacheService service;
    
    public AudioCacheService$AudioCacheSaverReceiver(final AudioCacheService service) {
        this.service = service;
    }
    
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev557766.app517772.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            final String stringExtra = intent.getStringExtra("com.mivorio.dev557766.app517772.extra.FILENAME");
            if (stringExtra != null && stringExtra.equals(service.savingFile)) {
                service.broadcastSaved(stringExtra);
                service.saving = false;
                service.savingFile = "";
                if (service.pendingFile != null && service.pendingFile.length() > 0) {
                    service.loadCache(service.pendingFile);
                    service.pendingFile = "";
                }
            }
        }
        else if ("com.mivorio.dev557766.app517772.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            final String stringExtra2 = intent.getStringExtra("com.mivorio.dev557766.app517772.extra.FILENAME");
            if (stringExtra2 != null && stringExtra2.equals(service.savingFile)) {
                service.broadcastCancelled(stringExtra2);
                service.saving = false;
                service.savingFile = "";
                if (service.pendingFile != null && service.pendingFile.length() > 0) {
                    service.loadCache(service.pendingFile);
                    service.pendingFile = "";
                }
            }
        }
        else if ("com.mivorio.dev557766.app517772.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            final String stringExtra3 = intent.getStringExtra("com.mivorio.dev557766.app517772.extra.FILENAME");
            if (stringExtra3 != null && stringExtra3.equals(service.savingFile)) {
                service.broadcastError();
                service.saving = false;
                service.savingFile = "";
                if (service.pendingFile != null && service.pendingFile.length() > 0) {
                    service.loadCache(service.pendingFile);
                    service.pendingFile = "";
                }
            }
        }
    }
}
