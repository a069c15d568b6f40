/*
 * Drives the Radio133884 screen under Robolectric, with a fresh RadioHost per test that runs the
 * services the screen starts and moves the app's clock forward. Helpers open the activity, wait
 * for a title to play, read views, reach the options menu and the refresh spinner through
 * reflection, and build context menus by hand. The tests cover the station list, playback
 * controls, broadcasts, modes saved to preferences, the track info and about dialogs, the ringtone
 * service, and state kept across recreation.
 */
package com.mivorio.dev557766.app517772;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.media.*;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.*;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.List;

/** The radio screen's jobs, with RadioHost doing the host's part. */
@RunWith(RobolectricTestRunner.class)
public class Radio133884Test {
    /**
     * The prefix that the screen's actions, extras and preference names share.
     */
    private static final String P = RadioHost.P;
    private RadioHost host;
    /**
     * Station titles and their stream URLs, read from resources in setUp and matched by index.
     */
    private String[] titles, files;
    private ActivityController<Radio133884> controller;
    private Radio133884 radio;

    @Before
    public void setUp() throws Exception {
        host = new RadioHost();
        titles = host.app.getResources().getStringArray(R.array.Radio133884_track_titles);
        files = host.app.getResources().getStringArray(R.array.Radio133884_track_files);
    }

    @After
    public void tearDown() {
        // Closing the host clears the proxy system properties and stops its server, so the next
        // test starts clean.
        host.close();
    }

    private void open() {
        // setup() takes the activity through create, start and resume, so its views and menu exist
        // on return.
        controller = Robolectric.buildActivity(Radio133884.class).setup();
        radio = controller.get();
    }

    private void playing(String title) {
        // runUntil gives up silently after its limit, so the asserts after it are what fail when
        // the title never plays.
        host.runUntil(() -> host.audio.isPlaying() && title.equals(host.audio.getCurrentItem().getTitle()));
        assertEquals(title, host.audio.getCurrentItem().getTitle());
        assertTrue(host.audio.isPlaying());
        // Another 100 ms lets the screen handle what the service broadcast before the caller reads
        // views.
        host.run(100);
    }

