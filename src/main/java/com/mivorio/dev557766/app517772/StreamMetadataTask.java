package com.mivorio.dev557766.app517772;

import android.os.AsyncTask;
import android.text.Html;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Background task which reads a live stream's station status from its server's status page
 * (Shoutcast's /7.html: "listeners,status,peak,max,unique listeners,bitrate,title").
 */
public final class StreamMetadataTask extends AsyncTask<String, Void, PlaybackItem> implements CancelableTask {
    private static final int TIMEOUT_MS = 15000;

    /**
     * Either may be null; both are cleared on cancel so a finished read is not delivered.
     */
    private PlaybackListener listener;
    private StreamCheckCallback checkCallback;

    public StreamMetadataTask(final PlaybackListener listener) {
        this.listener = listener;
    }

    StreamMetadataTask(final PlaybackListener listener, final StreamCheckCallback checkCallback) {
        this.listener = listener;
        this.checkCallback = checkCallback;
    }

    @Override
    protected final PlaybackItem doInBackground(final String... urls) {
        return readStatus(urls[0]);
    }

    @Override
    protected final void onCancelled() {
        listener = null;
        checkCallback = null;
    }

    @Override
    protected final void onPostExecute(final PlaybackItem item) {
        if (!isCancelled()) {
            if (listener != null) {
                listener.onStreamMetadata(item);
            }
            if (checkCallback != null) {
                checkCallback.onStreamResult(item);
            }
        }
    }

    /**
     * The status page lies at the root of the stream's server. Any failure, or a page without the
     * seven fields, gives the empty item.
     */
    private static PlaybackItem readStatus(final String streamUrl) {
        try {
            final String pageUrl = new URL(new URL(streamUrl), "/7.html").toString();
            // Shoutcast serves this page only to a browser's user agent.
            final HttpURLConnection connection = HttpDownloader.openConnection(pageUrl, "text/html", "Mozilla/5.0",
                TIMEOUT_MS, TIMEOUT_MS);
            if (connection != null) {
                try {
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        final InputStream in = connection.getInputStream();
                        final ByteArrayOutputStream body = new ByteArrayOutputStream();
                        final byte[] buffer = new byte[1024];
                        int count;
                        while ((count = in.read(buffer)) != -1) {
                            body.write(buffer, 0, count);
                        }
                        in.close();
                        // The title may hold commas, so the split stops at seven fields.
                        final String[] fields = Html.fromHtml(body.toString("UTF-8")).toString().trim().split(",", 7);
                        if (fields.length == 7) {
                            return new PlaybackItem(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
                                Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
                                Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6].trim());
                        }
                    }
                } finally {
                    connection.disconnect();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return PlaybackItem.getEmpty();
    }
}
