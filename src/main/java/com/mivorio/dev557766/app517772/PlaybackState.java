/*
 * Playback lifecycle states; StreamResultListener sets the service to Stopped after a stream
 * check.
 */
package com.mivorio.dev557766.app517772;

enum PlaybackState
{
    Stopped, 
    Preparing, 
    Playing, 
    Paused;
}
