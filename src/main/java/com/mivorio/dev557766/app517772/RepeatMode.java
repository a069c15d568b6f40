package com.mivorio.dev557766.app517772;

/**
 * OFF stops after the last track, ONE_TRACK plays the current track again when it completes,
 * ALL_TRACKS starts over after the last track.
 */
enum RepeatMode
{
    OFF,
    ONE_TRACK,
    ALL_TRACKS
}
