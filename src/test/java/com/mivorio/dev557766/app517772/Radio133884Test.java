package com.mivorio.dev557766.app517772;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class Radio133884Test
{
    private static final String P = RadioHost.P;
    private RadioHost host;
    private ActivityController<Radio133884> controller;
    private Radio133884 radio;

    @Before
    public void setUp() throws Exception
    {
        host = new RadioHost();
    }

    @After
    public void tearDown()
    {
        host.close();
    }

    /** Opens the screen and runs until it plays the given station. */
    private void openPlaying(String title)
    {
        controller = Robolectric.buildActivity(Radio133884.class).setup();
        radio = controller.get();
        playing(title);
    }

    private void playing(String title)
    {
        host.runUntil(() -> host.audio.isPlaying() && title.equals(host.audio.getCurrentItem().getTitle()));
        assertTrue(host.audio.isPlaying());
        assertEquals(title, host.audio.getCurrentItem().getTitle());
        host.run(100);
    }

    private String text(int id)
    {
        return ((TextView) radio.findViewById(id)).getText().toString();
    }

    private boolean shown(int id)
    {
        return radio.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void click(int id)
    {
        radio.findViewById(id).performClick();
        host.run(300);
    }

    private void broadcast(String action, String extra, Object value)
    {
        Intent intent = new Intent(P + "broadcast." + action);
        if (value instanceof Integer)
        {
            intent.putExtra(P + "extra." + extra, (Integer) value);
        }
        else
        {
            intent.putExtra(P + "extra." + extra, (String) value);
        }
        host.app.sendBroadcast(intent);
        host.run(0);
    }

    /** The spinner the action bar shows while the playlist is expanded. */
    private View refreshAction()
    {
        return find(radio.getWindow().getDecorView(), android.widget.ProgressBar.class);
    }

    private static View find(View view, Class<?> type)
    {
        if (view.getClass() == type && view.isShown())
        {
            return view;
        }
        if (view instanceof android.view.ViewGroup)
        {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
            {
                View found = find(group.getChildAt(i), type);
                if (found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void opensWithStationListAndPlaysTrackZero()
    {
        controller = Robolectric.buildActivity(Radio133884.class).setup();
        radio = controller.get();
        assertEquals("Mivorio Radio", radio.getSupportActionBar().getTitle());
        assertTrue(shown(R.id.play) && shown(R.id.stop) && !shown(R.id.pause));
        // No saved playlist: the manager reports it and the screen asks for an expansion.
        for (int i = 0; i < 6 && refreshAction() == null; i++)
        {
            host.runNext();
        }
        assertNotNull(refreshAction());
        host.run(300);
        assertNull(refreshAction());
        ListView list = radio.getListView();
        assertEquals(3, list.getAdapter().getCount());
        String[] titles = radio.getResources().getStringArray(R.array.Radio133884_track_titles);
        for (int i = 0; i < 3; i++)
        {
            assertEquals(titles[i], ((TextView) list.getChildAt(i).findViewById(R.id.item_title)).getText().toString());
        }
        playing(titles[0]);
        assertEquals(0, radio.playlist.getCurrentIndex());

        // Once saved, the playlist loads from its file: no expansion.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(Radio133884.class).setup();
        radio = controller.get();
        host.run(300);
        assertNull(refreshAction());
        assertEquals(3, radio.getListView().getAdapter().getCount());
        assertTrue(host.audio.isPlaying());
    }

    @Test
    public void tappedStationPlaysAndBroadcastsUpdateTheControls()
    {
        openPlaying("One");
        assertTrue(shadowOf(radio.getListView()).performItemClick(1));
        playing("Two");
        assertEquals(host.audio.getNowPlayingText(), text(R.id.track_title));
        assertTrue(text(R.id.track_title).startsWith("Two"));
        host.run(2500);
        assertEquals("0:02", text(R.id.time_current));
        assertTrue(shown(R.id.pause) && !shown(R.id.play));

        broadcast("POSITION_CHANGED", "SEEK_POSITION", 65000);
        assertEquals("1:05", text(R.id.time_current));
        broadcast("NOW_PLAYING_TEXT_CHANGED", "NOW_PLAYING_TEXT", "");
        assertEquals("No track", text(R.id.track_title));
        // A station whose stream cannot be opened: the service stops with an ERROR.
        String third = radio.playlist.getItem(2).getStreamUrl();
        ShadowMediaPlayer.addException(DataSource.toDataSource(third), new IOException("no stream"));
        shadowOf(radio.getListView()).performItemClick(2);
        host.run(1000);
        assertEquals("Error accessing the audio file.", text(R.id.track_title));
        assertTrue(shown(R.id.play) && !shown(R.id.pause));
        assertEquals("0:00", text(R.id.time_current));
        assertEquals(0, ((android.widget.SeekBar) radio.findViewById(R.id.seekbar)).getProgress());
    }

    private String prefs(String key)
    {
        return radio.getSharedPreferences(P + "AudioActivity", Context.MODE_PRIVATE).getString(key, null);
    }

    @Test
    public void controlsPlayPauseStopStepAndSwitchModes()
    {
        openPlaying("One");
        click(R.id.pause);
        assertTrue(host.audio.isPaused() && shown(R.id.play) && !shown(R.id.pause));
        boolean blinked = false;
        for (int i = 0; i < 12; i++)
        {
            host.run(100);
            blinked |= radio.findViewById(R.id.time_current).getVisibility() == View.INVISIBLE;
        }
        assertTrue(blinked);
        click(R.id.play);
        playing("One");
        assertTrue(shown(R.id.time_current) && shown(R.id.pause));
        click(R.id.next);
        playing("Two");
        click(R.id.prev);
        playing("One");
        click(R.id.stop);
        assertTrue(host.audio.isStopped());
        assertEquals("", text(R.id.track_title));
        assertEquals("0:00", text(R.id.time_current));

        click(R.id.indicator_shuffle_box);
        assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
        assertEquals(ShuffleMode.SHUFFLE, radio.playlist.getShuffleMode());
        assertEquals(ShuffleMode.SHUFFLE, host.audio.getShuffleMode());
        assertEquals("SHUFFLE", prefs("PLAYLIST_MODE"));
        click(R.id.indicator_shuffle_box);
        assertEquals("Shuffle is off", ShadowToast.getTextOfLatestToast());
        assertEquals(ShuffleMode.SEQUENTIAL, host.audio.getShuffleMode());
        String[] toasts = {"Repeating the current song", "Repeating all songs", "Repeat is off"};
        RepeatMode[] modes = {RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF};
        for (int i = 0; i < 3; i++)
        {
            click(R.id.indicator_repeat_box);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertEquals(modes[i], radio.playlist.getRepeatMode());
            assertEquals(modes[i].name(), prefs("REPEAT_MODE"));
        }
    }

    private boolean menu(int id)
    {
        boolean handled = shadowOf(radio).clickMenuItem(id);
        host.run(300);
        return handled;
    }

    private String shared()
    {
        Intent share = shadowOf(radio).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        return share.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void optionsMenuItems()
    {
        openPlaying("One");
        assertTrue(menu(R.id.share));
        assertEquals("Listening to " + host.audio.getNowPlayingText() + " " + radio.playlist.getItem(0).getUri(), shared());
        menu(R.id.shuffle_mode_on);
        assertEquals(ShuffleMode.SHUFFLE, host.audio.getShuffleMode());
        menu(R.id.shuffle_mode_off);
        assertEquals(ShuffleMode.SEQUENTIAL, host.audio.getShuffleMode());
        assertTrue(menu(R.id.repeat_mode_single));
        assertEquals(RepeatMode.ONE_TRACK, radio.playlist.getRepeatMode());
        assertTrue(menu(R.id.repeat_mode_all));
        assertEquals(RepeatMode.ALL_TRACKS, radio.playlist.getRepeatMode());
        assertTrue(menu(R.id.repeat_mode_off));
        assertEquals(RepeatMode.OFF, radio.playlist.getRepeatMode());
        assertTrue(menu(R.id.goto_current_track));
        assertEquals("No current track.", ShadowToast.getTextOfLatestToast());
        assertTrue(menu(R.id.stop));
        assertTrue(host.audio.isStopped());

        shadowOf(radio).clickMenuItem(R.id.refresh);
        for (int i = 0; i < 6 && refreshAction() == null; i++)
        {
            host.runNext();
        }
        assertNotNull(refreshAction());
        host.run(300);
        assertNull(refreshAction());
        assertEquals(3, radio.getListView().getAdapter().getCount());

        assertTrue(menu(R.id.about));
        assertTrue(shadowOf(radio).getDialogById(0).isShowing());
        // Home: the radio is a launcher screen with no parent to go up to.
        assertFalse(menu(android.R.id.home));
        assertFalse(radio.isFinishing());
    }

    private ContextMenuBuilder contextMenu(int position)
    {
        ContextMenuBuilder menu = new ContextMenuBuilder(radio);
        ListView list = radio.getListView();
        radio.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(list.getChildAt(position), position, position));
        return menu;
    }

    private void select(ContextMenuBuilder menu, String title)
    {
        for (int i = 0; i < menu.size(); i++)
        {
            if (title.equals(menu.getItem(i).getTitle().toString()))
            {
                radio.onContextItemSelected(menu.getItem(i));
                return;
            }
        }
        throw new AssertionError(title);
    }

    private String dialogText(Dialog dialog, int id)
    {
        TextView view = dialog.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void contextMenuShowsTrackInfoAndShares()
    {
        controller = Robolectric.buildActivity(Radio133884.class).setup();
        radio = controller.get();
        // Before the playlist manager answers there is no playlist.
        radio.findViewById(R.id.next).performClick();
        assertEquals("There is no playlist.", ShadowToast.getTextOfLatestToast());
        playing("One");

        ContextMenuBuilder menu = contextMenu(1);
        assertEquals("Two", menu.getHeaderTitle().toString());
        assertEquals(2, menu.size());
        select(menu, "Share");
        assertEquals("Listening to Two " + radio.playlist.getItem(1).getUri(), shared());

        select(contextMenu(1), "Track info");
        Dialog getting = shadowOf(radio).getDialogById(3);
        assertTrue(getting.isShowing());
        host.runUntil(() -> radio.showingTrackInfo);
        assertNull(shadowOf(radio).getDialogById(3));
        Dialog info = shadowOf(radio).getDialogById(2);
        assertTrue(info.isShowing());
        String nl = System.getProperty("line.separator");
        assertEquals("Two" + nl + nl + "Morning Show", dialogText(info, R.id.title_text));
        assertNull(dialogText(info, R.id.artist_text));
        assertNull(dialogText(info, R.id.year_text));
        assertEquals("Station is online" + nl + "Listeners: 12" + nl + "Peak listeners: 40" + nl + "Max listeners: 100"
            + nl + "Bitrate: 128 kbps", dialogText(info, R.id.shoutcast_text));
        assertEquals("Second station", dialogText(info, R.id.description_text));
        ((android.app.AlertDialog) info).getButton(Dialog.BUTTON_POSITIVE).performClick();
        host.run(0);
        assertFalse(radio.showingTrackInfo);

        // Cancelling the getting-info dialog while the station has not answered stops the read.
        ShadowPausedAsyncTask.overrideExecutor(read -> { });
        select(contextMenu(0), "Track info");
        Cancelable task = radio.infoLoadTask;
        shadowOf(radio).getDialogById(3).cancel();
        host.run(100);
        assertTrue(((android.os.AsyncTask<?, ?, ?>) task).isCancelled());
        assertFalse(radio.showingTrackInfo);
        assertNull(radio.trackInfoTitle);

        // With no item to read, a toast says so.
        radio.showDialog(3);
        host.run(100);
        assertEquals("Unable to get track info.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutDialogShowsVersionDeveloperBuildAndCopyright()
    {
        openPlaying("One");
        menu(R.id.about);
        Dialog about = shadowOf(radio).getDialogById(0);
        assertEquals("About Mivorio Radio", shadowOf((android.app.AlertDialog) about).getTitle().toString());
        assertEquals("Version 4.6.1", dialogText(about, R.id.app_version));
        assertEquals("Developed by sample_dev", dialogText(about, R.id.app_developer));
        assertEquals("Build 4.6.1/334", dialogText(about, R.id.build_version));
        assertEquals("Copyright © 2016", dialogText(about, R.id.copyright));
        about.findViewById(R.id.mivorio_logo).performClick();
        Intent view = shadowOf(radio).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.developer.example/profiles/sample_dev", view.getDataString());
    }

    @Test
    public void setRingtoneServiceSetsTheSoundOrReportsAnError() throws Exception
    {
        LocalHttpServer server = host.servers.values().iterator().next().serve("/tone.mp3", "audio/mpeg", new byte[4096]);
        String[] results = new String[2];
        for (int i = 0; i < 2; i++)
        {
            AudioItemBuilder builder = new AudioItemBuilder();
            builder.title = "Tone";
            builder.uri = Uri.parse(radio0()).buildUpon().path(i == 0 ? "/tone.mp3" : "/missing.mp3").build().toString();
            Intent intent = new Intent(host.app, SetRingtoneService.class)
                .putExtra(P + "SetRingtoneService.AUDIO_ITEM", builder.build())
                .putExtra(P + "SetRingtoneService.RINGTONE_TYPE", i == 0 ? RingtoneManager.TYPE_NOTIFICATION : RingtoneManager.TYPE_ALARM);
            Robolectric.buildIntentService(SetRingtoneService.class, intent).create().handleIntent();
            java.util.List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
            results[i] = sent.get(sent.size() - 1).getAction();
        }
        assertEquals(P + "SetRingtoneService.RINGTONE_SET", results[0]);
        assertEquals(P + "SetRingtoneService.ERROR", results[1]);
        Uri tone = RingtoneManager.getActualDefaultRingtoneUri(host.app, RingtoneManager.TYPE_NOTIFICATION);
        assertNotNull(tone);
        assertEquals(Boolean.TRUE, shadowOf(host.app.getContentResolver()).getInsertStatements().get(0).getContentValues()
            .getAsBoolean(android.provider.MediaStore.Audio.AudioColumns.IS_NOTIFICATION));
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(host.app, RingtoneManager.TYPE_ALARM));
    }

    private String radio0()
    {
        return host.app.getResources().getStringArray(R.array.Radio133884_track_files)[0];
    }

    @Test
    public void recreationKeepsStatusTrackInfoAndListPosition()
    {
        openPlaying("One");
        select(contextMenu(2), "Track info");
        host.runUntil(() -> radio.showingTrackInfo);
        String status = text(R.id.track_title);
        String title = dialogText(shadowOf(radio).getDialogById(2), R.id.title_text);
        radio.getListView().setSelection(2);
        host.run(100);
        int top = radio.getListView().getFirstVisiblePosition();

        controller.recreate();
        radio = controller.get();
        host.run(300);
        assertEquals(status, text(R.id.track_title));
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals(title, dialogText(info, R.id.title_text));
        assertEquals("Third station", dialogText(info, R.id.description_text));
        assertEquals(top, radio.getListView().getFirstVisiblePosition());
    }
}
