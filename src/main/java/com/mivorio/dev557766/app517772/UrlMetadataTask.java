package com.mivorio.dev557766.app517772;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Background task which pulls metadata from a remote audio file.
 */
public final class UrlMetadataTask extends AsyncTask<String, Void, MediaMetadata> implements CancelableTask {
    /**
     * One of the two is set; both are cleared on cancel so a finished parse is not delivered.
     */
    private MetadataConsumer listener;
    private MetadataCallback stationListener;

    public UrlMetadataTask(final MetadataConsumer listener) {
        this.listener = listener;
    }

    UrlMetadataTask(final MetadataCallback stationListener) {
        this.stationListener = stationListener;
    }

    @Override
    protected final MediaMetadata doInBackground(final String... urls) {
        return parseMetadata(urls[0]);
    }

    @Override
    protected final void onCancelled() {
        listener = null;
        stationListener = null;
    }

    @Override
    protected final void onPostExecute(final MediaMetadata metadata) {
        if (!isCancelled()) {
            if (listener != null) {
                listener.onTrackInfo(metadata);
            }
            if (stationListener != null) {
                stationListener.onStationChanged(metadata);
            }
        }
    }

    /**
     * Reads the tags of the file at the URL; a file that cannot be read gives empty metadata.
     */
    private static MediaMetadata parseMetadata(final String url) {
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(url, new HashMap<String, String>());
            return MetadataTask.readTags(retriever);
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return MediaMetadata.empty();
    }
}
