/*
 * Tests, under Robolectric, three background tasks that turn a stream server's status page, a
 * bundled asset's tags or a remote file's tags into PlaybackItem or MediaMetadata values. Each
 * task hands its result to the delivered list through a callback. Each test reads the list by
 * index in the order its tasks ran. Robolectric's shadow metadata retriever supplies the tags, and
 * local HTTP servers supply the pages. Every task is awaited before the next one starts, so the
 * indexes stay in step with the task order.
 */
package com.mivorio.dev557766.app517772;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTaskTest
{
    /**
     * The list collects every result across the tasks of one test, so its size also shows when a
     * task delivered nothing.
     */
    private final List<Object> delivered = new ArrayList<>();

    /**
     * Polls about every 10 ms for up to roughly five seconds, idling the main looper on each pass.
     * The status only turns FINISHED after the post-execute or cancel step has run on the main
     * thread.
     */
    private static void awaitDone(AsyncTask<?, ?, ?> task) throws InterruptedException
    {
        for (int i = 0; task.getStatus() != AsyncTask.Status.FINISHED; i++)
        {
            if (i > 500)
                fail("timed out");
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aStationsStatusPageBecomesAPlaybackItem() throws Exception
    {
        try (LocalHttpServer station = new LocalHttpServer(); LocalHttpServer silent = new LocalHttpServer())
        {
            // The task is given the "/stream" URL, but only "/7.html" is served, so the item's
            // values can only come from that status page on the same server. The second field, 1,
            // is not among the counts checked below.
            station.serve("/7.html", "text/html",
                "<html><body>12,1,30,100,9,128,Artist - Song, Live &amp; Loud</body></html>".getBytes());
            StreamMetadataTask task = new StreamMetadataTask(delivered::add);
            task.execute(station.url("/stream"));
            awaitDone(task);
            PlaybackItem item = (PlaybackItem) delivered.get(0);
            assertTrue(item.isOnline());
            assertEquals(Arrays.asList(12, 30, 100, 9, 128), Arrays.asList(item.getListeners(), item.getPeakListeners(),
                item.getMaxListeners(), item.getUniqueListeners(), item.getBitrate()));
            // The "&amp;" entity is decoded, and the commas after the sixth field stay part of the
            // description.
            assertEquals("Artist - Song, Live & Loud", item.getDescription());

            // a server without a status page gives the empty item; a cancelled read gives nothing
            task = new StreamMetadataTask(delivered::add);
            task.execute(silent.url("/stream"));
            awaitDone(task);
            // The same empty instance is expected, not just an equal one.
            assertSame(PlaybackItem.getEmpty(), delivered.get(1));
            task = new StreamMetadataTask(delivered::add);
            task.execute(station.url("/stream"));
            // Because the task is cancelled straight after it starts, the list must still hold
            // only the two earlier results.
            task.cancel(true);
            awaitDone(task);
            assertEquals(2, delivered.size());
        }
    }

    @Test
    public void anAssetsAndARemoteFilesTagsBecomeMediaMetadata() throws Exception
    {
        AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getAssets()
            .openFd("Radio133884/radio_playlist_517772_557766_133884/station-ident.wav");
        // The offset and length are needed so that this key matches the data source MetadataTask
        // opens, which lets the shadow retriever find the tags registered below.
        DataSource asset = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "Band");
        ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_YEAR, "2020");
        MetadataTask tags = new MetadataTask(delivered::add);
        tags.execute(afd);
        awaitDone(tags);
        MediaMetadata metadata = (MediaMetadata) delivered.get(0);
        // Only ALBUMARTIST was registered, yet it comes back as the artist.
        assertEquals("Band", metadata.getArtist());
        assertEquals("2020", metadata.getYear());
        // A key with no registered value gives an empty string, not null.
        assertEquals("", metadata.getAlbum());
        tags = new MetadataTask(delivered::add);
        tags.execute((AssetFileDescriptor) null);
        awaitDone(tags);
        assertSame(MediaMetadata.empty(), delivered.get(1));

        String url = "http://files.example/song.mp3";
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(url), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Singer");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(url), MediaMetadataRetriever.METADATA_KEY_ALBUM, "Album");
        // The cast fixes which functional interface the method reference implements.
        UrlMetadataTask remote = new UrlMetadataTask((MetadataConsumer) delivered::add);
        remote.execute(url);
        awaitDone(remote);
        metadata = (MediaMetadata) delivered.get(2);
        assertEquals("Singer", metadata.getArtist());
        assertEquals("Album", metadata.getAlbum());

        // an unreadable file gives the empty metadata; a cancelled read gives nothing
        String broken = "http://files.example/broken.mp3";
        // Makes the shadow retriever throw for this source, which stands for a file that can't be
        // read.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(broken), new IllegalArgumentException("unreadable"));
        remote = new UrlMetadataTask((MetadataConsumer) delivered::add);
        remote.execute(broken);
        awaitDone(remote);
        assertSame(MediaMetadata.empty(), delivered.get(3));
        remote = new UrlMetadataTask((MetadataConsumer) delivered::add);
        remote.execute(url);
        remote.cancel(true);
        awaitDone(remote);
        // The cancelled task adds nothing, so the list still holds the four earlier results.
        assertEquals(4, delivered.size());
    }
}
