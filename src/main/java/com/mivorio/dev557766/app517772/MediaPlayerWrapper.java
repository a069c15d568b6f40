/*
 * Wraps one android MediaPlayer in its own PlayerState machine, so callers get an
 * IllegalStateException or a default value instead of reaching the platform player in a state that
 * PlayerAction does not allow. Most public calls record their action with setAction, check
 * isActionAllowed against state, call the player, and then move state. The three listener adapters
 * also set state from platform callbacks. For http, https and rtsp paths the wrapper keeps its own
 * playback clock in playStartMillis and accumulatedPositionMillis, and getCurrentPosition reads
 * that clock while the player reports zero. recreatePlayer replaces the player with a fresh one
 * and returns everything to IDLE.
 */
package com.mivorio.dev557766.app517772;

import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;

public final class MediaPlayerWrapper
{
    MediaPlayer player = null;
    /**
     * Set by whichever setDataSource overload last succeeded; isNetworkUrl only looks at
     * PATH_OR_URL sources.
     */
    DataSourceType dataSourceType = DataSourceType.NONE;
    /**
     * Empty when no data source is set. recreatePlayer sets it back to empty, and clears the
     * tracked clock.
     */
    String dataSourcePath = "";
    volatile PlayerState state = PlayerState.IDLE;
    volatile PlayerAction lastAction = PlayerAction.NONE;
    private PlayerCallback callback;
    private PlayerEventListener eventListener;
    MediaPlayer.OnPreparedListener preparedListener;
    MediaPlayer.OnCompletionListener completionListener;
    MediaPlayer.OnErrorListener errorListener;
    MediaPlayer.OnInfoListener infoListener;
    MediaPlayer.OnSeekCompleteListener seekCompleteListener;
    private MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener;
    private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;
    PlayerHolder holder;
    // track playback position manually for network streams while
    // MediaPlayer.getCurrentPosition() returns zero
    boolean trackingPosition;
    /**
     * Wall-clock time when the tracked clock last started running, or 0 while it is stopped; it
     * only has meaning while trackingPosition is true.
     */
    long playStartMillis;
    /**
     * Playback time counted before playStartMillis. For example, play for 4000 ms, pause and play
     * again: this holds 4000 while playStartMillis starts over.
     */
    long accumulatedPositionMillis;

    /**
     * The adapters are kept in fields so recreatePlayer can attach the same instances to each new
     * player.
     */
    private MediaPlayer.OnPreparedListener internalPreparedListener = new PreparedListenerAdapter(this);

    private MediaPlayer.OnCompletionListener internalCompletionListener = new CompletionListenerAdapter(this);

    private MediaPlayer.OnErrorListener internalErrorListener = new ErrorListenerAdapter(this);

    MediaPlayerWrapper()
    {
        player = new MediaPlayer();
        player.setOnPreparedListener(internalPreparedListener);
        player.setOnCompletionListener(internalCompletionListener);
        player.setOnErrorListener(internalErrorListener);
    }

    private boolean isPreparing()
    {
        return state == PlayerState.PREPARING;
    }

    public void recreatePlayer()
    {
        // While PREPARING, the old player is released on a new thread through ReleaseTask, so this
        // call does not run release itself. Otherwise it is released here. A null player, as left
        // by release, is skipped.
        if (isPreparing())
        {
            (new Thread(new ReleaseTask(player))).start();
        }
        else if (player != null)
            player.release();
        player = new MediaPlayer();
        setState(PlayerState.IDLE);
        lastAction = PlayerAction.NONE;
        dataSourceType = DataSourceType.NONE;
        dataSourcePath = "";
        playStartMillis = 0;
        accumulatedPositionMillis = 0;

        // A new MediaPlayer has no listeners, so the internal adapters and any optional listeners
        // that are set must be attached again.
        player.setOnPreparedListener(internalPreparedListener);
        player.setOnCompletionListener(internalCompletionListener);
        player.setOnErrorListener(internalErrorListener);
        if (bufferingUpdateListener != null)
            player.setOnBufferingUpdateListener(bufferingUpdateListener);
        if (infoListener != null)
            player.setOnInfoListener(infoListener);
        if (seekCompleteListener != null)
            player.setOnSeekCompleteListener(seekCompleteListener);
        if (videoSizeChangedListener != null)
            player.setOnVideoSizeChangedListener(videoSizeChangedListener);
    }

    public void setVolume(float leftVolume, float rightVolume)
    {
        // setAction runs before the check, so lastAction names the attempted action even when the
        // call then throws; the other guarded methods follow the same order.
        setAction(PlayerAction.SET_VOLUME);
        if (!isActionAllowed(PlayerAction.SET_VOLUME))
            throw new IllegalStateException();
        player.setVolume(leftVolume, rightVolume);
    }

