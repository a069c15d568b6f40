/*
 * Reads audio tags from a file descriptor on a background thread and hands the result to a
 * MetadataConsumer on the main thread. Cancelling drops the consumer, so a finished parse is
 * discarded. Any read failure gives MediaMetadata.empty() instead of an exception.
 */
package com.mivorio.dev557766.app517772;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * Background task which pulls metadata from an audio file.
 */
public final class MetadataTask extends AsyncTask<AssetFileDescriptor, Void, MediaMetadata> implements CancelableTask {
    /**
     * Set to null in onCancelled, which is why onPostExecute checks it.
     */
    private MetadataConsumer listener;

    public MetadataTask(final MetadataConsumer listener) {
        this.listener = listener;
    }

    @Override
    protected final MediaMetadata doInBackground(AssetFileDescriptor... files) {
        return parseMetadata(files);
    }

    @Override
    protected final void onCancelled() {
        listener = null;
    }

    @Override
    protected final void onPostExecute(final MediaMetadata metadata) {
        // Checks both isCancelled and the listener, so a result is never delivered after
        // cancellation.
        if (!isCancelled() && listener != null) {
            listener.onTrackInfo(metadata);
        }
    }

    /**
     * The tags of the file the retriever has open; UrlMetadataTask reads a remote file's with it.
     */
    static MediaMetadata readTags(final MediaMetadataRetriever retriever) {
        // Artist falls back to the album-artist tag when the artist tag is absent. The duration is
        // passed on as the raw string the retriever returns.
        return new MediaMetadataBuilder()
            .setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
            .setArtist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ?
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) :
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
            .setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
            .setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
            .setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
            .setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
            .build();
    }

    /**
     * Parse metadata off the provided file descriptor.
     * @param fd the file descriptor to parse metadata.
     * @return MediaMetadata
     */
    private static MediaMetadata parseMetadata(final AssetFileDescriptor... fd) {
        // Only the first descriptor is read; any others passed to execute are ignored. A null
        // first entry gives empty metadata.
        if (fd[0] != null) {
            final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                final AssetFileDescriptor afd = fd[0];
                // Passing the start offset and length limits reading to the asset's own byte range
                // within a shared file descriptor.
                retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());

                // The finally block still runs after this return, so the retriever is released on
                // every path.
                return readTags(retriever);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                try {
                    retriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached when the descriptor is null or reading failed.
        return MediaMetadata.empty();
    }
}
