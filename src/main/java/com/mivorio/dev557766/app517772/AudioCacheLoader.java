package com.mivorio.dev557766.app517772;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads the audio cache map from the app's private file FILENAME and broadcasts it with LOADED;
 * a missing or unreadable file gives ERROR, a service stopped meanwhile CANCELLED.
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
            final DataInputStream in = new DataInputStream(new BufferedInputStream(this.openFileInput(filename)));
            try {
                broadcast.putExtra("com.mivorio.dev557766.app517772.extra.AUDIO_CACHE", AudioCacheMap.read(in));
            }
            finally {
                in.close();
            }
            broadcast.setAction(this.cancelled ? "com.mivorio.dev557766.app517772.AudioCacheLoader.broadcast.CANCELLED"
                    : "com.mivorio.dev557766.app517772.AudioCacheLoader.broadcast.LOADED");
        }
        catch (IOException | IllegalArgumentException e) {
            // IllegalArgumentException: a state name that AudioCacheState does not hold
            e.printStackTrace();
            broadcast.setAction("com.mivorio.dev557766.app517772.AudioCacheLoader.broadcast.ERROR");
        }
        broadcast.addCategory("android.intent.category.DEFAULT");
        broadcast.setPackage(this.getPackageName());
        broadcast.putExtra("com.mivorio.dev557766.app517772.extra.FILENAME", filename);
        this.sendBroadcast(broadcast);
    }
}
