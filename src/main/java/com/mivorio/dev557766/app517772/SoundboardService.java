/*
 * An AudioService for the soundboard that maps its own action strings onto the base class's
 * playback operations in onStartCommand. A play request rewinds a sound that is already playing
 * before the base class takes over, so tapping again restarts the sound. Once the player is
 * prepared, the service sets the Playing state, shows a notification with the title and starts
 * playback. The status, progress, pause, prepare and stop hooks do nothing. Audio focus is
 * requested on the music stream only while it is not already held.
 */
package com.mivorio.dev557766.app517772;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService 
{
    @Override
	public IBinder onBind(Intent intent) 
    {
        // Each bind gets a new binder wrapping this service.
        return new ServiceBinder(this);
    }
    
    /**
     * Status and progress text are ignored for the soundboard.
     */
    @Override
	protected final void onStatusText(String text) 
    {
    }
	
    @Override
    protected final void onProgressText(String text, long seconds) 
    {
    }

    @Override
	final void playIntent(Intent intent) 
    {
        // When a sound is playing and the controller allows seeking, it is first moved back to the
        // start, and then the base class handles the new play request.
        if ((mPlaybackState == PlaybackState.Playing) && (mController != null) && (mController.isActionAllowed(PlayerAction.SEEK_TO)))
        {
            mController.seekTo(0);
        }
        super.playIntent(intent);
    }

    @Override
	final int getServiceType() 
    {
        return 1;
    }
	
    @Override
	final int getNotificationId() 
    {
        return 2;
    }
	
    @Override
    protected final void onPauseStart() 
    {
        // Do nothing
    }
	
    @Override
    protected final void onPrepareEnd() 
    {
        // Do nothing
    }

    @Override
    protected final void onPrepareStart() 
    {
        // Do nothing
    }
	
	@Override
	protected final void onStopEnd() 
	{
        // Do nothing
	}
	
    @Override
	final void updateFocusState() 
    {
    	// Requests focus only while it is not held. The state changes only when the request
    	// succeeds, so a refused request leaves the state as it was and a later call tries again.
    	if ((mAudioFocusState != AudioFocusState.Focused)
    		&& (mAudioFocusHelper != null)
    		&& (mAudioFocusHelper.requestFocus(AudioManager.STREAM_MUSIC))) 
    	{	
        	mAudioFocusState = AudioFocusState.Focused;
        }
    }
    
	@Override
    public final String getPlayAction() 
    {
        return "com.mivorio.dev557766.app517772.soundboard.action.PLAY";
    }

    @Override
	public final String getPauseAction() 
    {
        return "com.mivorio.dev557766.app517772.soundboard.action.PAUSE";
    }

    @Override
	public final String getStopAction() 
    {
        return "com.mivorio.dev557766.app517772.soundboard.action.STOP";
    }
	
    @Override
	public final String getSkipAction() 
    {
        return "com.mivorio.dev557766.app517772.soundboard.action.SKIP";
    }

    @Override
    public final String getRewindAction() 
    {
        return "com.mivorio.dev557766.app517772.soundboard.action.REWIND";
    }

    @Override
	public void onPrepared(MediaPlayer mp) 
    {
    	// The state becomes Playing before the notification is updated and before the player
    	// starts.
    	setPlaybackState(PlaybackState.Playing);

    	// For example, a title of Bell gives "Bell (" followed by the playing string and then ")".
    	String notifyText = getTitle() 
    			+ " (" 
    			+ this.getString(R.string.audio_notification_playing)
    			+ ")";

    	updateNotification(notifyText);
    			
    	startPlayer();
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{	
        // A null intent is ignored, and so is any action that matches none of the strings below.
        if (intent != null) 
        {
            String action = intent.getAction();
            
            if ("com.mivorio.dev557766.app517772.soundboard.action.PLAY".equals(action)) 
            {
                playIntent(intent);
            } 
            else if ("com.mivorio.dev557766.app517772.soundboard.action.PAUSE".equals(action)) 
            {
                pause(true);
            } 
            else if ("com.mivorio.dev557766.app517772.soundboard.action.SKIP".equals(action)) 
            {
                skip();
            } 
            else if ("com.mivorio.dev557766.app517772.soundboard.action.STOP".equals(action)) 
            {
                stopPlayback();
            } 
            else if ("com.mivorio.dev557766.app517772.soundboard.action.REWIND".equals(action)) 
            {
                rewind();
            } 
            else if ("com.mivorio.dev557766.app517772.soundboard.action.URL".equals(action)) 
            {
            	handleUrlIntent(intent);
            }
            else if ("com.mivorio.dev557766.app517772.soundboard.action.PAUSE_IF_PLAYING".equals(action)) 
            {
            	pauseIfPlaying();
            }
            else if ("com.mivorio.dev557766.app517772.soundboard.action.PLAY_IF_PAUSED".equals(action)) 
            {
            	playIfPaused(intent);
            }
        }

        // START_NOT_STICKY: if the process is killed, the system recreates the service only when
        // intents are still pending.
        return START_NOT_STICKY;
	}
}