    public void seekTo(int msec)
    {
        setAction(PlayerAction.SEEK_TO);
        if (!isActionAllowed(PlayerAction.SEEK_TO))
            throw new IllegalStateException();
        player.seekTo(msec);

        // A seek moves the tracked clock: the total becomes the target, and the clock runs from
        // now only while STARTED. For example, seekTo(30000) while PAUSED gives 30000 and 0, and a
        // later start() sets the clock running.
        if (trackingPosition)
        {
            accumulatedPositionMillis = msec;
            playStartMillis = (state == PlayerState.STARTED) ?
                System.currentTimeMillis() : 0;
        }
    }

    void setAction(PlayerAction action)
    {
        if (action.isRecorded())
            lastAction = action;
    }

    void setState(PlayerState newState)
    {
        // Writes only on a change; state is volatile, so a value set by a listener adapter on
        // another thread is seen here.
        if (newState != state)
        {
            this.state = newState;
        }
    }

    public void setDataSource(String path) throws IOException
    {
        setAction(PlayerAction.SET_DATA_SOURCE);
        // Only an IDLE wrapper accepts a source; after a source is set or an error occurs, reset
        // or recreatePlayer must bring it back to IDLE.
        if (state != PlayerState.IDLE)
            throw new IllegalStateException();
        try
        {
            player.setDataSource(path);
            dataSourceType = DataSourceType.PATH_OR_URL;
            dataSourcePath = path;
            setState(PlayerState.INITIALIZED);
            // Must come after setState(INITIALIZED): isNetworkUrl needs a playable state, and
            // INITIALIZED is one, so an http, https or rtsp path turns tracking on.
            trackingPosition = isNetworkUrl();
        }
        catch (IllegalArgumentException ex)
        {
            // Every failure leaves the wrapper in ERROR before the exception goes on to the
            // caller.
            setState(PlayerState.ERROR);
            throw ex;
        }
        catch (IllegalStateException ex)
        {
            setState(PlayerState.ERROR);
            throw ex;
        }
        catch (IOException ex)
        {
            setState(PlayerState.ERROR);
            throw ex;
        }
    }

    public void setDataSource(FileDescriptor fd, long offset, long length) throws IOException
    {
        setAction(PlayerAction.SET_DATA_SOURCE);
        if (state != PlayerState.IDLE)
            throw new IllegalStateException();
        try
        {
            player.setDataSource(fd, offset, length);
            dataSourceType = DataSourceType.FILE_DESCRIPTOR;
            dataSourcePath = "";
            setState(PlayerState.INITIALIZED);
            // A descriptor has no URL, so its position is never tracked by hand.
            trackingPosition = false;
        }
        catch (IllegalArgumentException | IllegalStateException | IOException ex)
        {
            setState(PlayerState.ERROR);
            throw ex;
        }
    }

    public void prepare() throws IOException
    {
        setAction(PlayerAction.PREPARE);
        if (!isActionAllowed(PlayerAction.PREPARE))
            throw new IllegalStateException();
        setState(PlayerState.PREPARING);
        try
        {
            player.prepare();
        }
        catch (IOException | IllegalStateException ex)
        {
            setState(PlayerState.ERROR);
            throw ex;
        }
        // The prepared listener has already set PREPARED unless an error came first.
        if (state == PlayerState.PREPARING)
            setState(PlayerState.PREPARED);
    }

    /**
     * PREPARING until the prepared listener sets PREPARED.
     */
    public void prepareAsync()
    {
        setAction(PlayerAction.PREPARE);
        if (!isActionAllowed(PlayerAction.PREPARE))
            throw new IllegalStateException();
        setState(PlayerState.PREPARING);
        player.prepareAsync();
    }

    public void start()
    {
        setAction(PlayerAction.START);
        if (!isActionAllowed(PlayerAction.START))
            throw new IllegalStateException();
        player.start();
        // Starts the clock only when it is stopped, so calling start() while already playing keeps
        // the elapsed time; after a pause, playStartMillis is 0 and this starts the clock again.
        if (trackingPosition && (playStartMillis == 0))
            playStartMillis = System.currentTimeMillis();
        setState(PlayerState.STARTED);
    }

    /**
     * A stopped player starts again from the beginning after prepare, so the tracked clock is
     * cleared.
     */
    public void stop()
    {
        setAction(PlayerAction.STOP);
        if (!isActionAllowed(PlayerAction.STOP))
            throw new IllegalStateException();
        player.stop();
        playStartMillis = 0;
        accumulatedPositionMillis = 0;
        setState(PlayerState.STOPPED);
    }

