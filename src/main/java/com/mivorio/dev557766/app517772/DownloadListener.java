package com.mivorio.dev557766.app517772;

/**
 * Hands a running download's progress to FileDownloader's PROGRESS broadcast. Setting cancelled
 * stops the download at its next read.
 */
final class DownloadListener
{
    private final FileDownloader downloader;
    private final String uri;
    volatile boolean cancelled;

    DownloadListener(FileDownloader downloader, String uri)
    {
        this.downloader = downloader;
        this.uri = uri;
    }

    void onProgress(long written, long total)
    {
        downloader.broadcastProgress(uri, written, total);
    }
}
