/*
 * Passes the platform error callback on to MediaPlayerWrapper: it marks the wrapper ERROR, then
 * returns whatever the wrapper's errorListener returns.
 */
package com.mivorio.dev557766.app517772;

import android.media.MediaPlayer;

final class ErrorListenerAdapter implements MediaPlayer.OnErrorListener
{

    final MediaPlayerWrapper wrapper;

    ErrorListenerAdapter(MediaPlayerWrapper wrapper)
    {
        this.wrapper = wrapper;
    }

    @Override
    public final boolean onError(MediaPlayer player, int what, int extra)
    {
        wrapper.setState(PlayerState.ERROR);
        // With no listener this stays false, which MediaPlayer treats as unhandled and follows
        // with a completion callback.
        boolean handled = false;
        if(wrapper.errorListener != null)
            handled = wrapper.errorListener.onError(player, what, extra);
        return handled;
    }
}