    public int getDuration()
    {
        setAction(PlayerAction.GET_DURATION);
        // Returns 0 instead of throwing when the state does not allow the query.
        return isActionAllowed(PlayerAction.GET_DURATION) ? player.getDuration() : 0;
    }

    public void setLooping(boolean looping)
    {
        setAction(PlayerAction.SET_LOOPING);
        if (!isActionAllowed(PlayerAction.SET_LOOPING))
            throw new IllegalStateException();
        player.setLooping(looping);
    }

    public boolean isInPlayableState()
    {
        // isPlaying goes through setAction, so this check can change lastAction.
        return isPlaying() || isPaused() || (state == PlayerState.INITIALIZED) ||
            (state == PlayerState.PREPARING) || (state == PlayerState.PREPARED) ||
            (state == PlayerState.PLAYBACK_COMPLETED);
    }

    public boolean isActionAllowed(PlayerAction action)
    {
        return action.isAllowedIn(state);
    }

    public boolean isNetworkUrl()
    {
        boolean result = isInPlayableState() && (dataSourceType == DataSourceType.PATH_OR_URL);
        if (result)
        {
            String url = dataSourcePath;
            result = false;
            if (url != null)
            {
                // A case-insensitive scheme prefix test; the length guard keeps substring from
                // throwing on strings shorter than the scheme, such as "rt".
                result =
                    ((url.length() >= "http:".length()) && "http:".equalsIgnoreCase(url.substring(0, "http:".length()))) ||
                    ((url.length() >= "https:".length()) && "https:".equalsIgnoreCase(url.substring(0, "https:".length()))) ||
                    ((url.length() >= "rtsp:".length()) && "rtsp:".equalsIgnoreCase(url.substring(0, "rtsp:".length())));
            }
        }
        return result;
    }

    public boolean isPlaying()
    {
        setAction(PlayerAction.IS_PLAYING);
        boolean result = false;
        // Returns false without touching the player when the state does not allow the query.
        if (isActionAllowed(PlayerAction.IS_PLAYING))
            result = player.isPlaying();
        return result;
    }

    public boolean isPaused()
    {
        return state == PlayerState.PAUSED;
    }

    public void pause()
    {
        setAction(PlayerAction.PAUSE);
        if (!isActionAllowed(PlayerAction.PAUSE))
            throw new IllegalStateException();
        player.pause();
 
        // Adds the running span to the total and stops the clock. For example, started at 10000
        // with 2000 accumulated and paused at 13000: the total becomes 5000 and the start becomes
        // 0.
        if (trackingPosition && (playStartMillis > 0))
        {
            accumulatedPositionMillis += (System.currentTimeMillis() - playStartMillis);
            playStartMillis = 0;
        }

        setState(PlayerState.PAUSED);
    }

    public void reset()
    {
        setAction(PlayerAction.RESET);
        // reset skips the isActionAllowed check and ends in IDLE, where setDataSource is accepted
        // again.
        player.reset();

        if (trackingPosition)
        {
            playStartMillis = 0;
            accumulatedPositionMillis = 0;
        }

        setState(PlayerState.IDLE);
    }

    public synchronized void release()
    {
        // Read before setState(RELEASING) overwrites PREPARING.
        boolean preparing = isPreparing();
        setAction(PlayerAction.RELEASE);
        setState(PlayerState.RELEASING);
        if (preparing)
        {
            (new Thread(new ReleaseTask(player))).start();
        }
        else
            player.release();
        setState(PlayerState.RELEASED);
        // After this, recreatePlayer, which skips a null player, is the only method here that puts
        // in a new player.
        player = null;
    }

    public int getCurrentPosition()
    {
        setAction(PlayerAction.GET_CURRENT_POSITION);
        int result = 0;
        if (isActionAllowed(PlayerAction.GET_CURRENT_POSITION))
        {
            if (trackingPosition)
            {
                result = player.getCurrentPosition();
                // While the platform reports 0, the position is the tracked total plus the running
                // span; for example, 5000 accumulated with a start 2000 ms ago gives 7000.
                if (result == 0)
                {
                    if ((accumulatedPositionMillis > 0) || (playStartMillis > 0))
                    {
                        result = (int)(accumulatedPositionMillis + 
                            ((playStartMillis > 0) ?
                            (System.currentTimeMillis() - playStartMillis) : 0));
                    }
                }
                else
                {
                    // The first non-zero platform position ends tracking for this source, so later
                    // calls read the player directly.
                    accumulatedPositionMillis = 0;
                    playStartMillis = 0;
                    trackingPosition = false;
                }
            }
            else
                result = player.getCurrentPosition();
        }
        return result;
    }
}
