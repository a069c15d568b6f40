/*
 * Holds one MediaPlayerWrapper reference, set when the holder is constructed.
 */
package com.mivorio.dev557766.app517772;

public final class PlayerHolder
{
    final MediaPlayerWrapper wrapper;


    public PlayerHolder(MediaPlayerWrapper wrapper)
    {
        this.wrapper = wrapper;
    }
}
