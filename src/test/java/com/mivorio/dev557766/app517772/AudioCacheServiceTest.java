/*
 * Robolectric tests of AudioCacheService against a LocalHttpServer: downloads, cancellation,
 * errors, deletion, and saving, loading and switching the cache file. The service hands work to
 * FileDownloader, AudioCacheSaver and AudioCacheLoader by starting them. runStarted runs each
 * started intent service in turn and idles the main looper, so their broadcasts and the service's
 * state changes arrive before a test asserts. Results are read back through the service's getters
 * and through the broadcasts the application recorded. broadcasts() flattens those broadcasts to
 * short strings of action and STATUS.
 */
package com.mivorio.dev557766.app517772;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Parcel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest
{
    /**
     * P prefixes every action and extra name; BROADCAST is the prefix of the service's result
     * actions, which broadcasts() strips and last() matches.
     */
    private static final String P = "com.mivorio.dev557766.app517772.";
    private static final String BROADCAST = P + "AudioCache.broadcast.";
    private final Application app = RuntimeEnvironment.getApplication();
    private final byte[] body = new byte[100 * 1024];
    private LocalHttpServer server;
    private ServiceController<AudioCacheService> controller;
    private AudioCacheService service;

    @Before
    public void setUp() throws Exception
    {
        Arrays.fill(body, (byte) 3);
        // Both paths serve the same 100 KiB body, which setUp fills with the byte 3 so the file
        // read back can be compared. /slow.mp3 is the path the cancel test interrupts while its
        // download is under way.
        server = new LocalHttpServer()
            .serve("/song.mp3", "audio/mpeg", body)
            .serve("/slow.mp3", "audio/mpeg", body, 20);
        // create() only runs onCreate; each test then sends commands through the controller or
        // calls the service's methods directly.
        controller = Robolectric.buildService(AudioCacheService.class).create();
        service = controller.get();
    }

    @After
    public void tearDown()
    {
        server.close();
    }

    /** The host's part: runs the services the cache service started, as Android hands them over. */
    private void runStarted()
    {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null)
        {
            // A round trip through a parcel makes the extras go through the same marshalling as on
            // a device. The class loader is set afterwards so that extras of this app's own
            // parcelable classes can be read back.
            Parcel parcel = Parcel.obtain();
            started.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent intent = Intent.CREATOR.createFromParcel(parcel);
            parcel.recycle();
            intent.setExtrasClassLoader(getClass().getClassLoader());
            String name = intent.getComponent().getClassName();
            // Only the three helper services are run; a started intent naming any other class is
            // taken off the queue and dropped.
            if (name.equals(FileDownloader.class.getName()))
                Robolectric.buildIntentService(FileDownloader.class, intent).create().handleIntent();
            else if (name.equals(AudioCacheSaver.class.getName()))
                Robolectric.buildIntentService(AudioCacheSaver.class, intent).create().handleIntent();
            else if (name.equals(AudioCacheLoader.class.getName()))
                Robolectric.buildIntentService(AudioCacheLoader.class, intent).create().handleIntent();
            // Idling after each service lets the main-thread work it posted run first; that work
            // may start the next service, which the loop then picks up.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private List<String> broadcasts()
    {
        List<String> actions = new ArrayList<>();
        // Keeps only this service's broadcasts, each as its action suffix plus the STATUS extra
        // when present; for example, STATUS_CHANGE with status QUEUED becomes "STATUS_CHANGE
        // QUEUED".
        for (Intent i : shadowOf(app).getBroadcastIntents())
            if (i.getAction().startsWith(BROADCAST))
                actions.add(i.getAction().replace(BROADCAST, "")
                    + (i.hasExtra(P + "extra.STATUS") ? " " + i.getStringExtra(P + "extra.STATUS") : ""));
        return actions;
    }

    private Intent last(String action)
    {
        // Later matches overwrite earlier ones, so the result is the most recent broadcast with
        // exactly that action, or null if none was sent.
        Intent found = null;
        for (Intent i : shadowOf(app).getBroadcastIntents())
            if (i.getAction().equals(BROADCAST + action))
                found = i;
        return found;
    }

    /**
     * Sends one command carrying a single string extra, then runs whatever services the command
     * started.
     */
    private void start(String action, String extra, String value)
    {
        controller.withIntent(new Intent(P + "AudioCache.action." + action, null, app, AudioCacheService.class)
            .putExtra(P + "extra." + extra, value)).startCommand(0, 1);
        runStarted();
    }

    @Test
    public void downloadsIntoTheCacheAndAnswersFromIt() throws Exception
    {
        String url = server.url("/song.mp3");
        controller.withIntent(new Intent(P + "AudioCache.action.DOWNLOAD", null, app, AudioCacheService.class)
            .putExtra(P + "extra.FROM_URI", url).putExtra(P + "extra.AUTOPLAY", true)).startCommand(0, 1);
        runStarted();

        File file = new File(service.getPathFor(url));
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        assertEquals(AudioCacheState.DOWNLOADED, service.getState(url));
        assertTrue(service.isDownloaded(url));
        assertEquals("song.mp3", service.getTitle(url));
        // DOWNLOADING appears twice: once as a status change and once as its own broadcast,
        // between the QUEUED and DOWNLOADED status changes.
        assertEquals(Arrays.asList("STATUS_CHANGE QUEUED", "STATUS_CHANGE DOWNLOADING", "DOWNLOADING",
            "STATUS_CHANGE DOWNLOADED", "DOWNLOADED"), broadcasts());
        Intent done = last("DOWNLOADED");
        assertEquals(url, done.getStringExtra(P + "extra.FROM_URI"));
        assertEquals(file.getAbsolutePath(), done.getStringExtra(P + "extra.TO_PATH"));
        // AUTOPLAY, sent as true, must come back unchanged on the DOWNLOADED broadcast.
        assertTrue(done.getBooleanExtra(P + "extra.AUTOPLAY", false));

        // Asking again for a file already on disk starts no service, sets the state to READY and
        // answers with ALREADY_IN_CACHE carrying the cached path.
        assertTrue(service.download(url, false, false));
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(AudioCacheState.READY, service.getState(url));
        assertEquals(file.getPath(), last("ALREADY_IN_CACHE").getStringExtra(P + "extra.TO_PATH"));

        // asked to overwrite, the file is fetched again
        Files.write(file.toPath(), "old".getBytes());
        assertTrue(service.download(url, true, false));
        runStarted();
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network a new download is refused: download returns false, nothing is
        // started and the URL is not cached.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        String other = server.url("/other.mp3");
        assertFalse(service.download(other, false, false));
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(service.isCached(other));
    }

    @Test
    public void cancelAndErrorEndTheDownload() throws Exception
    {
        String url = server.url("/slow.mp3");
        assertTrue(service.download(url, false, false));
        Intent download = shadowOf(app).getNextStartedService();
        // The downloader is driven by hand instead of through runStarted, so CANCEL can be
        // delivered while the download is still running on the service's worker thread.
        FileDownloader downloader = Robolectric.buildIntentService(FileDownloader.class, download).create().get();
        // queued to the downloader's worker, as Android does
        downloader.onStartCommand(download, 0, 1);
        // the file exists once the download is under way and a CANCEL can reach it
        File partial = new File(service.getPathFor(url));
        // Polls up to 1000 times every 5 ms, about five seconds, idling the main looper so state
        // updates arrive, until the state is DOWNLOADING and the partial file exists.
        for (int i = 0; i < 1000 && (service.getState(url) != AudioCacheState.DOWNLOADING || !partial.exists()); i++)
        {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(AudioCacheState.DOWNLOADING, service.getState(url));
        assertTrue(partial.exists());

        service.cancelDownload(url);
        Intent cancel = shadowOf(app).getNextStartedService();
        assertEquals(P + "FileDownloader.action.CANCEL", cancel.getAction());
        downloader.onStartCommand(cancel, 0, 2);
        // mServiceLooper is the IntentService's worker looper; idling it makes the queued CANCEL
        // run before the main looper delivers the outcome.
        Looper worker = ReflectionHelpers.getField(downloader, "mServiceLooper");
        shadowOf(worker).idle();
        shadowOf(Looper.getMainLooper()).idle();
        // A cancelled download ends in CANCELLED, with its partial file removed and no ERROR
        // broadcast.
        assertEquals(AudioCacheState.CANCELLED, service.getState(url));
        assertFalse(partial.exists());
        assertNull(last("ERROR"));

        // A path the server does not serve ends in ERROR; the broadcast carries the URL in FILE
        // and a message in ERROR_MESSAGE.
        String missing = server.url("/missing.mp3");
        assertTrue(service.download(missing, false, false));
        runStarted();
        assertEquals(AudioCacheState.ERROR, service.getState(missing));
        Intent error = last("ERROR");
        assertEquals(missing, error.getStringExtra(P + "extra.FILE"));
        assertNotNull(error.getStringExtra(P + "extra.ERROR_MESSAGE"));
    }

    private Intent awaitBroadcast(String action) throws InterruptedException
    {
        // Uses the same polling as the cancel test, about five seconds at most, for results that
        // may arrive after runStarted has returned.
        for (int i = 0; i < 1000 && last(action) == null; i++)
        {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return last(action);
    }

    @Test
    public void deletesTheDownloadedFile() throws Exception
    {
        String url = server.url("/song.mp3");
        service.download(url, false, false);
        runStarted();
        File file = new File(service.getPathFor(url));
        assertTrue(file.exists());

        // offline, the file is deleted all the same
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start("DELETE", "FROM_URI", url);
        Intent deleted = awaitBroadcast("DELETED");
        assertEquals(file.getPath(), deleted.getStringExtra(P + "extra.TO_PATH"));
        assertFalse(file.exists());
        assertFalse(service.isDownloaded(url));
        // After the delete the state goes back to READY rather than being removed.
        assertEquals(AudioCacheState.READY, service.getState(url));

        // a folder that is not empty cannot be deleted
        String stuck = server.url("/stuck.mp3");
        // The URL is marked as downloaded without any download; a folder at its path with a child
        // inside cannot be removed.
        service.putDownloaded(stuck, true);
        File folder = new File(service.getPathFor(stuck));
        assertTrue(new File(folder, "inside").mkdirs());
        // deleteCachedFile returns true when it accepts the request. The failure arrives later as
        // an ERROR broadcast naming the folder, and the URL stays marked as downloaded.
        assertTrue(service.deleteCachedFile(stuck));
        Intent error = awaitBroadcast("ERROR");
        assertEquals(app.getString(R.string.unable_to_delete_file, folder.getPath()), error.getStringExtra(P + "extra.ERROR_MESSAGE"));
        assertTrue(service.isDownloaded(stuck));
    }

    @Test
    public void aCacheFileNotWrittenYetIsAnEmptyCacheThatIsKept() throws Exception
    {
        // the radio screen's first start: its cache file does not exist yet
        start("LOAD_CACHE", "FILENAME", "Radio133884_cache.dat");
        // A cache file that is missing still gives LOADED with its name.
        assertEquals("Radio133884_cache.dat", last("LOADED").getStringExtra(P + "extra.FILENAME"));
        String url = server.url("/song.mp3");
        service.download(url, false, false);
        runStarted();
        // Destroying the service starts a save of the cache file it holds, and runStarted carries
        // that save out, so a new service that switches to the same file sees the download.
        controller.destroy();
        runStarted();

        AudioCacheService next = Robolectric.buildService(AudioCacheService.class).create().get();
        next.switchCache("Radio133884_cache.dat");
        runStarted();
        assertTrue(next.isDownloaded(url));
        assertTrue(next.deleteCachedFile(url));
    }

    @Test
    public void savesLoadsAndSwitchesCacheFiles() throws Exception
    {
        // b's state is set before b.dat is saved; a's entry is added only afterwards and then
        // saved to a.dat.
        service.putState("http://b.example/x.mp3", AudioCacheState.ERROR);
        start("SAVE_CACHE", "FILENAME", "b.dat");
        service.putItem("http://a.example/y.mp3", 42, AudioCacheState.DOWNLOADED);
        service.putDownloaded("http://a.example/y.mp3", true);
        service.putTitle("http://a.example/y.mp3", "Y");
        start("SAVE_CACHE", "FILENAME", "a.dat");
        assertEquals("a.dat", last("SAVED").getStringExtra(P + "extra.FILENAME"));

        service.putState("http://a.example/y.mp3", AudioCacheState.READY);
        // Loading a.dat brings back a's progress, state, downloaded flag and title, even though
        // its state was changed to READY, and b's ERROR state is still present.
        start("LOAD_CACHE", "FILENAME", "a.dat");
        assertEquals("a.dat", last("LOADED").getStringExtra(P + "extra.FILENAME"));
        CacheItem item = service.getItem("http://a.example/y.mp3");
        assertEquals(42, item.progress);
        assertEquals(AudioCacheState.DOWNLOADED, item.state);
        assertTrue(item.downloaded);
        assertEquals("Y", item.title);
        assertEquals(AudioCacheState.ERROR, service.getState("http://b.example/x.mp3"));

        // the current file is saved before the next is loaded
        service.putTitle("http://a.example/y.mp3", "changed");
        // switchCache first starts only a save of the current file, a.dat. The load of b.dat is
        // started only after that save has finished, and runStarted then runs it.
        service.switchCache("b.dat");
        Intent save = shadowOf(app).getNextStartedService();
        assertEquals(AudioCacheSaver.class.getName(), save.getComponent().getClassName());
        assertEquals("a.dat", save.getStringExtra(P + "extra.FILENAME"));
        assertNull(shadowOf(app).peekNextStartedService());
        Robolectric.buildIntentService(AudioCacheSaver.class, save).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        runStarted();
        assertEquals("b.dat", last("LOADED").getStringExtra(P + "extra.FILENAME"));
        // b.dat has no entry for a's URL, so after the switch it is not cached, while a state
        // change on b still broadcasts STATUS_CHANGE.
        assertFalse(service.isCached("http://a.example/y.mp3"));
        service.putState("http://b.example/x.mp3", AudioCacheState.QUEUED);
        assertEquals("STATUS_CHANGE QUEUED", broadcasts().get(broadcasts().size() - 1));
        // Loading a.dat again shows the title that was changed just before the switch, so the
        // switch saved it.
        start("LOAD_CACHE", "FILENAME", "a.dat");
        assertEquals("changed", service.getTitle("http://a.example/y.mp3"));

        // an unreadable file leaves the cache as it is
        try (FileOutputStream out = app.openFileOutput("bad.dat", 0))
        {
            out.write(new byte[] { 0, 0, 0, 1, 0, 1, 'x', 0, 0, 0, 0, 0, 3, 'B', 'A', 'D' });
        }
        int count = shadowOf(app).getBroadcastIntents().size();
        start("LOAD_CACHE", "FILENAME", "bad.dat");
        assertEquals(Arrays.asList("ERROR"), broadcasts().subList(broadcasts().size() - 1, broadcasts().size()));
        assertEquals(count + 2, shadowOf(app).getBroadcastIntents().size());
        assertEquals("changed", service.getTitle("http://a.example/y.mp3"));

        // leaving, the service saves the file it holds
        controller.destroy();
        // The save started on destroy names a.dat, the last file loaded successfully, and not
        // bad.dat, the last file asked for.
        Intent last = shadowOf(app).getNextStartedService();
        assertEquals(AudioCacheSaver.class.getName(), last.getComponent().getClassName());
        assertEquals("a.dat", last.getStringExtra(P + "extra.FILENAME"));
    }
}
