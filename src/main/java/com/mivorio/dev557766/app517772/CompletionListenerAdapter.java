/*
 * Passes the platform completion callback on to MediaPlayerWrapper: it marks the wrapper
 * PLAYBACK_COMPLETED first, then calls the wrapper's completionListener if one is set.
 */
package com.mivorio.dev557766.app517772;

import android.media.MediaPlayer;

final class CompletionListenerAdapter implements MediaPlayer.OnCompletionListener
{

    final MediaPlayerWrapper wrapper;

    CompletionListenerAdapter(MediaPlayerWrapper wrapper)
    {
        this.wrapper = wrapper;
    }

    @Override
    public final void onCompletion(MediaPlayer player)
    {
        wrapper.setState(PlayerState.PLAYBACK_COMPLETED);
        if(wrapper.completionListener != null)
            wrapper.completionListener.onCompletion(player);
    }
}
