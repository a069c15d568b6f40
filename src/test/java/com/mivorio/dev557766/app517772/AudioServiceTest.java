/*
 * Robolectric tests that drive the audio service and its soundboard subclass only through
 * start-command intents, then check the player's data source, the service state, the notification
 * text and the broadcasts it sent. Each test first calls bind, which creates the cache service,
 * makes the service's bind to it resolve, and hands the service its playlist; only then can
 * command send actions. A LocalHttpServer supplies station status pages and ICY streams for the
 * live-stream tests. The main looper runs only when a helper idles it, so every step that posts
 * work is followed by idle, idleFor or await.
 */
package com.mivorio.dev557766.app517772;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest
{
    /**
     * Prefix of the actions the plain audio service takes; the soundboard service uses BOARD
     * instead.
     */
    private static final String ACTION = "com.mivorio.dev557766.app517772.audio.action.";
    private static final String BOARD = "com.mivorio.dev557766.app517772.soundboard.action.";
    /**
     * Used both as the asset item's path and as the name every file-descriptor data source is
     * mapped to, so an asset opened by descriptor matches this registered media info.
     */
    private static final String ASSET = "Radio133884/radio_playlist_517772_557766_133884/station-ident.wav";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Opened in the constructor and closed in tearDown, so each test instance has its own server.
     */
    private final LocalHttpServer server;
    private ServiceController<? extends AudioService> controller;
    private AudioService service;

    public AudioServiceTest() throws Exception
    {
        server = new LocalHttpServer();
    }

    @After
    public void tearDown()
    {
        server.close();
        // Clears the media infos registered with the shadow player and the descriptor transform
        // set in the first test.
        DataSource.reset();
        // The polling test lowers these statics; setting them back to 15000, 5000 and 5 keeps its
        // values out of the other tests.
        AudioService.metadataIntervalConnected = 15000L;
        AudioService.metadataRetryIntervalConnected = 5000L;
        AudioService.maxMetadataRetriesConnected = 5;
    }

    /**
     * Builds an item whose uri, path and stream URL are all the given URL, so whichever field the
     * service reads resolves to the same data source.
     */
    private static AudioItem item(AudioSourceType type, String title, String url)
    {
        AudioItemBuilder builder = new AudioItemBuilder();
        builder.sourceType = type;
        builder.title = title;
        builder.uri = url;
        builder.path = url;
        builder.streamUrl = url;
        // Registers the URL with the shadow player: live streams get a duration of 3600000 ms (an
        // hour), others 60000 ms, both with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(type.isLiveStream() ? 3600000 : 60000, 0));
        return builder.build();
    }

    /** Creates the service as Android does, with the cache service it binds, and binds it with the playlist. */
    private void bind(Class<? extends AudioService> type, AudioItem... items)
    {
        // The cache service must exist before the audio service is created, because its binder is
        // what a bindService call for this intent is given.
        AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AudioCacheService.class),
            new ComponentName(app, AudioCacheService.class), cache.onBind(null));
        controller = Robolectric.buildService(type).create();
        // The service instance comes back through its binder's getService, not from the
        // controller.
        service = (AudioService) ((ServiceBinder) controller.get().onBind(new Intent())).getService();
        // Runs the posted connection callback, after which cacheServiceBound must be true.
        idle();
        assertTrue(service.cacheServiceBound);
        service.setPlaylist(new Playlist("radio", "Radio", Arrays.asList(items), new Bundle(), 0, new Bundle()));
    }

    private void command(String action, int trackIndex)
    {
        Intent intent = new Intent(action);
        if (trackIndex >= 0)
            intent.putExtra("com.mivorio.dev557766.app517772.extra.TRACK_INDEX", trackIndex);
        // Player type 3 is echoed in every STATE_CHANGED broadcast, as the first test checks.
        intent.putExtra("com.mivorio.dev557766.app517772.extra.PLAYER_TYPE", 3);
        // Flags 0 and start id 1; the idle afterwards runs whatever the command posted.
        controller.withIntent(intent).startCommand(0, 1);
        idle();
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each round sleeps 10 ms of real time so background threads such as network reads can
     * progress, then advances the main looper by 20 ms. After about 500 rounds with the condition
     * still false, the test fails.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException
    {
        for (int i = 0; !condition.getAsBoolean(); i++)
        {
            if (i > 500)
                fail("timed out");
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The extra of every broadcast of the kind sent so far (an item by its title). */
    private List<String> sent(String kind, String extra)
    {
        // Broadcasts pile up until forget clears them, so the list covers everything since then,
        // in sending order; an absent extra is recorded as "null".
        List<String> values = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents())
            if (("com.mivorio.dev557766.app517772.broadcast." + kind).equals(intent.getAction()))
            {
                Object value = intent.getExtras().get("com.mivorio.dev557766.app517772.extra." + extra);
                values.add(value instanceof AudioItem ? ((AudioItem) value).getTitle() : String.valueOf(value));
            }
        return values;
    }

    private void forget()
    {
        shadowOf(app).clearBroadcastIntents();
    }

    private void complete()
    {
        // Fires the completion callback of whichever player the controller holds now, as if its
        // track ended.
        shadowOf(service.mController.player).invokeCompletionListener();
        idle();
    }

    private DataSource source()
    {
        return shadowOf(service.mController.player).getDataSource();
    }

    private String notificationText()
    {
        return shadowOf(service).getLastForegroundNotification().extras.getString("android.text");
    }

    @Test
    public void playsAssetsCachedFilesAndUrlsAndStepsThroughThePlaylist() throws Exception
    {
        AudioItem cached = item(AudioSourceType.URI, "Cached", "http://files.example/cached.mp3");
        // Every descriptor data source is named ASSET, so the asset item opened through a
        // descriptor finds the media info registered for ASSET.
        DataSource.setFileDescriptorTransform((fd, offset) -> ASSET);
        bind(AudioService.class, item(AudioSourceType.ASSET, "Ident", ASSET), cached,
            item(AudioSourceType.URI, "Remote", "http://files.example/remote.mp3"));
        // An empty file at the cache path makes Cached count as cached; the next assertions show
        // the player was given this file rather than the item's URL.
        File file = new File(service.cacheService.getPathFor(cached.getUri()));
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // A freshly set playlist has no current track until a play command selects one.
        assertFalse(service.hasCurrentTrack());

        command(ACTION + "PLAY", 1);
        assertEquals(DataSource.toDataSource(file.getPath()), source());
        assertEquals(Arrays.asList("Preparing", "Playing"), sent("STATE_CHANGED", "STATE"));
        assertEquals(Arrays.asList("3", "3"), sent("STATE_CHANGED", "PLAYER_TYPE"));
        assertEquals(Arrays.asList("Cached", "Cached"), sent("STATE_CHANGED", "CURRENT_ITEM"));
        forget();
        assertTrue(service.isPlaying());
        assertEquals("Cached", service.getNowPlayingText());
        assertEquals("Cached", notificationText());
        // Three virtual seconds of playback give one position broadcast per second: 1000, 2000 and
        // 3000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Arrays.asList("1000", "2000", "3000"), sent("POSITION_CHANGED", "SEEK_POSITION"));
        assertTrue(service.getPosition() >= 3000);

        command(ACTION + "PAUSE", -1);
        assertTrue(service.isPaused());
        command(ACTION + "PLAY", 1);
        assertTrue(service.isPlaying());
        assertTrue("resumed, not restarted", service.getPosition() >= 3000);

        command(ACTION + "NEXT", -1);
        assertEquals(DataSource.toDataSource("http://files.example/remote.mp3"), source());
        assertEquals("Remote", service.getCurrentItem().getTitle());
        assertTrue(sent("NOW_PLAYING_TEXT_CHANGED", "NOW_PLAYING_TEXT").contains("Remote"));

        // the end of the last track: repeat all goes round to the asset, repeat one plays it again, off stops
        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        // Remote is index 2, the last item, so with repeat-all its end wraps to index 0.
        complete();
        assertEquals("Ident", service.getCurrentItem().getTitle());
        assertEquals(DataSource.toDataSource(ASSET), source());
        service.setRepeatMode(RepeatMode.ONE_TRACK);
        complete();
        assertEquals("Ident", service.getCurrentItem().getTitle());
        // From Ident at index 0, previous wraps back to Remote at the end of the list.
        command(ACTION + "PREVIOUS", -1);
        assertEquals("Remote", service.getCurrentItem().getTitle());
        service.setRepeatMode(RepeatMode.OFF);
        complete();
        assertTrue(service.isStopped());

        // Cached was last paused at 3000 ms or later, and playing it again resumes from that
        // remembered position.
        command(ACTION + "PLAY", 1);
        assertTrue("back where it was paused", service.getPosition() >= 3000);
        command(ACTION + "STOP", -1);
        // With resume turned off, the same item starts from the beginning.
        service.setResumePosition(false);
        command(ACTION + "PLAY", 1);
        assertTrue(service.getPosition() < 1000);
        command(ACTION + "STOP", -1);
        assertTrue(service.isStopped());
        // A stopped service reports position -1 and leaves the foreground.
        assertEquals(-1, service.getPosition());
        assertTrue(shadowOf(service).isForegroundStopped());
        service.releasePlayer();
        assertNull(service.mController.player);
        // After releasePlayer the controller holds no player, so this play must create one.
        command(ACTION + "PLAY", 2);
        assertTrue("a new player after the release", service.isPlaying());
    }

    @Test
    public void anErrorStopsAndTheAudioFocusPausesDucksAndResumes() throws Exception
    {
        bind(AudioService.class, item(AudioSourceType.URI, "Remote", "http://files.example/remote.mp3"));
        command(ACTION + "PLAY", 0);
        // Error code 1 with extra 0 stops playback and produces exactly one ERROR broadcast.
        shadowOf(service.mController.player).invokeErrorListener(1, 0);
        assertTrue(service.isStopped());
        assertEquals(Collections.singletonList(app.getString(R.string.error_accessing_audio_file)), sent("ERROR", "ERROR_MESSAGE"));

        command(ACTION + "PLAY", 0);
        // The listener is taken from the last audio-focus request the play command made.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE))
            .getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertTrue(service.isPlaying());
        // Ducking lowers the volume to 0.1 while playback continues; regaining focus restores it
        // to 1.
        assertEquals(0.1f, shadowOf(service.mController.player).getLeftVolume(), 0.001f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1f, shadowOf(service.mController.player).getLeftVolume(), 0.001f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertTrue(service.isPaused());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(service.isPlaying());

        // a pause the user asked for stays when the focus comes back
        command(ACTION + "PAUSE", -1);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(service.isPaused());
    }

    @Test
    public void aLiveStreamPlaysOnlyWhenItsStationIsOnline() throws Exception
    {
        // The service fetches /7.html from the stream's host; this page makes it report the
        // station offline.
        server.serve("/7.html", "text/html", "<html><body>0,0,3,100,2,128,</body></html>".getBytes());
        bind(AudioService.class, item(AudioSourceType.STREAM, "Station", server.url("/stream")),
            item(AudioSourceType.STREAM, "Nowhere", "http://127.0.0.1:9/stream"));
        command(ACTION + "PLAY", 0);
        await(() -> service.isStopped());
        assertEquals(Collections.singletonList(app.getString(R.string.shoutcast_stream_offline)), sent("ERROR", "ERROR_MESSAGE"));
        assertEquals(Arrays.asList("Preparing", "Stopped"), sent("STATE_CHANGED", "STATE"));
        // After the refusal the controller is back in IDLE, not in an error state.
        assertEquals(PlayerState.IDLE, service.mController.state);

        forget();
        command(ACTION + "PLAY", 1);
        await(() -> service.isStopped());
        // An unreachable station gives the generic access error, not the offline message.
        assertEquals(Collections.singletonList(app.getString(R.string.error_accessing_audio_file)), sent("ERROR", "ERROR_MESSAGE"));
        assertTrue(NetworkUtils.isUrlReachable(server.url("/7.html")));
        // A bare name or a file URL counts as unreachable; only the served HTTP page does.
        assertFalse(NetworkUtils.isUrlReachable("listen.pls"));
        assertFalse(NetworkUtils.isUrlReachable("file:///sdcard/listen.pls"));
    }

    @Test
    public void aPlayingStreamsTitleIsPolledOnItsSchedule() throws Exception
    {
        // This status page lets the station play, unlike the offline page in the previous test.
        server.serve("/7.html", "text/html", "1,1,3,100,2,128,".getBytes());
        AtomicInteger titled = new AtomicInteger();
        AtomicInteger untitled = new AtomicInteger();
        // Each request for these paths increments the counter, so titled and untitled count the
        // metadata polls.
        server.serve("/titled", "audio/mpeg", icy("StreamTitle='Artist - Song';StreamUrl='';"),
            Collections.singletonMap("icy-metaint", "16"), titled);
        server.serve("/untitled", "audio/mpeg", icy("StreamTitle='';StreamUrl='Unspecified';"),
            Collections.singletonMap("icy-metaint", "16"), untitled);
        // Lowered so the schedule shows within a test: 3 s between polls, 1 s between retries, at
        // most 2 retries.
        AudioService.metadataIntervalConnected = 3000L;
        AudioService.metadataRetryIntervalConnected = 1000L;
        AudioService.maxMetadataRetriesConnected = 2;
        // on Wi-Fi the connected intervals apply
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        bind(AudioService.class, item(AudioSourceType.STREAM, "Station", server.url("/titled")),
            item(AudioSourceType.STREAM, "Quiet", server.url("/untitled")));

        command(ACTION + "PLAY", 0);
        await(() -> "Artist - Song".equals(service.getCurrentItem().getArtist()));
        // Preparing is broadcast twice before Playing on this path.
        assertEquals(Arrays.asList("Preparing", "Preparing", "Playing"), sent("STATE_CHANGED", "STATE"));
        assertEquals("Station - Artist - Song", service.getNowPlayingText());
        assertEquals("Station - Artist - Song", notificationText());
        // Exactly one poll so far, the one that set the artist.
        assertEquals(1, titled.get());
        // 3 s is raised to the 10 s floor
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9900));
        // 9.9 virtual seconds plus real time for any request to arrive still give no second poll,
        // which shows the 3 s interval was not used.
        Thread.sleep(200);
        assertEquals(1, titled.get());
        await(() -> titled.get() == 2);

        // without a title: retried after 1 s until two polls gave none, then no more
        command(ACTION + "NEXT", -1);
        await(() -> untitled.get() == 2);
        // Five rounds of 20 virtual seconds each, 100 s in all, with real pauses for requests,
        // still add no poll past the retry limit.
        for (int i = 0; i < 5; i++)
        {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        }
        assertEquals(2, untitled.get());
        assertTrue(service.isPlaying());

        // a result with neither value while no item is loaded polls nothing
        service.currentItem = null;
        // After the reset, this empty result with no current item leaves the retry count at 1.
        service.resetMetadataRetries();
        new StreamUrlListener(service).onStreamUrlChanged("", "");
        assertEquals(1, service.metadataRetryCount);
    }

    /** A stream that sends 16 bytes of audio, then its metadata block. */
    private static byte[] icy(String metadata)
    {
        // The body is 16 zero bytes of audio, one length byte counting 16-byte blocks, then the
        // text padded with zeros. For "StreamTitle='Artist - Song';StreamUrl='';" (41 bytes),
        // blocks is (41 + 15) / 16 = 3, so the body is 16 + 1 + 48 = 65 bytes with body[16] = 3.
        byte[] text = metadata.getBytes(StandardCharsets.UTF_8);
        int blocks = (text.length + 15) / 16;
        byte[] body = new byte[16 + 1 + blocks * 16];
        body[16] = (byte) blocks;
        System.arraycopy(text, 0, body, 17, text.length);
        return body;
    }

    @Test
    public void theSoundboardTakesItsOwnActionsAndRestartsAClip() throws Exception
    {
        bind(SoundboardService.class, item(AudioSourceType.URI, "Horn", "http://clips.example/horn.mp3"),
            item(AudioSourceType.URI, "Bell", "http://clips.example/bell.mp3"));
        // drum is in no playlist; it is registered only for the URL action near the end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://clips.example/drum.mp3"), new ShadowMediaPlayer.MediaInfo(5000, 0));
        command(BOARD + "PLAY", 0);
        assertTrue(service.isPlaying());
        assertEquals("Horn (Playing)", notificationText());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Playing the current clip again restarts it, so after 4 s of playback the position is
        // back under a second.
        command(BOARD + "PLAY", 0);
        assertTrue(service.getPosition() < 1000);
        // The soundboard sends no position broadcasts, even after 4 s of playback.
        assertEquals(Collections.emptyList(), sent("POSITION_CHANGED", "SEEK_POSITION")); // its hooks are off

        command(BOARD + "PAUSE_IF_PLAYING", -1);
        assertTrue(service.isPaused());
        command(BOARD + "PLAY_IF_PAUSED", -1);
        assertTrue(service.isPlaying());
        command(BOARD + "PAUSE", -1);
        // PLAY without a track index resumes the paused clip.
        command(BOARD + "PLAY", -1);
        assertTrue(service.isPlaying());
        command(BOARD + "SKIP", -1);
        assertEquals("Bell", service.getCurrentItem().getTitle());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        command(BOARD + "REWIND", -1);
        assertTrue(service.getPosition() < 1000);
        // The URL action carries its clip as the intent's data URI instead of a track index.
        controller.withIntent(new Intent(BOARD + "URL", Uri.parse("http://clips.example/drum.mp3"))).startCommand(0, 1);
        idle();
        assertEquals(DataSource.toDataSource("http://clips.example/drum.mp3"), source());
        command(BOARD + "STOP", -1);
        assertTrue(service.isStopped());
    }
}
