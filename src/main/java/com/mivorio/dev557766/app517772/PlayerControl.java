/*
 * Minimal playback contract: start playback and report whether it is playing.
 */
package com.mivorio.dev557766.app517772;

public interface PlayerControl
{
    void play();
    
    boolean isPlaying();
}
