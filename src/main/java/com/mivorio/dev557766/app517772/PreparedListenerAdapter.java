/*
 * Passes the platform prepared callback on to MediaPlayerWrapper: it sets PREPARED, which ends a
 * prepareAsync, then calls the wrapper's preparedListener if one is set.
 */
package com.mivorio.dev557766.app517772;

import android.media.MediaPlayer;

final class PreparedListenerAdapter implements MediaPlayer.OnPreparedListener
{

    final MediaPlayerWrapper wrapper;

    PreparedListenerAdapter(MediaPlayerWrapper wrapper)
    {
        this.wrapper = wrapper;
    }

    @Override
    public final void onPrepared(MediaPlayer player)
    {
        wrapper.setState(PlayerState.PREPARED);
        if(wrapper.preparedListener != null)
            wrapper.preparedListener.onPrepared(player);
    }
}
