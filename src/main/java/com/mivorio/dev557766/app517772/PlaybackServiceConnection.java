/*
 * Links the activity to the playback service. On connect it stores the service, marks it bound,
 * refreshes the now-playing state and resumes a paused playlist. It then reconciles the activity's
 * playlist with the service's and, on a first load, shows the first item. On disconnect only
 * serviceBound is cleared, and audioService keeps its last value.
 */
package com.mivorio.dev557766.app517772;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection
    implements ServiceConnection
{

    PlaybackServiceConnection(Radio133884 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceBound = true;
        Radio133884.syncPlayback();
        radio.updateNowPlaying();
        if(radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
            Radio133884.resumePlayback(radio);
        if(radio.playlist != null && radio.audioService != null)
        {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            // If the service has no playlist or an empty one, it takes the activity's playlist and
            // starts playing it. If the service already holds a different playlist, the activity
            // adopts the service's playlist instead and points its list adapter at it.
            if(servicePlaylist == null || servicePlaylist.size() == 0)
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.play();
                radio.audioService.setListener(Radio133884.getPlaybackListener());
            } else
            if(radio.playlist.differsFrom(servicePlaylist))
            {
                radio.playlist = servicePlaylist;
                radio.audioService.play();
                radio.audioService.setListener(Radio133884.getPlaybackListener());
                Radio133884.getPlaybackListener();
                PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                if(playlistadapter != null)
                    playlistadapter.setPlaylist(servicePlaylist);
            }
            Radio133884.getPlaybackListener();
            // firstLoad is only checked when the activity has a playlist and the service is
            // present.
            if(radio.firstLoad)
            {
                Radio133884.loadFirstItem(radio);
                Radio133884.showFirstItem(radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.serviceBound = false;
    }

    final Radio133884 radio;
}
