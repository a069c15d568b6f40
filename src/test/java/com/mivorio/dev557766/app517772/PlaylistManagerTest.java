/*
 * Runs Radio133884_PlaylistManager, an IntentService, through its EXPAND, SAVE, LOAD and CANCEL
 * actions and checks the broadcasts it sends, their STATUS extras and the static current playlist
 * it keeps. setUp serves a one-entry PLS file from a local server, points the JVM's HTTP proxy at
 * that server, and installs a station list built by PlaylistExpander as the current playlist.
 * tearDown undoes all three, since the current playlist and the proxy properties outlive a test.
 * Most intents go through handle, which runs onHandleIntent on the test thread. The cancel cases
 * call onStartCommand directly, and the last one expands on a worker thread so the cancel lands
 * while the download is still running.
 */
package com.mivorio.dev557766.app517772;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The station list's hosts are reserved .example names: the JVM's HTTP proxy settings send their
 * requests to the local server, which serves the playlist file a station links to.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Package prefix shared by the action, broadcast and extra names below; broadcast actions are
     * compared with their prefix removed.
     */
    private static final String P = "com.mivorio.dev557766.app517772.";
    private static final String ACTION = P + "Radio133884.PlaylistManager.action.";
    private static final String BROADCAST = P + "Radio133884.PlaylistManager.broadcast.";
    private static final String EXTRA = P + "PlaylistManager.extra.";
    /**
     * Asset folder of the station list; its last segment becomes the playlist id.
     */
    private static final String FOLDER = "Radio133884/radio_playlist_517772_557766_133884";
    private static final String FILE = "Radio133884_playlist.json";
    /**
     * A PLS file with one entry: File1 becomes the expanded item's stream URL and Title1 its
     * title.
     */
    private static final String PLS = "[playlist]\nNumberOfEntries=1\nFile1=http://harbour-fm.example:8000/live\nTitle1=Harbour FM\n";
    /**
     * Robolectric's application records every broadcast sent through it, and broadcasts and
     * lastStatus read that record.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private LocalHttpServer server;

    /** A screen of the radio screen's class name, whose station list is Radio133884_track_*. */
    public static class Radio133884 extends Activity {
    }

    @Before
    public void setUp() throws Exception {
        serve(PLS.getBytes(), 0);
        // The manager's current playlist is static, so each test starts from a freshly built
        // station list.
        Radio133884_PlaylistManager.setCurrentPlaylist(stationList());
    }

    @After
    public void tearDown() {
        // Clears what serve set, so no later test routes its HTTP to a server closed here.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        // Keeps one test's playlist from reaching the next through the static field.
        Radio133884_PlaylistManager.setCurrentPlaylist(null);
        server.close();
    }

    /** Serves the station's playlist file, after the first KiB only once the delay has passed. */
    private void serve(byte[] pls, long delayMillis) throws Exception {
        // Port 0 picks a free port; with the proxy pointed at it, a request for any host's
        // /listen.pls reaches this server, which answers by path alone.
        server = new LocalHttpServer().serve("/listen.pls", "audio/x-scpls", pls, delayMillis);
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The port is read back from the server's own URL.
        System.setProperty("http.proxyPort", String.valueOf(URI.create(server.url("/")).getPort()));
    }

    /** The playlist the screen hands the manager before an expansion. */
    private Playlist stationList() {
        // Automatic expansion, sequential order and no repeat; the owner is the nested screen
        // class, whose name selects the Radio133884 station arrays.
        return new PlaylistExpander(app).setAssetFolder(FOLDER).setExpansionMode(ExpansionMode.AUTOMATIC)
                .setShuffleMode(ShuffleMode.SEQUENTIAL).setRepeatMode(RepeatMode.OFF)
                .setOwnerClassName(P + "Radio133884").build();
    }

    private Intent intent(String action, String filename) {
        // An explicit intent for the manager with the prefixed action and a FILENAME extra; a null
        // filename is passed on as null.
        return new Intent(ACTION + action, null, app, Radio133884_PlaylistManager.class).putExtra(EXTRA + "FILENAME", filename);
    }

    private Intent expand(String filename) {
        // The four station-list arrays, by resource id. With SAVE_AFTER_EXPANDING, only the tests'
        // non-empty filenames bring a PLAYLIST_SAVED broadcast.
        return intent("EXPAND", filename).putExtra(EXTRA + "FILES_RES_ID", R.array.Radio133884_track_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.Radio133884_track_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Radio133884_track_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Radio133884_track_types)
                .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
    }

    private Intent load(String filename, long maxAgeMillis) {
        // MAX_AGE_MILLISECS is how old a saved file may be and still load; an older file gives
        // STALE.
        return intent("LOAD", filename).putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAgeMillis);
    }

    private void handle(Intent intent) {
        // Each call uses a new service instance; handleIntent runs onHandleIntent on the test
        // thread, so its broadcasts are recorded by the time it returns.
        Robolectric.buildIntentService(Radio133884_PlaylistManager.class, intent).create().handleIntent();
    }

    private List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        // Every broadcast sent so far in the test, in order, with the prefix stripped.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            actions.add(i.getAction().replace(BROADCAST, ""));
        }
        return actions;
    }

    /** The STATUS of the last broadcast, which must have the given action. */
    private String lastStatus(String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Expects at least one broadcast; get throws on an empty list.
        Intent last = sent.get(sent.size() - 1);
        assertEquals(BROADCAST + action, last.getAction());
        return last.getStringExtra(EXTRA + "STATUS");
    }

    @Test
    public void stationListBecomesPlaylistOfStreamsFilesAndAssets() throws Exception {
        // With an empty filename the playlist is expanded but not saved, so the only broadcast is
        // PLAYLIST_EXPANDED.
        handle(expand(""));

        assertEquals(Arrays.asList("PLAYLIST_EXPANDED"), broadcasts());
        Playlist playlist = Radio133884_PlaylistManager.getCurrentPlaylist();
        assertEquals("radio_playlist_517772_557766_133884", playlist.getId());
        assertEquals(FOLDER, playlist.getAssetFolder());
        assertEquals(4, playlist.size());

        // Item 0 is the PLS link: its URI stays the link, while its stream URL and title come from
        // the served file. It is a live stream whose URI is shared, neither a download nor an
        // asset.
        AudioItem linked = playlist.getItem(0);
        assertEquals("Harbour FM", linked.getTitle());
        assertEquals("Music and news from the harbour, around the clock.", linked.getDescription());
        assertEquals("http://harbour-fm.example/listen.pls", linked.getUri());
        assertEquals("http://harbour-fm.example:8000/live", linked.getStreamUrl());
        assertTrue(linked.getTrackType().isLiveStream() && linked.shouldShareUri());
        assertFalse(linked.isDownloadable() || linked.isAsset());

        // Item 1 is a direct stream URL, item 2 a plain downloadable file of type URI, and item 3
        // a bundled asset whose path is joined onto the asset folder.
        AudioItem stream = playlist.getItem(1);
        assertEquals("http://night-owl.example:8000/stream", stream.getStreamUrl());
        assertTrue(stream.getTrackType().isLiveStream());

        AudioItem file = playlist.getItem(2);
        assertEquals(AudioSourceType.URI, file.getTrackType());
        assertTrue(file.isDownloadable() && file.shouldShareUri());
        assertFalse(file.getTrackType().isLiveStream() || file.isAsset());

        AudioItem asset = playlist.getItem(3);
        assertTrue(asset.isAsset());
        assertFalse(asset.isDownloadable() || asset.shouldShareUri() || asset.getTrackType().isLiveStream());
        assertEquals(FOLDER + "/station-ident.wav", asset.getPath());
        // The asset must exist: its first four bytes are the RIFF tag that opens a WAV file.
        try (InputStream in = app.getAssets().open(asset.getPath())) {
            byte[] head = new byte[4];
            assertEquals(4, in.read(head));
            assertEquals("RIFF", new String(head));
        }

        // The screen's own class names its station list: a playlist link makes it expandable,
        // and the builder reads the list without fetching anything when told not to expand.
        Radio133884 screen = Robolectric.buildActivity(Radio133884.class).get();
        assertTrue(Playlist.isExpandable(screen));
        assertFalse(Playlist.isExpandable(app));
        // With ExpansionMode.NONE nothing is fetched, so item 0's stream URL stays the .pls link;
        // even so, isIdentical still matches the expanded playlist and the asset item is the same.
        Playlist built = new PlaylistExpander(screen).setAssetFolder(FOLDER).setActivity(screen)
                .setExpansionMode(ExpansionMode.NONE).build();
        assertTrue(built.isIdentical(playlist));
        assertEquals(4, built.size());
        assertEquals(linked.getUri(), built.getItem(0).getStreamUrl());
        assertTrue(AudioItem.isSame(asset, built.getItem(3)));
    }

    @Test
    public void loadBroadcastsTheSavedPlaylistOrWhyNot() throws Exception {
        Playlist saved = Radio133884_PlaylistManager.getCurrentPlaylist();
        // The current index is set before saving so the load can be checked to restore it.
        saved.setCurrentIndex(0);
        handle(intent("SAVE", FILE));
        // A maximum age of one day easily covers a file written just now.
        handle(load(FILE, 24 * 60 * 60 * 1000L));

        assertEquals(Arrays.asList("PLAYLIST_SAVED", "PLAYLIST_LOADED"), broadcasts());
        Playlist loaded = Radio133884_PlaylistManager.getCurrentPlaylist();
        assertNotSame(saved, loaded);
        assertTrue(loaded.isIdentical(saved));
        assertEquals(0, loaded.getCurrentIndex());
        // Both busy flags are clear once handling ends.
        assertFalse(Radio133884_PlaylistManager.isLoading(app) || Radio133884_PlaylistManager.isSaving(app));

        // Waiting 5 ms makes the file older than the 1 ms maximum age used next, so that load
        // reports STALE.
        Thread.sleep(5);
        handle(load(FILE, 1));
        assertEquals("STALE", lastStatus("PLAYLIST_NOT_LOADED"));
        // Each of these failures sends PLAYLIST_NOT_LOADED with its reason: a missing file gives
        // NOT_FOUND, and a file cut off inside its tracks array gives ERROR_LOADING.
        handle(load("missing.json", 0));
        assertEquals("NOT_FOUND", lastStatus("PLAYLIST_NOT_LOADED"));
        try (OutputStream out = app.openFileOutput("broken.json", Context.MODE_PRIVATE)) {
            out.write("{\"timestamp\": 1, \"tracks\": [".getBytes());
        }
        handle(load("broken.json", 0));
        assertEquals("ERROR_LOADING", lastStatus("PLAYLIST_NOT_LOADED"));
        // A null filename is reported as an ERROR broadcast with ERROR_LOADING instead, and none
        // of the failed loads replaces the playlist loaded earlier.
        handle(load(null, 0));
        assertEquals("ERROR_LOADING", lastStatus("ERROR"));
        assertSame(loaded, Radio133884_PlaylistManager.getCurrentPlaylist());
    }

    @Test
    public void expandSavesAndCancelEndsLoadOrExpansion() throws Exception {
        // A filename plus SAVE_AFTER_EXPANDING gives PLAYLIST_EXPANDED and then PLAYLIST_SAVED,
        // and the saved file loads back identical.
        handle(expand(FILE));
        assertEquals(Arrays.asList("PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), broadcasts());
        Playlist expanded = Radio133884_PlaylistManager.getCurrentPlaylist();
        Radio133884_PlaylistManager.setCurrentPlaylist(null);
        handle(load(FILE, 60000));
        assertTrue(Radio133884_PlaylistManager.getCurrentPlaylist().isIdentical(expanded));
        // SAVE without a filename fails with ERROR_SAVING, and EXPAND with no current playlist
        // fails with ERROR_EXPANDING.
        handle(intent("SAVE", null));
        assertEquals("ERROR_SAVING", lastStatus("ERROR"));
        Radio133884_PlaylistManager.setCurrentPlaylist(null);
        handle(expand(FILE));
        assertEquals("ERROR_EXPANDING", lastStatus("ERROR"));

        // CANCEL reaches the service through onStartCommand, ahead of the queued work.
        Radio133884_PlaylistManager service = Robolectric.buildIntentService(Radio133884_PlaylistManager.class,
                load(FILE, 0)).create().get();
        // Start id 1 carries the CANCEL; the load handled after it ends at once with
        // CANCELLED_LOADING.
        service.onStartCommand(intent("CANCEL", null), 0, 1);
        service.onHandleIntent(load(FILE, 0));
        assertEquals("CANCELLED_LOADING", lastStatus("ERROR"));

        // A cancel while a station's playlist file is still arriving ends the expansion.
        server.close();
        char[] filler = new char[3000];
        Arrays.fill(filler, '#');
        // 3000 filler characters push the entry past the first 1 KiB, and the chunks leave 2000 ms
        // apart. The entry therefore cannot arrive before two pauses, long after the cancel sent
        // about 300 ms into the expansion.
        serve(("[playlist]\n" + new String(filler) + "\n" + PLS).getBytes(), 2000);
        Radio133884_PlaylistManager.setCurrentPlaylist(stationList());
        // Built without an intent; the worker thread calls onHandleIntent itself.
        final Radio133884_PlaylistManager expanding = Robolectric.buildIntentService(Radio133884_PlaylistManager.class,
                null).create().get();
        Thread worker = new Thread(() -> expanding.onHandleIntent(expand(FILE)));
        worker.start();
        // Polls for up to about 10 s until the worker has begun expanding.
        for (int i = 0; i < 1000 && !Radio133884_PlaylistManager.isExpanding(app); i++) {
            Thread.sleep(10);
        }
        // While the expansion with a save runs, the expanding, loading and saving flags are all
        // set.
        assertTrue(Radio133884_PlaylistManager.isExpanding(app) && Radio133884_PlaylistManager.isLoading(app)
                && Radio133884_PlaylistManager.isSaving(app));
        Thread.sleep(300);
        // The cancel comes from the test thread through onStartCommand while the worker is still
        // inside onHandleIntent.
        expanding.onStartCommand(intent("CANCEL", null), 0, 2);
        // The worker's broadcast waits for the main looper, which the test thread runs.
        for (int i = 0; i < 1000 && worker.isAlive(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            worker.join(10);
        }
        // After up to about 10 s of idling and joining, the worker must have ended, and its last
        // broadcast must be CANCELLED_EXPANDING.
        assertFalse(worker.isAlive());
        assertEquals("CANCELLED_EXPANDING", lastStatus("ERROR"));
    }
}