    private String text(int id) {
        return ((TextView) radio.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return radio.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void click(int id) {
        radio.findViewById(id).performClick();
        // 300 ms of app time after the click runs any service the click started and delivers its
        // broadcasts.
        host.run(300);
    }

    /** The options menu the screen's window holds. */
    private android.view.Menu windowMenu() {
        // Reads the window's options panel state through reflection, passing false so no new panel
        // is made, and then takes its menu field.
        Object panel = ReflectionHelpers.callInstanceMethod(radio.getWindow(), "getPanelState",
            ReflectionHelpers.ClassParameter.from(int.class, android.view.Window.FEATURE_OPTIONS_PANEL),
            ReflectionHelpers.ClassParameter.from(boolean.class, false));
        return ReflectionHelpers.getField(panel, "menu");
    }

    private boolean menu(int id) {
        // Returns whether a menu item handled the id, after letting 300 ms pass for its effects.
        boolean handled = windowMenu().performIdentifierAction(id, 0);
        host.run(300);
        return handled;
    }

    /** The action view of the refresh item: the spinner while the playlist is expanded. */
    private View spinner() {
        // The screen's private refresh item; a null action view means the spinner is not showing.
        return ReflectionHelpers.<com.actionbarsherlock.view.MenuItem>getField(radio, "refreshMenuItem").getActionView();
    }

    /** Runs the manager's load, then its expansion, which the spinner stays up for. */
    private void expandsWithSpinner() {
        // Runs at most six started services one at a time and stops as soon as the spinner
        // appears, so the spinner is caught before expansion ends.
        for (int i = 0; i < 6 && spinner() == null; i++) {
            host.runNext();
        }
        assertNotNull(spinner());
        // After 300 ms the expansion is done: the spinner is gone and all four stations are
        // listed.
        host.run(300);
        assertNull(spinner());
        assertEquals(4, radio.getListView().getAdapter().getCount());
    }

    private String shared() {
        Intent share = shadowOf(radio).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        return share.getStringExtra(Intent.EXTRA_TEXT);
    }

    private ContextMenuBuilder contextMenu(int position) {
        ContextMenuBuilder menu = new ContextMenuBuilder(radio);
        ListView list = radio.getListView();
        // The row's position is passed as both position and id in the menu info.
        radio.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(list.getChildAt(position), position, position));
        return menu;
    }

    private void select(ContextMenuBuilder menu, String title) {
        // Selects every item with a matching title, and does nothing if none matches.
        for (int i = 0; i < menu.size(); i++) {
            if (title.equals(menu.getItem(i).getTitle().toString())) {
                radio.onContextItemSelected(menu.getItem(i));
            }
        }
    }

    /** Null when hidden. */
    private static String text(Dialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void opensWithStationListAndPlaysTrackZero() {
        open();
        assertEquals("Mivorio Radio", radio.getSupportActionBar().getTitle());
        // Before anything plays, play and stop are shown and pause is hidden.
        assertTrue(shown(R.id.play) && shown(R.id.stop) && !shown(R.id.pause));
        expandsWithSpinner();
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], ((TextView) radio.getListView().getChildAt(i).findViewById(R.id.item_title)).getText().toString());
        }
        playing(titles[0]);
        // Reopened, the screen loads the saved playlist: no expansion, the playing station goes on.
        controller.pause().stop().destroy();
        open();
        host.run(300);
        assertNull(spinner());
        assertEquals(4, radio.getListView().getAdapter().getCount());
        assertEquals(titles[0], host.audio.getCurrentItem().getTitle());
    }

    @Test
    public void tappedStationPlaysAndBroadcastsUpdateTheControls() {
        open();
        playing(titles[0]);
        shadowOf(radio.getListView()).performItemClick(1);
        playing(titles[1]);
        assertEquals(host.audio.getNowPlayingText(), text(R.id.track_title));
        // 2500 ms of playback shows as 0:02, so the clock counts whole seconds only.
        host.run(2500);
        assertEquals("0:02", text(R.id.time_current));
        assertTrue(shown(R.id.pause) && !shown(R.id.play));
        // A seek position of 65000 ms shows as 1:05, and an empty now-playing text shows as "No
        // track".
        host.app.sendBroadcast(new Intent(P + "broadcast.POSITION_CHANGED").putExtra(P + "extra.SEEK_POSITION", 65000));
        host.app.sendBroadcast(new Intent(P + "broadcast.NOW_PLAYING_TEXT_CHANGED").putExtra(P + "extra.NOW_PLAYING_TEXT", ""));
        // Idling the main looper delivers the two broadcasts to the screen's receivers.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1:05", text(R.id.time_current));
        assertEquals("No track", text(R.id.track_title));
        // A file that cannot be opened: the service stops and broadcasts an ERROR.
        ShadowMediaPlayer.addException(DataSource.toDataSource(files[2]), new IOException("no file"));
        shadowOf(radio.getListView()).performItemClick(2);
        host.run(1000);
        assertEquals("Error accessing the audio file.", text(R.id.track_title));
        assertTrue(shown(R.id.play) && !shown(R.id.pause));
        assertEquals("0:00", text(R.id.time_current));
        // The error also resets the clock and the seek bar to zero.
        assertEquals(0, radio.seekBar.getProgress());
    }

    @Test
    public void controlsPlayPauseStopStepAndSwitchModes() {
        open();
        playing(titles[0]);
        click(R.id.pause);
        assertTrue(host.audio.isPaused() && shown(R.id.play) && !shown(R.id.pause));
        boolean blinked = false;
        // Over 1.2 s paused (12 steps of 100 ms), the elapsed-time text must be invisible at least
        // once.
        for (int i = 0; i < 12; i++) {
            host.run(100);
            blinked |= radio.findViewById(R.id.time_current).getVisibility() == View.INVISIBLE;
        }
        assertTrue(blinked);
        click(R.id.play);
        playing(titles[0]);
        assertTrue(shown(R.id.time_current) && shown(R.id.pause));
        click(R.id.next);
        playing(titles[1]);
        click(R.id.prev);
        playing(titles[0]);
        click(R.id.stop);
        assertTrue(host.audio.isStopped());
        assertEquals("", text(R.id.track_title));

        // The shuffle box is clicked twice (SHUFFLE, then SEQUENTIAL) and the repeat box three
        // times (ONE_TRACK, ALL_TRACKS, OFF). Each click is checked against its toast, the
        // service, the screen's playlist and the saved preference.
        String[] toasts = {"Shuffle is on", "Shuffle is off", "Repeating the current song", "Repeating all songs", "Repeat is off"};
        Enum<?>[] modes = {ShuffleMode.SHUFFLE, ShuffleMode.SEQUENTIAL, RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF};
        for (int i = 0; i < 5; i++) {
            click(i < 2 ? R.id.indicator_shuffle_box : R.id.indicator_repeat_box);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertEquals(modes[i], i < 2 ? host.audio.getShuffleMode() : host.audio.getPlaylist().getRepeatMode());
            assertSame(modes[i], i < 2 ? radio.playlist.getShuffleMode() : radio.playlist.getRepeatMode());
            // Modes are saved by enum name under PLAYLIST_MODE and REPEAT_MODE in the P +
            // "AudioActivity" preferences.
            assertEquals(modes[i].name(), radio.getSharedPreferences(P + "AudioActivity", 0).getString(i < 2 ? "PLAYLIST_MODE" : "REPEAT_MODE", null));
        }
    }

    @Test
    public void optionsMenuItems() {
        open();
        playing(titles[0]);
        // Share is offered only from a station's context menu, not in the options menu.
        assertNull(windowMenu().findItem(R.id.share));
        int[] items = {R.id.shuffle_mode_on, R.id.repeat_mode_single, R.id.repeat_mode_all, R.id.shuffle_mode_off, R.id.repeat_mode_off};
        Enum<?>[] modes = {ShuffleMode.SHUFFLE, RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, ShuffleMode.SEQUENTIAL, RepeatMode.OFF};
        for (int i = 0; i < 5; i++) {
            menu(items[i]);
            // Shuffle is read from the service, and repeat from the screen's playlist.
            assertSame(modes[i], modes[i] instanceof ShuffleMode ? host.audio.getShuffleMode() : radio.playlist.getRepeatMode());
        }
        assertTrue(menu(R.id.goto_current_track));
        assertEquals("No current track.", ShadowToast.getTextOfLatestToast());
        assertTrue(menu(R.id.stop));
        assertTrue(host.audio.isStopped());
        // The refresh result is not checked; what matters is that expansion runs again under the
        // spinner.
        windowMenu().performIdentifierAction(R.id.refresh, 0);
        expandsWithSpinner();
        assertTrue(menu(R.id.about));
        // Dialog id 0 is the about dialog, as the about test below reads it.
        assertTrue(shadowOf(radio).getDialogById(0).isShowing());
        // Home: a launcher screen has no parent to go up to.
        assertFalse(shadowOf(radio).clickMenuItem(android.R.id.home));
        assertFalse(radio.isFinishing());
    }

    @Test
    public void contextMenuShowsTrackInfoAndShares() {
        open();
        // Before the playlist manager answers there is no playlist.
        radio.findViewById(R.id.next).performClick();
        assertEquals("There is no playlist.", ShadowToast.getTextOfLatestToast());
        playing(titles[0]);

        ContextMenuBuilder menu = contextMenu(1);
        assertEquals(titles[1], menu.getHeaderTitle().toString());
        // The header is the station's title, and the menu holds two items: Share and Track info.
        assertEquals(2, menu.size());
        select(menu, "Share");
        // The shared text is "Listening to", then the title, then the stream URL.
        assertEquals("Listening to " + titles[1] + " " + files[1], shared());

        select(contextMenu(1), "Track info");
        // Dialog 3 shows while the info is read; dialog 2 holds the info once showingTrackInfo is
        // set.
        assertTrue(shadowOf(radio).getDialogById(3).isShowing());
        host.runUntil(() -> radio.showingTrackInfo);
        Dialog info = shadowOf(radio).getDialogById(2);
        assertTrue(info.isShowing());
        String nl = System.getProperty("line.separator");
        // The title is followed by a blank line and the song title from the station's status page
        // served by the host.
        assertEquals(titles[1] + nl + nl + "Morning Show", text(info, R.id.title_text));
        // The artist view is hidden, so the helper returns null.
        assertNull(text(info, R.id.artist_text));
        // The host's status page reports 12 listeners, 9 unique, online status, a peak of 40, a
        // max of 100 and 128 kbps.
        assertEquals("Station is online" + nl + "Listeners: 12 (9 unique)" + nl + "Peak listeners: 40" + nl
            + "Max listeners: 100" + nl + "Bitrate: 128 kbps", text(info, R.id.shoutcast_text));
        assertEquals(radio.playlist.getItem(1).getDescription(), text(info, R.id.description_text));
        ((AlertDialog) info).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // One pass of the host delivers the dialog's dismissal to the screen.
        host.run(0);
        assertFalse(radio.showingTrackInfo);

        // Cancelled while the station has not answered yet: the read stops, no info follows.
        ShadowPausedAsyncTask.overrideExecutor(read -> { });
        select(contextMenu(0), "Track info");
        Cancelable task = radio.infoLoadTask;
        // Cancelling dialog 3 cancels the pending read and leaves no info title.
        shadowOf(radio).getDialogById(3).cancel();
        host.run(100);
        assertTrue(((AsyncTask<?, ?, ?>) task).isCancelled());
        assertFalse(radio.showingTrackInfo);
        assertNull(radio.trackInfoTitle);
        // With no item to read, a toast says so.
        radio.showDialog(3);
        host.run(100);
        assertEquals("Unable to get track info.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutDialogShowsVersionDeveloperBuildAndCopyright() {
        open();
        menu(R.id.about);
        AlertDialog about = (AlertDialog) shadowOf(radio).getDialogById(0);
        assertEquals("About Mivorio Radio", shadowOf(about).getTitle().toString());
        assertEquals("Version 4.6.1", text(about, R.id.app_version));
        assertEquals("Developed by sample_dev", text(about, R.id.app_developer));
        assertEquals("Build 4.6.1/334", text(about, R.id.build_version));
        assertEquals("Copyright © 2016", text(about, R.id.copyright));
        // Tapping the logo starts an ACTION_VIEW intent for the developer's profile page.
        about.findViewById(R.id.mivorio_logo).performClick();
        Intent view = shadowOf(radio).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.developer.example/profiles/sample_dev", view.getDataString());
    }

    @Test
    public void setRingtoneServiceSetsTheSoundOrReportsAnError() {
        // The first run sets a notification sound from files[2]; the second asks for an alarm with
        // a changed URI. Each records the action of the last broadcast sent.
        String[] results = new String[2];
        for (int i = 0; i < 2; i++) {
            AudioItemBuilder builder = new AudioItemBuilder();
            builder.title = titles[2];
            builder.uri = files[2].replace(".mp3", i == 0 ? ".mp3" : "-gone.mp3");
            Intent intent = new Intent(host.app, SetRingtoneService.class)
                .putExtra(P + "SetRingtoneService.AUDIO_ITEM", builder.build())
                .putExtra(P + "SetRingtoneService.RINGTONE_TYPE", i == 0 ? RingtoneManager.TYPE_NOTIFICATION : RingtoneManager.TYPE_ALARM);
            // The IntentService handles the intent right away on this thread, so its broadcast is
            // already listed.
            Robolectric.buildIntentService(SetRingtoneService.class, intent).create().handleIntent();
            List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
            results[i] = sent.get(sent.size() - 1).getAction();
        }
        assertEquals(P + "SetRingtoneService.RINGTONE_SET", results[0]);
        assertEquals(P + "SetRingtoneService.ERROR", results[1]);
        // Only the first run sets a default: the notification URI is set, its MediaStore insert is
        // flagged as a notification, and no alarm URI is set.
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(host.app, RingtoneManager.TYPE_NOTIFICATION));
        assertTrue(shadowOf(host.app.getContentResolver()).getInsertStatements().get(0).getContentValues()
            .getAsBoolean(MediaStore.Audio.AudioColumns.IS_NOTIFICATION));
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(host.app, RingtoneManager.TYPE_ALARM));
    }

    @Test
    @Config(qualifiers = "w320dp-h320dp")
    public void recreationKeepsStatusTrackInfoAndListPosition() {
        // Metadata the info dialog reads for files[2]: an artist and a year, and no album, which
        // shows as "".
        ShadowMediaMetadataRetriever.addMetadata(files[2], MediaMetadataRetriever.METADATA_KEY_ARTIST, "Ann Example");
        ShadowMediaMetadataRetriever.addMetadata(files[2], MediaMetadataRetriever.METADATA_KEY_YEAR, "2024");
        // the shuffle mode chosen in an earlier run
        host.app.getSharedPreferences(P + "AudioActivity", 0).edit().putString("PLAYLIST_MODE", "SHUFFLE").commit();
        open();
        playing(titles[0]);
        assertEquals(ShuffleMode.SHUFFLE, radio.playlist.getShuffleMode());
        select(contextMenu(2), "Track info");
        host.runUntil(() -> radio.showingTrackInfo);
        radio.getListView().setSelection(2);
        host.run(100);
        int top = radio.getListView().getFirstVisiblePosition();
        // The list must be scrolled, so that keeping the position across recreation can be seen.
        assertTrue(top > 0);
        String status = text(R.id.track_title);
        menu(R.id.repeat_mode_all);

        // Recreation must keep the status text, the list position, the open info dialog with its
        // fields, and the repeat mode chosen just before.
        controller.recreate();
        radio = controller.get();
        host.run(300);
        assertEquals(status, text(R.id.track_title));
        assertEquals(top, radio.getListView().getFirstVisiblePosition());
        assertTrue(radio.showingTrackInfo);
        assertEquals(titles[2], radio.trackInfoTitle);
        assertEquals("Ann Example", radio.trackInfoArtist);
        assertEquals("", radio.trackInfoAlbum);
        assertEquals("2024", radio.trackInfoYear);
        assertEquals(radio.playlist.getItem(2).getDescription(), radio.trackInfoDescription);
        assertEquals(RepeatMode.ALL_TRACKS, radio.playlist.getRepeatMode());
        assertEquals(RepeatMode.ALL_TRACKS, host.audio.getPlaylist().getRepeatMode());

        // recreated while an asset's info is still read, before the playlist is loaded again
        List<Runnable> reads = new java.util.ArrayList<>();
        // Info reads are collected here instead of run, so they finish only after the next
        // recreation.
        ShadowPausedAsyncTask.overrideExecutor(reads::add);
        select(contextMenu(3), "Track info");
        controller.recreate();
        radio = controller.get();
        // Android shows the saved dialog again, which the shadow leaves to the test
        radio.showDialog(3);
        // Running the collected reads after recreation must still fill the new screen's info for
        // track 3.
        reads.forEach(Runnable::run);
        host.runUntil(() -> titles[3].equals(radio.trackInfoTitle));
        assertTrue(radio.showingTrackInfo);
    }
}
