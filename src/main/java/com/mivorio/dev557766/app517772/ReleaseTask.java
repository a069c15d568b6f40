/*
 * A Runnable that releases one MediaPlayer; MediaPlayerWrapper runs it on a new thread when it
 * releases a player during PREPARING.
 */
package com.mivorio.dev557766.app517772;

import android.media.MediaPlayer;

final class ReleaseTask implements Runnable
{

    private MediaPlayer player;

    ReleaseTask(MediaPlayer player)
    {
        this.player = player;
    }

    @Override
    public final void run()
    {
        if(player != null)
        {
            player.release();
            // Clearing the reference makes a second run do nothing.
            player = null;
        }
    }
}
