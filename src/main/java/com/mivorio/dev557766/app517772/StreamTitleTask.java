package com.mivorio.dev557766.app517772;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Background task which reads the StreamTitle and StreamUrl a live stream sends in its own
 * (ICY) metadata: the stream is asked for it with "Icy-MetaData: 1" and sends a metadata block
 * after every icy-metaint bytes of audio.
 */
final class StreamTitleTask extends AsyncTask<String, Void, String[]> {
    private static final int TIMEOUT_MS = 15000;

    /**
     * Cleared on cancel so a finished read is not delivered.
     */
    private StreamTitleCallback callback;

    StreamTitleTask(final StreamTitleCallback callback) {
        this.callback = callback;
    }

    @Override
    protected final String[] doInBackground(final String... urls) {
        return readStreamTitle(urls[0]);
    }

    @Override
    protected final void onCancelled() {
        callback = null;
    }

    @Override
    protected final void onPostExecute(final String[] result) {
        if (!isCancelled() && callback != null) {
            callback.onStreamUrlChanged(result[0], result[1]);
        }
    }

    /**
     * Returns the title and the URL of the first metadata block; each is null when the stream
     * sends none or cannot be read.
     */
    private static String[] readStreamTitle(final String url) {
        final String[] result = new String[2];
        try {
            final HttpURLConnection connection = HttpDownloader.openConnection(url, null, null, TIMEOUT_MS, TIMEOUT_MS);
            if (connection != null) {
                connection.setRequestProperty("Icy-MetaData", "1");
                try {
                    final int metaInterval = connection.getHeaderFieldInt("icy-metaint", 0);
                    if (metaInterval > 0) {
                        final DataInputStream in = new DataInputStream(new BufferedInputStream(connection.getInputStream()));
                        in.readFully(new byte[metaInterval]);
                        // The length byte counts 16-byte units; the block is padded with zeros.
                        final byte[] block = new byte[in.readUnsignedByte() * 16];
                        in.readFully(block);
                        in.close();
                        final String text = new String(block, "UTF-8").trim();
                        result[0] = field(text, "StreamTitle");
                        result[1] = field(text, "StreamUrl");
                    }
                } finally {
                    connection.disconnect();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A block reads like "StreamTitle='Artist - Song';StreamUrl='';".
     */
    private static String field(final String text, final String name) {
        int start = text.indexOf(name + "='");
        if (start < 0) {
            return null;
        }
        start += name.length() + 2;
        final int end = text.indexOf("';", start);
        return end < 0 ? null : text.substring(start, end);
    }
}
