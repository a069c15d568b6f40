package com.mivorio.dev557766.app517772;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;

/**
 * Makes a playlist item the device's ringtone, notification or alarm sound (RINGTONE_TYPE, a
 * RingtoneManager type). The item's audio, an asset under AUDIO_FOLDER or the file at its URL, is
 * copied into a new media store entry marked as that kind of sound, which then becomes the default
 * sound of the type. RINGTONE_SET is broadcast when the setting names the new entry, ERROR
 * otherwise.
 */
public class SetRingtoneService extends IntentService {
    private static final int TIMEOUT_MILLIS = 15000;

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra("com.mivorio.dev557766.app517772.SetRingtoneService.AUDIO_ITEM");
        String folder = intent.getStringExtra("com.mivorio.dev557766.app517772.SetRingtoneService.AUDIO_FOLDER");
        int type = intent.getIntExtra("com.mivorio.dev557766.app517772.SetRingtoneService.RINGTONE_TYPE",
                RingtoneManager.TYPE_RINGTONE);
        String action = "com.mivorio.dev557766.app517772.SetRingtoneService.ERROR";
        if (item != null) {
            try {
                Uri uri = store(item, folder, type);
                if (uri != null) {
                    RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
                    // The call reports nothing; the sound is set once the setting names the entry.
                    if (uri.equals(RingtoneManager.getActualDefaultRingtoneUri(this, type))) {
                        action = "com.mivorio.dev557766.app517772.SetRingtoneService.RINGTONE_SET";
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Intent result = new Intent(action);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.setPackage(getPackageName());
        result.putExtra("com.mivorio.dev557766.app517772.SetRingtoneService.RINGTONE_TYPE", type);
        sendBroadcast(result);
    }

    /**
     * Returns the new entry's URI, or null when the media store takes no entry.
     */
    private Uri store(AudioItem item, String folder, int type) throws IOException {
        String name = item.getUri();
        InputStream in;
        if (item.isAsset()) {
            if (folder != null && folder.length() > 0) {
                name = folder + "/" + name;
            }
            in = getAssets().open(name);
        } else {
            HttpURLConnection connection = HttpDownloader.openConnection(name, null, null, TIMEOUT_MILLIS,
                    TIMEOUT_MILLIS);
            if (connection == null) {
                throw new IOException("Not an http or https URL: " + name);
            }
            in = connection.getInputStream();
        }
        try {
            String mimeType = URLConnection.guessContentTypeFromName(name);
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, Uri.parse(name).getLastPathSegment());
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType != null ? mimeType : "audio/mpeg");
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            ContentResolver resolver = getContentResolver();
            Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
                OutputStream out = resolver.openOutputStream(uri);
                try {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    out.close();
                }
            }
            return uri;
        } finally {
            in.close();
        }
    }
}
