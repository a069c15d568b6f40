/*
 * Checks that MediaPlayerWrapper keeps a PlayerState in step with the Robolectric shadow
 * MediaPlayer it wraps. It also checks that the wrapper throws IllegalStateException for calls the
 * current state does not allow and records the last action asked for. Each source is registered
 * with ShadowMediaPlayer before setDataSource, so the shadow has a 60 s duration to report.
 * Callbacks such as prepared are checked only after the main looper is idled, so the tests see the
 * state the wrapper set before its own listener ran. The last test covers a network stream, whose
 * position the wrapper counts from its own elapsed time.
 */
package com.mivorio.dev557766.app517772;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerWrapperTest
{
    /**
     * A local path, for which isNetworkUrl is false, and an http URL, for which it is true.
     */
    private static final String FILE = "/sdcard/clip.mp3";
    private static final String STREAM = "http://radio.example/stream";

    private static MediaPlayerWrapper wrapperFor(String source) throws Exception
    {
        // MediaInfo gives a 60000 ms duration and no preparation delay for this source in the
        // shadow player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(60000, 0));
        MediaPlayerWrapper wrapper = new MediaPlayerWrapper();
        wrapper.setDataSource(source);
        return wrapper;
    }

    /**
     * Fails unless call throws IllegalStateException; any other exception propagates and fails the
     * test as well.
     */
    private static void assertRefused(Runnable call)
    {
        try
        {
            call.run();
            fail("expected IllegalStateException");
        }
        catch (IllegalStateException expected)
        {
        }
    }

    @Test
    public void followsTheLifecycleAndRefusesWhatTheStateForbids() throws Exception
    {
        MediaPlayerWrapper wrapper = new MediaPlayerWrapper();
        assertRefused(wrapper::start);
        assertRefused(wrapper::pause);
        assertRefused(() -> wrapper.seekTo(10));
        assertFalse(wrapper.isInPlayableState());

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FILE), new ShadowMediaPlayer.MediaInfo(60000, 0));
        wrapper.setDataSource(FILE);
        assertEquals(PlayerState.INITIALIZED, wrapper.state);
        assertFalse(wrapper.isNetworkUrl());
        // A second setDataSource in INITIALIZED is refused; the declared IOException is rethrown
        // as AssertionError so the call fits a Runnable.
        assertRefused(() -> { try { wrapper.setDataSource(FILE); } catch (java.io.IOException e) { throw new AssertionError(e); } });

        AtomicBoolean prepared = new AtomicBoolean();
        // Records whether the wrapper was already PREPARED when the listener was called; the
        // listener runs only after the looper is idled below.
        wrapper.preparedListener = mp -> prepared.set(wrapper.state == PlayerState.PREPARED);
        wrapper.prepare();
        assertEquals(PlayerState.PREPARED, wrapper.state);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prepared.get());
        assertEquals(60000, wrapper.getDuration());

        wrapper.start();
        assertEquals(PlayerState.STARTED, wrapper.state);
        assertTrue(wrapper.isPlaying());
        wrapper.seekTo(5000);
        wrapper.pause();
        assertTrue(wrapper.isPaused());
        // Reading the position leaves lastAction at PAUSE.
        wrapper.getCurrentPosition();
        assertEquals(PlayerAction.PAUSE, wrapper.lastAction);
        wrapper.stop();
        // After stop, start is refused but is still recorded as the last action asked for.
        assertRefused(wrapper::start);
        assertEquals(PlayerAction.START, wrapper.lastAction);

        wrapper.reset();
        assertEquals(PlayerState.IDLE, wrapper.state);
        wrapper.release();
        assertEquals(PlayerState.RELEASED, wrapper.state);
        // Release drops the platform player, and SET_VOLUME is no longer allowed.
        assertNull(wrapper.player);
        assertFalse(wrapper.isActionAllowed(PlayerAction.SET_VOLUME));
    }

    @Test
    public void errorAndCompletionMoveTheState() throws Exception
    {
        MediaPlayerWrapper wrapper = wrapperFor(FILE);
        wrapper.prepare();
        wrapper.start();
        AtomicBoolean completed = new AtomicBoolean();
        wrapper.completionListener = mp -> completed.set(wrapper.state == PlayerState.PLAYBACK_COMPLETED);
        // The shadow fires the platform callback; the wrapper must already be in
        // PLAYBACK_COMPLETED when its own completionListener runs, and START is allowed again from
        // there.
        shadowOf(wrapper.player).invokeCompletionListener();
        assertTrue(completed.get());
        assertTrue(wrapper.isActionAllowed(PlayerAction.START));

        // as AudioService does, the error is handled, so no completion follows it
        wrapper.errorListener = (mp, what, extra) -> true;
        // An error moves the wrapper to ERROR, where start is refused until reset returns it to
        // IDLE.
        shadowOf(wrapper.player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(PlayerState.ERROR, wrapper.state);
        assertRefused(wrapper::start);
        wrapper.reset();
        assertEquals(PlayerState.IDLE, wrapper.state);
    }

    @Test
    public void tracksAStreamPositionWhileThePlayerReportsZero() throws Exception
    {
        MediaPlayerWrapper wrapper = wrapperFor(STREAM);
        assertTrue(wrapper.isNetworkUrl());
        // prepareAsync stays in PREPARING until the main looper runs the shadow's prepared
        // callback.
        wrapper.prepareAsync();
        assertEquals(PlayerState.PREPARING, wrapper.state);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlayerState.PREPARED, wrapper.state);

        wrapper.start();
        // Moving the recorded start time 3000 ms earlier brings the wrapper's elapsed count to
        // about 3000 ms, which it returns while the player says 0; the 4000 bound allows for time
        // spent by the test itself.
        wrapper.playStartMillis -= 3000;
        // the shadow player's clock has not moved, so it still reports 0
        int position = wrapper.getCurrentPosition();
        assertTrue("position " + position, position >= 3000 && position < 4000);
        wrapper.pause();
        // Pausing freezes the counted position, so it reads the same 50 ms later.
        int paused = wrapper.getCurrentPosition();
        SystemClock.sleep(50);
        assertEquals(paused, wrapper.getCurrentPosition());
        assertTrue(wrapper.trackingPosition);

        // the next stream, on a new player, starts from 0
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM + "2"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // A new player and source restart the count, so the freshly prepared stream reports 0.
        wrapper.recreatePlayer();
        wrapper.setDataSource(STREAM + "2");
        wrapper.prepare();
        assertEquals(0, wrapper.getCurrentPosition());
    }
}
