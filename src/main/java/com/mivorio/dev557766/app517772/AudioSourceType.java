package com.mivorio.dev557766.app517772;

/**
 * Where a track's audio comes from: URI is a file at a URL (it can be downloaded to the cache),
 * ASSET a file in the playlist's asset folder, STREAM a live stream. A station list names them in
 * any letter case.
 */
enum AudioSourceType
{
    URI,
    ASSET,
    STREAM;

    boolean isLiveStream()
    {
        return this == STREAM;
    }
}
