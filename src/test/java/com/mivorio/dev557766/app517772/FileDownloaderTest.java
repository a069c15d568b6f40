/*
 * Tests the FileDownloader intent service against a local HTTP server: each test builds a download
 * intent from a source URL and a target path, runs it, and then checks the file on disk and the
 * ordered actions it broadcast. A folder target, an existing file, bad content types, missing
 * pages, missing extras and cancellation each take their own path.
 */
package com.mivorio.dev557766.app517772;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest
{
    private static final String P = "com.mivorio.dev557766.app517772.";
    private static final String BROADCAST = P + "FileDownloader.broadcast.";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * 200 KiB of the byte 7, set in setUp, so the written file can be compared byte for byte.
     */
    private final byte[] body = new byte[200 * 1024];
    private LocalHttpServer server;
    private File dir;

    @Before
    public void setUp() throws Exception
    {
        Arrays.fill(body, (byte) 7);
        server = new LocalHttpServer()
            .serve("/clip.mp3", "audio/mpeg", body)
            .serve("/page.html", "text/html", "<html/>".getBytes())
            .serve("/slow.mp3", "audio/mpeg", body, 20);
        // Downloads are written under this app directory.
        dir = app.getDir("downloads", 0);
    }

    @After
    public void tearDown()
    {
        server.close();
    }

    private Intent download(String url, String toPath)
    {
        return new Intent(app, FileDownloader.class)
            .putExtra(P + "extra.FROM_URI", url)
            .putExtra(P + "extra.TO_PATH", toPath);
    }

    private List<String> broadcasts()
    {
        // Actions are listed in sending order, with the common prefix stripped.
        List<String> actions = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents())
            actions.add(i.getAction().replace(BROADCAST, ""));
        return actions;
    }

    private Intent last(String action)
    {
        // Keeps the latest match, so after several downloads the most recent broadcast of that
        // action is returned; null if there is none.
        Intent found = null;
        for (Intent i : shadowOf(app).getBroadcastIntents())
            if (i.getAction().equals(BROADCAST + action))
                found = i;
        return found;
    }

    @Test
    public void downloadsIntoFolderWithGuessedNameAndReports() throws Exception
    {
        Robolectric.buildIntentService(FileDownloader.class,
            download(server.url("/clip.mp3"), dir.getPath()).putExtra(P + "extra.AUTOPLAY", true)).create().handleIntent();

        File file = new File(dir, "clip.mp3");
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        List<String> actions = broadcasts();
        assertEquals("DOWNLOADING", actions.get(0));
        assertTrue(actions.contains("PROGRESS"));
        assertEquals("DOWNLOADED", actions.get(actions.size() - 1));
        Intent done = last("DOWNLOADED");
        // The finished broadcast reports the resolved absolute file path, not the folder that was
        // passed in.
        assertEquals(file.getAbsolutePath(), done.getStringExtra(P + "extra.TO_PATH"));
        assertTrue(done.getBooleanExtra(P + "extra.AUTOPLAY", false));
        // The last progress broadcast has counted all 204800 bytes.
        assertEquals(body.length, last("PROGRESS").getLongExtra(P + "extra.PROGRESS_BYTES", 0));
    }

    @Test
    public void existingFileIsKeptWithoutOverwrite() throws Exception
    {
        File file = new File(dir, "kept.mp3");
        Files.write(file.toPath(), "old".getBytes());
        Robolectric.buildIntentService(FileDownloader.class,
            download(server.url("/clip.mp3"), file.getPath()).putExtra(P + "extra.OVERWRITE", false)).create().handleIntent();

        assertEquals("old", new String(Files.readAllBytes(file.toPath())));
        assertEquals(Arrays.asList("DOWNLOADED"), broadcasts());
    }

    @Test
    public void errorsAreBroadcast()
    {
        ArrayList<String> unacceptable = new ArrayList<>(Arrays.asList("text/html"));
        // The listed type matches the page's text/html, so the download is refused.
        Robolectric.buildIntentService(FileDownloader.class,
            download(server.url("/page.html"), new File(dir, "p").getPath())
                .putExtra(P + "extra.UNACCEPTABLE_MIME_TYPES", unacceptable)).create().handleIntent();
        assertEquals("Unacceptable content-type.", last("ERROR").getStringExtra(P + "extra.ERROR_MESSAGE"));

        Robolectric.buildIntentService(FileDownloader.class,
            download(server.url("/missing.mp3"), new File(dir, "m").getPath())).create().handleIntent();
        // A missing page gives an error that carries the 404 status.
        assertTrue(last("ERROR").getStringExtra(P + "extra.ERROR_MESSAGE").contains("404"));

        // No source or target extras at all give the invalid-parameters message.
        Robolectric.buildIntentService(FileDownloader.class, new Intent(app, FileDownloader.class)).create().handleIntent();
        assertEquals(app.getString(R.string.error_invalid_parameters), last("ERROR").getStringExtra(P + "extra.ERROR_MESSAGE"));
        assertFalse(broadcasts().contains("DOWNLOADED"));
    }

    @Test
    public void cancelStopsRunningDownload() throws Exception
    {
        String url = server.url("/slow.mp3");
        File file = new File(dir, "slow.mp3");
        FileDownloader service = Robolectric.buildIntentService(FileDownloader.class).create().get();
        // the service's worker thread
        Thread worker = new Thread(() -> service.onHandleIntent(download(url, file.getPath())));
        worker.start();
        // A progress listener shows the transfer has begun; this waits at most about 5 s for it.
        for (int i = 0; i < 1000 && service.progressListener == null; i++)
            Thread.sleep(5);

        // The cancel command names the download by the same source URL.
        service.onStartCommand(new Intent(P + "FileDownloader.action.CANCEL")
            .putExtra(P + "extra.FROM_URI", url), 0, 2);
        worker.join(10000);

        assertFalse(worker.isAlive());
        assertTrue(broadcasts().contains("CANCELLED"));
        assertFalse(broadcasts().contains("DOWNLOADED"));
        // The partly written file does not remain after the cancel.
        assertFalse(file.exists());
    }
}
