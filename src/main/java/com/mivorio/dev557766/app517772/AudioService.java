package com.mivorio.dev557766.app517772;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.session.MediaSession;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;

/**
 * Plays the bound playlist through a MediaPlayerWrapper: assets by file descriptor, files the
 * bound AudioCacheService holds by their path, everything else by its URL. A live stream's station
 * status is checked before it plays, and while it plays its title is polled from the stream and
 * from the station. State, position, now-playing text and errors are broadcast; a notification
 * and the media session show what plays. SoundboardService is its soundboard form.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
    MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, FocusListener {
    static final String EXTRA_TRACK_INDEX = "com.mivorio.dev557766.app517772.extra.TRACK_INDEX";
    static final String EXTRA_PLAYER_TYPE = "com.mivorio.dev557766.app517772.extra.PLAYER_TYPE";
    static final String EXTRA_STATE = "com.mivorio.dev557766.app517772.extra.STATE";
    static final String EXTRA_CURRENT_ITEM = "com.mivorio.dev557766.app517772.extra.CURRENT_ITEM";
    static final String EXTRA_SEEK_POSITION = "com.mivorio.dev557766.app517772.extra.SEEK_POSITION";
    static final String EXTRA_NOW_PLAYING_TEXT = "com.mivorio.dev557766.app517772.extra.NOW_PLAYING_TEXT";
    static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev557766.app517772.extra.ERROR_MESSAGE";
    static final String BROADCAST_STATE_CHANGED = "com.mivorio.dev557766.app517772.broadcast.STATE_CHANGED";
    static final String BROADCAST_POSITION_CHANGED = "com.mivorio.dev557766.app517772.broadcast.POSITION_CHANGED";
    static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED =
        "com.mivorio.dev557766.app517772.broadcast.NOW_PLAYING_TEXT_CHANGED";
    static final String BROADCAST_TRACK_CHANGED = "com.mivorio.dev557766.app517772.broadcast.TRACK_CHANGED";
    static final String BROADCAST_ERROR = "com.mivorio.dev557766.app517772.broadcast.ERROR";
    private static final String NOTIFICATION_CHANNEL = "playback";
    private static final float DUCK_VOLUME = 0.1f;

    /**
     * Station status polls (PlaybackCallback): the next one comes after ONLINE_DELAY with a
     * network, after OFFLINE_DELAY without.
     */
    static final long ONLINE_DELAY = 30000L;
    static final long OFFLINE_DELAY = 120000L;
    /**
     * Stream title polls (StreamUrlListener), with and without a network: the interval after a
     * title, the retry interval after a poll that gave none, and the number of such polls after
     * which polling stops.
     */
    static long metadataIntervalConnected = 15000L;
    static long metadataIntervalDisconnected = 30000L;
    static long metadataRetryIntervalConnected = 5000L;
    static long metadataRetryIntervalDisconnected = 20000L;
    static int maxMetadataRetriesConnected = 5;
    static int maxMetadataRetriesDisconnected = 2;

    final Handler handler = new Handler();
    MediaPlayerWrapper mController;
    PlaybackState mPlaybackState = PlaybackState.Stopped;
    AudioFocusHelper mAudioFocusHelper;
    AudioFocusState mAudioFocusState = AudioFocusState.NoFocusNoDuck;
    AudioCacheService cacheService;
    boolean cacheServiceBound;
    private final CacheServiceConnection cacheConnection = new CacheServiceConnection(this);
    private MediaSession mediaSession;
    Playlist playlist;
    AudioItem currentItem;
    private PlaybackListener listener;
    private int playerType;
    /**
     * Set by a player error; a live stream whose check comes back after one is not started.
     */
    boolean playbackFailed;
    private boolean pausedByFocusLoss;
    private String savedUri;
    private int savedPosition;
    private boolean resumePosition = true;
    private StreamMetadataTask streamCheck;
    private UrlMetadataTask tagsTask;
    /**
     * The station status poll: the posted request, named by the item's title, and its running
     * read.
     */
    PlayTask pendingRequest;
    private StreamMetadataTask statusTask;
    /**
     * The stream title poll.
     */
    int metadataRetryCount;
    private String metadataUrl;
    private StreamTitleTask metadataTask;

    final Runnable startPlaybackRunnable = new Runnable() {
        @Override
        public void run() {
            preparePlayer();
        }
    };

    private final Runnable updateRunnable = new ServiceUpdateRunnable(this);

    private final Runnable metadataRunnable = new Runnable() {
        @Override
        public void run() {
            metadataTask = new StreamTitleTask(new StreamUrlListener(AudioService.this));
            metadataTask.execute(metadataUrl);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        playerType = getServiceType();
        mController = new MediaPlayerWrapper();
        mController.preparedListener = this;
        mController.completionListener = this;
        mController.errorListener = this;
        mAudioFocusHelper = new AudioFocusHelper(this, this);
        mediaSession = new MediaSession(this, getClass().getSimpleName());
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        stopPlayback();
        handler.removeCallbacksAndMessages(null);
        mController.release();
        mediaSession.release();
        unbindService(cacheConnection);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (getPlayAction().equals(action)) {
                playIntent(intent);
            } else if (getPauseAction().equals(action)) {
                pause(true);
            } else if (getStopAction().equals(action)) {
                stopPlayback();
            } else if (getNextAction().equals(action) || getSkipAction().equals(action)) {
                skip();
            } else if (getPreviousAction().equals(action)) {
                previous();
            } else if (getRewindAction().equals(action)) {
                rewind();
            }
        }
        return START_NOT_STICKY;
    }

    public String getPlayAction() {
        return "com.mivorio.dev557766.app517772.audio.action.PLAY";
    }

    public String getPauseAction() {
        return "com.mivorio.dev557766.app517772.audio.action.PAUSE";
    }

    public String getStopAction() {
        return "com.mivorio.dev557766.app517772.audio.action.STOP";
    }

    public String getSkipAction() {
        return "com.mivorio.dev557766.app517772.audio.action.SKIP";
    }

    public String getRewindAction() {
        return "com.mivorio.dev557766.app517772.audio.action.REWIND";
    }

    public String getNextAction() {
        return "com.mivorio.dev557766.app517772.audio.action.NEXT";
    }

    public String getPreviousAction() {
        return "com.mivorio.dev557766.app517772.audio.action.PREVIOUS";
    }

    /**
     * The PLAYER_TYPE broadcast with the state when the play request names none.
     */
    int getServiceType() {
        return 0;
    }

    /**
     * The id of this service's notification.
     */
    int getNotificationId() {
        return 1;
    }

    // The hooks SoundboardService turns off.

    /**
     * Broadcasts the now-playing text.
     */
    protected void onStatusText(String text) {
        final Intent intent = new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
        intent.putExtra(EXTRA_NOW_PLAYING_TEXT, text);
        send(intent);
    }

    /**
     * Broadcasts the position, in milliseconds, every second while playing.
     */
    protected void onProgressText(String text, long seconds) {
        final Intent intent = new Intent(BROADCAST_POSITION_CHANGED);
        intent.putExtra(EXTRA_SEEK_POSITION, (int) (seconds * 1000L));
        send(intent);
    }

    /**
     * Remembers where the track was paused.
     */
    protected void onPauseStart() {
        saveState();
    }

    /**
     * Shows the notification for the track being prepared.
     */
    protected void onPrepareStart() {
        updateNotification(getNotificationText());
    }

    /**
     * Goes back to the position saveState kept for this track, unless setResumePosition(false)
     * asked for its start.
     */
    protected void onPrepareEnd() {
        if (resumePosition && savedPosition > 0 && currentItem != null && currentItem.getUri().equals(savedUri)) {
            mController.seekTo(savedPosition);
        }
        resumePosition = true;
    }

    /**
     * Ends the title polls of the stopped track.
     */
    protected void onStopEnd() {
        stopPolls();
    }

    final void send(final Intent intent) {
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    // What the screen calls.

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(final Playlist playlist) {
        this.playlist = playlist;
        if (playlist != null) {
            playlist.setState(mPlaybackState);
        }
    }

    /**
     * Gets each station status the service reads before a live stream plays.
     */
    public void setListener(final PlaybackListener listener) {
        this.listener = listener;
    }

    public ShuffleMode getShuffleMode() {
        return playlist != null ? playlist.getShuffleMode() : ShuffleMode.SEQUENTIAL;
    }

    public void setRepeatMode(final RepeatMode mode) {
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
    }

    public PlaybackState getState() {
        return mPlaybackState;
    }

    public boolean isPlaying() {
        return mPlaybackState == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return mPlaybackState == PlaybackState.Paused;
    }

    public boolean isStopped() {
        return mPlaybackState == PlaybackState.Stopped;
    }

    public boolean hasCurrentTrack() {
        return currentItem != null;
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    /**
     * The position in milliseconds, or -1 while nothing is playing or paused.
     */
    public int getPosition() {
        if (mPlaybackState == PlaybackState.Playing || mPlaybackState == PlaybackState.Paused) {
            return mController.getCurrentPosition();
        }
        return -1;
    }

    final String getTitle() {
        return currentItem != null ? currentItem.getTitle() : "";
    }

    /**
     * The title, and after a dash what the item's artist says (for a live stream, what it plays).
     */
    public String getNowPlayingText() {
        if (currentItem == null) {
            return "";
        }
        final String artist = currentItem.getArtist();
        return artist == null || artist.length() == 0 ? currentItem.getTitle() : currentItem.getTitle() + " - " + artist;
    }

    final String getNotificationText() {
        return getNowPlayingText();
    }

    /**
     * Keeps the current track and position, for onPrepareEnd.
     */
    public void saveState() {
        if (currentItem != null) {
            savedUri = currentItem.getUri();
            savedPosition = Math.max(getPosition(), 0);
        }
    }

    public void setResumePosition(final boolean resume) {
        resumePosition = resume;
    }

    /**
     * Stops and frees the player, so that it lets go of its file; the next track makes a new one.
     */
    public void releasePlayer() {
        stopPlayback();
        mController.release();
    }

    // Playing.

    /**
     * TRACK_INDEX, when given, picks the playlist's track.
     */
    void playIntent(final Intent intent) {
        playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, getServiceType());
        if (playlist != null && playlist.isValidIndex(intent.getIntExtra(EXTRA_TRACK_INDEX, -1))) {
            playlist.setCurrentIndex(intent.getIntExtra(EXTRA_TRACK_INDEX, -1));
        }
        play();
    }

    /**
     * Plays the playlist's current track (its first when none is current): resumes it when it is
     * paused and leaves it when it already plays.
     */
    public void play() {
        if (playlist == null || playlist.size() == 0) {
            return;
        }
        if (!playlist.isValidIndex(playlist.getCurrentIndex())) {
            playlist.setCurrentIndex(0);
        }
        final AudioItem item = playlist.getCurrentItem();
        if (AudioItem.isSame(item, currentItem) && mPlaybackState == PlaybackState.Paused) {
            resume();
        } else if (!AudioItem.isSame(item, currentItem) || mPlaybackState == PlaybackState.Stopped) {
            startItem(item);
        }
    }

    /**
     * A live stream plays once its station reports itself online (StreamResultListener).
     */
    private void startItem(final AudioItem item) {
        stopPolls();
        handler.removeCallbacks(startPlaybackRunnable);
        if (streamCheck != null) {
            streamCheck.cancel(true);
        }
        currentItem = item;
        playbackFailed = false;
        if (item.getTrackType().isLiveStream()) {
            resetPlayer();
            setPlaybackState(PlaybackState.Preparing);
            onPrepareStart();
            streamCheck = new StreamMetadataTask(listener, new StreamResultListener(this));
            streamCheck.execute(item.getStreamUrl());
        } else {
            preparePlayer();
        }
    }

    final void onStreamChecked() {
        streamCheck = null;
    }

    private void resetPlayer() {
        handler.removeCallbacks(updateRunnable);
        if (mController.state == PlayerState.RELEASED) {
            mController.recreatePlayer();
        } else {
            mController.reset();
        }
    }

    final void preparePlayer() {
        if (currentItem == null) {
            return;
        }
        resetPlayer();
        try {
            if (currentItem.isAsset()) {
                final AssetFileDescriptor afd = getAssets().openFd(currentItem.getPath());
                mController.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            } else if (cacheService != null && new File(cacheService.getPathFor(currentItem.getUri())).exists()) {
                mController.setDataSource(cacheService.getPathFor(currentItem.getUri()));
            } else {
                mController.setDataSource(currentItem.getStreamUrl());
            }
            setPlaybackState(PlaybackState.Preparing);
            onPrepareStart();
            mController.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            stopWithError(getString(R.string.error_accessing_audio_file));
        } catch (RuntimeException e) {
            e.printStackTrace();
            stopWithError(getString(R.string.error_accessing_audio_file));
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        onPrepareEnd();
        setPlaybackState(PlaybackState.Playing);
        startPlayer();
        notifyItemChanged();
        if (currentItem.getTrackType().isLiveStream()) {
            scheduleMetadataUpdate(currentItem.getStreamUrl(), 0L);
            schedule(currentItem.getTitle(), 0L);
        } else if (!currentItem.isAsset()) {
            tagsTask = new UrlMetadataTask(new StationChangeListener(this));
            tagsTask.execute(currentItem.getStreamUrl());
        }
    }

    /**
     * Starts the prepared or paused player with the audio focus, at a low volume while another app
     * lets it duck.
     */
    final void startPlayer() {
        updateFocusState();
        final float volume = mAudioFocusState == AudioFocusState.NoFocusCanDuck ? DUCK_VOLUME : 1f;
        mController.setVolume(volume, volume);
        mController.start();
        pausedByFocusLoss = false;
        handler.removeCallbacks(updateRunnable);
        handler.post(updateRunnable);
    }

    void updateFocusState() {
        if (mAudioFocusHelper != null && mAudioFocusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN)) {
            mAudioFocusState = AudioFocusState.Focused;
        }
    }

    private void resume() {
        startPlayer();
        setPlaybackState(PlaybackState.Playing);
    }

    /**
     * A pause the user asks for gives up the audio focus; one for a focus loss keeps it, and
     * playing resumes when the focus comes back.
     */
    final void pause(final boolean byUser) {
        if (mPlaybackState == PlaybackState.Playing && mController.isActionAllowed(PlayerAction.PAUSE)) {
            onPauseStart();
            mController.pause();
            handler.removeCallbacks(updateRunnable);
            pausedByFocusLoss = !byUser;
            if (byUser) {
                mAudioFocusHelper.abandonFocus();
                mAudioFocusState = AudioFocusState.NoFocusNoDuck;
            }
            setPlaybackState(PlaybackState.Paused);
        }
    }

    final void pauseIfPlaying() {
        if (mPlaybackState == PlaybackState.Playing) {
            pause(true);
        }
    }

    final void playIfPaused(final Intent intent) {
        if (mPlaybackState == PlaybackState.Paused) {
            playIntent(intent);
        }
    }

    final void stopPlayback() {
        handler.removeCallbacks(startPlaybackRunnable);
        handler.removeCallbacks(updateRunnable);
        if (streamCheck != null) {
            streamCheck.cancel(true);
            streamCheck = null;
        }
        if (mController.isActionAllowed(PlayerAction.STOP)) {
            mController.stop();
        } else if (mController.state != PlayerState.RELEASED) {
            mController.reset();
        }
        pausedByFocusLoss = false;
        mAudioFocusHelper.abandonFocus();
        mAudioFocusState = AudioFocusState.NoFocusNoDuck;
        setPlaybackState(PlaybackState.Stopped);
        onStopEnd();
        stopForeground(true);
    }

    final void stopWithError(final String message) {
        stopPlayback();
        final Intent intent = new Intent(BROADCAST_ERROR);
        intent.putExtra(EXTRA_ERROR_MESSAGE, message);
        send(intent);
    }

    /**
     * Moves to the playlist's next track as a manual step.
     */
    final void skip() {
        final AudioItem next = playlist != null ? playlist.next(AdvanceReason.MANUAL) : null;
        if (next != null) {
            startItem(next);
        }
    }

    final void previous() {
        final AudioItem previous = playlist != null ? playlist.previous() : null;
        if (previous != null) {
            startItem(previous);
        }
    }

    final void rewind() {
        if (mController.isActionAllowed(PlayerAction.SEEK_TO)) {
            mController.seekTo(0);
        }
    }

    /**
     * Plays the URL the intent carries as its data.
     */
    final void handleUrlIntent(final Intent intent) {
        if (intent.getDataString() != null) {
            final AudioItemBuilder builder = new AudioItemBuilder();
            builder.title = intent.getDataString();
            builder.uri = intent.getDataString();
            builder.path = intent.getDataString();
            builder.streamUrl = intent.getDataString();
            startItem(builder.build());
        }
    }

    /**
     * The end of a track moves on as the playlist's repeat mode says, or stops at the end.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        final AudioItem next = playlist != null ? playlist.next(AdvanceReason.COMPLETED) : null;
        if (next != null) {
            startItem(next);
        } else {
            stopPlayback();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        playbackFailed = true;
        stopWithError(getString(R.string.error_accessing_audio_file));
        return true;
    }

    @Override
    public void onFocusGained() {
        mAudioFocusState = AudioFocusState.Focused;
        if (mPlaybackState == PlaybackState.Playing) {
            mController.setVolume(1f, 1f);
        } else if (mPlaybackState == PlaybackState.Paused && pausedByFocusLoss) {
            resume();
        }
    }

    @Override
    public void onFocusLost(boolean canDuck) {
        mAudioFocusState = canDuck ? AudioFocusState.NoFocusCanDuck : AudioFocusState.NoFocusNoDuck;
        if (mPlaybackState == PlaybackState.Playing) {
            if (canDuck) {
                mController.setVolume(DUCK_VOLUME, DUCK_VOLUME);
            } else {
                pause(false);
            }
        }
    }

    /**
     * Broadcasts the state, with the player type and the current item.
     */
    final void setPlaybackState(final PlaybackState state) {
        mPlaybackState = state;
        if (playlist != null) {
            playlist.setState(state);
        }
        final Intent intent = new Intent(BROADCAST_STATE_CHANGED);
        intent.putExtra(EXTRA_STATE, state.name());
        intent.putExtra(EXTRA_PLAYER_TYPE, playerType);
        intent.putExtra(EXTRA_CURRENT_ITEM, currentItem);
        send(intent);
    }

    /**
     * Broadcasts the position and posts itself again every second while playing
     * (ServiceUpdateRunnable).
     */
    final void updateState() {
        if (mPlaybackState == PlaybackState.Playing) {
            final int position = mController.getCurrentPosition();
            onProgressText(TimeFormatter.formatTime(position), position / 1000);
            handler.postDelayed(updateRunnable, 1000L);
        }
    }

    // What plays: notification, media session, now-playing text.

    final void updateNotification(final String text) {
        final NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL, getString(R.string.app_name),
            NotificationManager.IMPORTANCE_LOW));
        final Notification notification = new Notification.Builder(this, NOTIFICATION_CHANNEL)
            .setSmallIcon(R.drawable.ic_launcher_icon)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(text)
            .setOngoing(true)
            .build();
        startForeground(getNotificationId(), notification);
    }

    final void updateMediaSessionMetadata() {
        if (currentItem != null) {
            mediaSession.setMetadata(new android.media.MediaMetadata.Builder()
                .putString(android.media.MediaMetadata.METADATA_KEY_TITLE, currentItem.getTitle())
                .putString(android.media.MediaMetadata.METADATA_KEY_ARTIST, currentItem.getArtist())
                .build());
        }
    }

    final void sendNowPlayingText() {
        onStatusText(getNowPlayingText());
    }

    /**
     * Announces a changed current item: media session, now-playing text and TRACK_CHANGED.
     */
    final void notifyItemChanged() {
        updateMediaSessionMetadata();
        sendNowPlayingText();
        final Intent intent = new Intent(BROADCAST_TRACK_CHANGED);
        intent.putExtra(EXTRA_CURRENT_ITEM, currentItem);
        send(intent);
    }

    // The title polls of a live stream.

    /**
     * Posts the station status poll named by id (PlayTask), replacing a pending one.
     */
    final void schedule(final String id, final long delay) {
        if (pendingRequest != null) {
            handler.removeCallbacks(pendingRequest);
        }
        pendingRequest = new PlayTask(this, id);
        handler.postDelayed(pendingRequest, delay);
    }

    /**
     * Reads the station status of the current live stream, when the poll named by id is its own.
     * PlaybackCallback takes the result.
     */
    final void play(final String id) {
        if (statusTask == null && currentItem != null && currentItem.getTrackType().isLiveStream()
            && id.equals(currentItem.getTitle()) && mPlaybackState != PlaybackState.Stopped) {
            statusTask = new StreamMetadataTask(new PlaybackCallback(this));
            statusTask.execute(currentItem.getStreamUrl());
        }
    }

    final void onResolveFinished() {
        statusTask = null;
    }

    /**
     * Ends the station status poll named by id.
     */
    final void remove(final String id) {
        if (pendingRequest != null && pendingRequest.getId().equals(id)) {
            handler.removeCallbacks(pendingRequest);
            pendingRequest = null;
            if (statusTask != null) {
                statusTask.cancel(true);
                statusTask = null;
            }
        }
    }

    /**
     * Reads the stream's own title after the delay; StreamUrlListener takes the result.
     */
    final void scheduleMetadataUpdate(final String url, final long delay) {
        metadataUrl = url;
        handler.postDelayed(metadataRunnable, delay);
    }

    final void cancelMetadataUpdate() {
        handler.removeCallbacks(metadataRunnable);
    }

    final void resetMetadataRetries() {
        metadataRetryCount = 0;
    }

    /**
     * Ends both title polls and the tag read of the current item; the station poll is removed
     * once the handler comes to it (RemoveTask).
     */
    private void stopPolls() {
        cancelMetadataUpdate();
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        metadataRetryCount = 0;
        if (tagsTask != null) {
            tagsTask.cancel(true);
            tagsTask = null;
        }
        if (pendingRequest != null) {
            handler.post(new RemoveTask(this, pendingRequest.getId()));
        }
    }
}
