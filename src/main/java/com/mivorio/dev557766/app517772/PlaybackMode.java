/*
 * An enum with two constants, STREAM and DOWNLOAD_AND_PLAY, and no behaviour of its own.
 */
package com.mivorio.dev557766.app517772;

enum PlaybackMode
{
    STREAM,
    DOWNLOAD_AND_PLAY
}
