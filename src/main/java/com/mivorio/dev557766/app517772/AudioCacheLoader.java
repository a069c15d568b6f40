package com.mivorio.dev557766.app517772;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads the audio cache map from the app's private file FILENAME and broadcasts it with LOADED (a
 * file not written yet as an empty map); an unreadable file gives ERROR, a service stopped
 * meanwhile CANCELLED.
 */
public class AudioCacheLoader extends IntentService {
    private volatile boolean cancelled;

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    public void onDestroy() {
        this.cancelled = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        final String filename = intent.getStringExtra("com.mivorio.dev557766.app517772.extra.FILENAME");
        final Intent broadcast = new Intent();
        try {
            // A cache file not written yet is an empty cache.
            AudioCacheMap map = new AudioCacheMap();
            if (this.getFileStreamPath(filename).exists()) {
                final DataInputStream in = new DataInputStream(new BufferedInputStream(this.openFileInput(filename)));
                try {
                    map = AudioCacheMap.read(in);
                }
                finally {
                    in.close();
                }
            }
            broadcast.putExtra("com.mivorio.dev557766.app517772.extra.AUDIO_CACHE", map);
            broadcast.setAction(this.cancelled ? "com.mivorio.dev557766.app517772.AudioCacheLoader.broadcast.CANCELLED"
                    : "com.mivorio.dev557766.app517772.AudioCacheLoader.broadcast.LOADED");
        }
        catch (IOException | IllegalArgumentException e) {
            // IllegalArgumentException: a state name that AudioCacheState does not hold
            e.printStackTrace();
            broadcast.setAction("com.mivorio.dev557766.app517772.AudioCacheLoader.broadcast.ERROR");
        }
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.setPackage(this.getPackageName());
        broadcast.putExtra("com.mivorio.dev557766.app517772.extra.FILENAME", filename);
        this.sendBroadcast(broadcast);
    }
}
