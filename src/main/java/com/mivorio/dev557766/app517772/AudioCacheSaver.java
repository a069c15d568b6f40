/*
 * Works on the IntentService worker thread, one intent at a time. It serializes the given map with
 * AudioCacheMap.write into the app-private file; MODE_PRIVATE replaces any earlier contents. Every
 * intent ends in exactly one broadcast limited to this package.
 */
package com.mivorio.dev557766.app517772;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the AUDIO_CACHE map it is given to the app's private file FILENAME, then broadcasts
 * SAVED, or ERROR, or CANCELLED when the service was stopped meanwhile.
 */
public class AudioCacheSaver extends IntentService {
    /**
     * Volatile because onDestroy runs on the main thread while onHandleIntent runs on the worker
     * thread.
     */
    private volatile boolean cancelled;

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    public void onDestroy() {
        this.cancelled = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        final String filename = intent.getStringExtra("com.mivorio.dev557766.app517772.extra.FILENAME");
        final AudioCacheMap cache = intent.getParcelableExtra("com.mivorio.dev557766.app517772.extra.AUDIO_CACHE");
        String result = "SAVED";
        try {
            final DataOutputStream out = new DataOutputStream(new BufferedOutputStream(this.openFileOutput(filename, MODE_PRIVATE)));
            try {
                cache.write(out);
            }
            finally {
                // Closing in finally releases the file even when write throws; an IOException from
                // close is reported as ERROR too.
                out.close();
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            result = "ERROR";
        }
        // CANCELLED overrides both SAVED and ERROR when the service was destroyed during the
        // write, even though the file may already be complete.
        if (this.cancelled) {
            result = "CANCELLED";
        }
        final Intent broadcast = new Intent();
        // Gives, for example, the action ending in broadcast.SAVED, and the FILENAME extra tells
        // receivers which file it was.
        broadcast.setAction("com.mivorio.dev557766.app517772.AudioCacheSaver.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.setPackage(this.getPackageName());
        broadcast.putExtra("com.mivorio.dev557766.app517772.extra.FILENAME", filename);
        this.sendBroadcast(broadcast);
    }
}
