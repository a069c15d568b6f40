/*
 * The states MediaPlayerWrapper moves through; the listener adapters set PREPARED,
 * PLAYBACK_COMPLETED and ERROR.
 */
package com.mivorio.dev557766.app517772;

public enum PlayerState
{
    IDLE,
    ERROR,
    INITIALIZED,
    PREPARING,
    PREPARED,
    STARTED,
    STOPPED,
    PLAYBACK_COMPLETED,
    PAUSED,
    RELEASING,
    RELEASED
}
