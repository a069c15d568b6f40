/*
 * Runs RssService directly against feeds served by a LocalHttpServer and checks what it leaves
 * behind: rows in FeedItemsTable for each channel id, the FEED_STARTING and FEED_PROCESSED
 * broadcasts, and toasts. refresh builds the intent with URL, CHANNEL_ID and boolean flag extras,
 * handles it synchronously, then idles the main looper so posted toasts are shown. items reads a
 * channel's rows back keyed by guid. rss and atom wrap items in documents that declare the
 * namespaces the service's rules match.
 */
package com.mivorio.dev557766.app517772;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class RssServiceTest
{
    /**
     * Prefix of the service's broadcast actions.
     */
    private static final String ACTION = "com.mivorio.dev557766.app517772.intent.action.";
    /**
     * Declares the media namespace twice, once under prefix media and once under prefix m with a
     * URI lacking the trailing slash; the m:thumbnail case shows the service reads both.
     */
    private static final String NS = " xmlns:media=\"http://search.yahoo.com/mrss/\" xmlns:m=\"http://search.yahoo.com/mrss\""
        + " xmlns:content=\"http://purl.org/rss/1.0/modules/content/\" xmlns:atom=\"http://www.w3.org/2005/Atom\""
        + " xmlns:yt=\"http://gdata.youtube.com/schemas/2007\"";
    private final Application app = RuntimeEnvironment.getApplication();
    private final LocalHttpServer server;

    public RssServiceTest() throws Exception
    {
        // JUnit creates a new instance for each test, so each test gets its own server.
        server = new LocalHttpServer();
    }

    @After
    public void tearDown()
    {
        server.close();
    }

    private static String rss(String items)
    {
        // The channel image set here is copied to each stored item's channel_image column.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"" + NS + "><channel><title>C</title>"
            + "<image><url>http://img.example/logo.png</url></image>" + items + "</channel></rss>";
    }

    private static String atom(String entries)
    {
        return "<feed xmlns=\"http://www.w3.org/2005/Atom\"" + NS + "><title>A</title>" + entries + "</feed>";
    }

    private String serve(String path, String feed)
    {
        server.serve(path, "application/xml", feed.getBytes());
        return server.url(path);
    }

    private Intent refresh(String url, long channelId, String... flags)
    {
        // Each named flag becomes a boolean extra set to true.
        Intent intent = new Intent(app, RssService.class).putExtra("URL", url).putExtra("CHANNEL_ID", channelId);
        for (String flag : flags)
            intent.putExtra(flag, true);
        IntentServiceController<RssService> service = Robolectric.buildIntentService(RssService.class, intent).create();
        // memory collected while the feed is fetched
        System.gc();
        service.handleIntent();
        // The service posts its toasts to the main looper; idling shows them before the test
        // inspects them.
        shadowOf(Looper.getMainLooper()).idle();
        return intent;
    }

    /** The channel's stored items by guid. */
    private Map<String, ContentValues> items(long channelId)
    {
        Map<String, ContentValues> items = new HashMap<>();
        // Selects one channel's rows; try-with-resources closes the cursor.
        try (Cursor c = app.getContentResolver().query(FeedItemsTable.CONTENT_URI, null, "channel_id = ?",
            new String[] { String.valueOf(channelId) }, null))
        {
            while (c.moveToNext())
            {
                ContentValues row = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(c, row);
                // Rows without a guid go under the null key, so a second such row would replace
                // the first; the RDF tests read them with get(null).
                items.put(row.getAsString("guid"), row);
            }
        }
        return items;
    }

    private void assertProcessed(String url)
    {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast must be FEED_PROCESSED carrying the requested URL.
        Intent last = sent.get(sent.size() - 1);
        assertEquals(ACTION + "FEED_PROCESSED", last.getAction());
        assertEquals(url, last.getStringExtra("URL"));
    }

    @Test
    public void gzippedRssFeedIsStoredWithItsFieldsAndBroadcast() throws Exception
    {
        // blank lines ahead of the XML declaration are dropped by the feed filter
        String feed = "\r\n  " + rss("<item><title>First</title><link>http://a.example/1</link><guid>g1</guid>"
            + "<description>D1</description><pubDate>Mon, 06 May 2024 10:00:00 GMT</pubDate>"
            + "<content:encoded><![CDATA[<p>Full</p>]]></content:encoded><media:thumbnail url=\"http://a.example/t.jpg\"/>"
            + "<media:content url=\"http://a.example/p.jpg\" type=\"image/jpeg\"/></item><item><title>Second</title><guid>g2</guid></item>");
        // Gzips the feed and serves it with a Content-Encoding gzip header, so the service has to
        // decompress the body before parsing.
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(zipped))
        {
            out.write(feed.getBytes("UTF-8"));
        }
        server.serve("/rss", "application/rss+xml", zipped.toByteArray(), "Content-Encoding", "gzip");
        String url = server.url("/rss");

        // MEDIA_SUPPORT makes media:content fill media_link.
        refresh(url, 7, "MEDIA_SUPPORT");

        Map<String, ContentValues> items = items(7);
        assertEquals(2, items.size());
        ContentValues first = items.get("g1");
        assertEquals("First", first.getAsString("title"));
        assertEquals("http://a.example/1", first.getAsString("link"));
        assertEquals("D1", first.getAsString("description"));
        assertEquals("Mon, 06 May 2024 10:00:00 GMT", first.getAsString("pubdate"));
        assertEquals("<p>Full</p>", first.getAsString("encoded"));
        assertEquals("http://a.example/t.jpg", first.getAsString("thumb"));
        assertEquals("http://a.example/p.jpg", first.getAsString("media_link"));
        // Both items carry the channel image, including the one with no media of its own.
        assertEquals("http://img.example/logo.png", first.getAsString("channel_image"));
        assertNotNull(first.getAsString("last_update"));
        assertEquals("Second", items.get("g2").getAsString("title"));
        assertEquals("http://img.example/logo.png", items.get("g2").getAsString("channel_image"));

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // FEED_STARTING is the first broadcast, and FEED_PROCESSED is checked as the last.
        assertEquals(ACTION + "FEED_STARTING", sent.get(0).getAction());
        assertEquals(url, sent.get(0).getStringExtra("URL"));
        assertProcessed(url);
    }

    @Test
    public void feedKindIsToldFromItsFirstBytes()
    {
        // RSS 1.0 RDF with no guid, stored under the null key; its dc:date becomes pubdate.
        refresh(serve("/rdf", "<?xml version=\"1.0\"?><rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\""
            + " xmlns=\"http://purl.org/rss/1.0/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><channel><title>R</title></channel>"
            + "<item><title>Rdf one</title><link>http://r.example/1</link><dc:date>2024-05-06</dc:date></item></rdf:RDF>"), 1);
        // RSS 0.9 RDF without an XML declaration.
        refresh(serve("/rss090", "<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\""
            + " xmlns=\"http://my.netscape.com/rdf/simple/0.9/\"><item><title>Old one</title><link>http://o.example/1</link></item></rdf:RDF>"), 2);
        // Atom: id becomes guid, summary becomes description, and updated becomes pubdate.
        refresh(serve("/atom", atom("<entry><title>Atom one</title><id>urn:a1</id><link href=\"http://at.example/1\"/>"
            + "<summary>S</summary><updated>2024-05-06T10:00:00Z</updated></entry>")), 3);
        // no root tag in the first 1024 bytes: both RSS and Atom rules are tried
        StringBuilder comment = new StringBuilder("<?xml version=\"1.0\"?><!--");
        // Padding the comment to at least 1100 characters pushes the root tag past the first 1024
        // bytes.
        while (comment.length() < 1100)
            comment.append(" padding");
        // substring(38) cuts the 38-character XML declaration from rss(), leaving one declaration
        // at the top.
        refresh(serve("/late", comment + "-->" + rss("<item><title>Late</title><guid>late</guid></item>").substring(38)), 4);

        ContentValues rdf = items(1).get(null);
        assertEquals("Rdf one", rdf.getAsString("title"));
        assertEquals("http://r.example/1", rdf.getAsString("link"));
        assertEquals("2024-05-06", rdf.getAsString("pubdate"));
        assertEquals("http://o.example/1", items(2).get(null).getAsString("link"));
        ContentValues entry = items(3).get("urn:a1");
        assertEquals("Atom one", entry.getAsString("title"));
        assertEquals("http://at.example/1", entry.getAsString("link"));
        assertEquals("S", entry.getAsString("description"));
        assertEquals("2024-05-06T10:00:00Z", entry.getAsString("pubdate"));
        assertEquals("Late", items(4).get("late").getAsString("title"));
    }

    @Test
    public void refreshUpdatesItemsAndRemovesThoseNoLongerInTheFeed() throws Exception
    {
        // The second feed retitles g1, drops g2 and adds g3.
        String before = serve("/before", rss("<item><guid>g1</guid><title>One</title></item><item><guid>g2</guid><title>Two</title></item>"));
        String after = serve("/after", rss("<item><guid>g1</guid><title>One again</title></item><item><guid>g3</guid><title>Three</title></item>"));
        // Channel 1 gets both feeds, while channel 2 gets only the first.
        refresh(before, 1);
        refresh(before, 2);
        refresh(after, 1);

        Map<String, ContentValues> items = items(1);
        // Without REMOVE_ITEMS_NOT_IN_FEED, g2 stays and g1 is updated in place rather than
        // duplicated, giving three rows.
        assertEquals(3, items.size());
        assertEquals("One again", items.get("g1").getAsString("title"));

        Thread.sleep(5);
        // Removal drops g2 from channel 1 only; channel 2 keeps both of its items.
        refresh(after, 1, "REMOVE_ITEMS_NOT_IN_FEED");
        assertEquals(java.util.Set.of("g1", "g3"), items(1).keySet());
        assertEquals(2, items(2).size());

        // a fetch that fails removes nothing
        Thread.sleep(5);
        // /gone is never served, so the fetch fails and channel 1's rows stay as they were.
        refresh(server.url("/gone"), 1, "REMOVE_ITEMS_NOT_IN_FEED");
        assertEquals(java.util.Set.of("g1", "g3"), items(1).keySet());
    }

    @Test
    public void mediaYouTubeAndFlickrFlagsChooseTheRules()
    {
        String url = serve("/media", rss("<item><guid>m</guid><media:thumbnail url=\"http://m.example/t.jpg\"/>"
            + "<media:content url=\"http://m.example/p.jpg\" type=\"image/jpeg\"/></item>"));
        // The same feed goes to three channels: with no flag, with MEDIA_SUPPORT, and with
        // FLICKR_ACTIVITY.
        refresh(url, 1);
        refresh(url, 2, "MEDIA_SUPPORT");
        refresh(url, 3, "FLICKR_ACTIVITY");
        refresh(serve("/yt", atom("<entry><id>yt1</id><title>Clip</title><media:group><media:thumbnail url=\"http://y.example/0.jpg\"/>"
            + "<media:content url=\"http://y.example/v.3gp\" yt:format=\"1\"/><media:content url=\"http://y.example/v.swf\" yt:format=\"5\"/>"
            + "<media:description>About</media:description><yt:uploaded>2024-05-01</yt:uploaded></media:group></entry>")),
            4, "YOU_TUBE_FEED", "MEDIA_SUPPORT");

        ContentValues plain = items(1).get("m");
        assertEquals("http://m.example/t.jpg", plain.getAsString("thumb"));
        // Without MEDIA_SUPPORT the thumbnail is stored but no media_link.
        assertNull(plain.getAsString("media_link"));
        ContentValues media = items(2).get("m");
        assertEquals("http://m.example/t.jpg", media.getAsString("thumb"));
        assertEquals("http://m.example/p.jpg", media.getAsString("media_link"));
        // the Flickr path: RSS media rules, no thumbnail rules
        ContentValues flickr = items(3).get("m");
        assertNull(flickr.getAsString("thumb"));
        assertEquals("http://m.example/p.jpg", flickr.getAsString("media_link"));
        ContentValues clip = items(4).get("yt1");
        assertEquals("http://y.example/0.jpg", clip.getAsString("thumb"));
        // Of the two media:content elements, the one with yt:format 5 is stored.
        assertEquals("http://y.example/v.swf", clip.getAsString("media_link"));
        assertEquals("About", clip.getAsString("description"));
        // yt:uploaded fills the updated column.
        assertEquals("2024-05-01", clip.getAsString("updated"));
    }

    @Test
    public void errorsBecomeToastsAndStillEndTheRefresh()
    {
        // The .invalid top-level domain is reserved and never resolves, which gives the
        // unresolved-host message.
        refresh("http://feeds.invalid/rss", 1);
        assertEquals(app.getString(R.string.unable_to_resolve_host), ShadowToast.getTextOfLatestToast());
        assertProcessed("http://feeds.invalid/rss");

        String broken = serve("/broken", "<rss><channel><item><title>x</channel></rss>");
        refresh(broken, 1);
        assertEquals(app.getString(R.string.error_parsing_xml), ShadowToast.getTextOfLatestToast());
        assertProcessed(broken);

        refresh("not a url", 1);
        // An unparsable URL gives a message ending in the URL itself.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(": not a url"));
        assertProcessed("not a url");

        // A URL with no scheme gives the invalid-URL message.
        refresh("feed.xml", 1);
        assertEquals(app.getString(R.string.invalid_url_unable_to_process_data), ShadowToast.getTextOfLatestToast());
        assertProcessed("feed.xml");
        // None of the failed refreshes stored anything for channel 1.
        assertTrue(items(1).isEmpty());

        // a connection that breaks off while the feed is parsed, on either path
        server.serveCut("/cut", "application/xml", rss("<item><guid>cut</guid></item>").substring(0, 150).getBytes());
        int shown = ShadowToast.shownToastCount();
        refresh(server.url("/cut"), 1);
        refresh(server.url("/cut"), 1, "FLICKR_ACTIVITY");
        // Each path, the default one and the FLICKR_ACTIVITY one, shows exactly one toast.
        assertEquals(shown + 2, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.error_parsing_xml), ShadowToast.getTextOfLatestToast());
        assertProcessed(server.url("/cut"));
    }

    @Test
    public void ruleBranchesForEnclosuresThumbnailsMediaAndLinks()
    {
        // One MEDIA_SUPPORT feed covering enclosures, media:content, both thumbnail prefixes, an
        // item image and atom:link elements.
        refresh(serve("/rules", rss("<item><guid>e1</guid><enclosure type=\"image/png\" url=\"http://e.example/e.png\" length=\"1\"/></item>"
            + "<item><guid>e2</guid><enclosure type=\"audio/mpeg\" url=\"http://e.example/e.mp3\" length=\"1\"/></item>"
            + "<item><guid>c1</guid><media:content url=\"http://e.example/v.mp4\" type=\"video/mp4\"/></item>"
            + "<item><guid>c2</guid><media:content url=\"http://e.example/c.jpg\" type=\"image/jpeg\"><media:thumbnail url=\"http://e.example/ct.jpg\"/></media:content></item>"
            + "<item><guid>t1</guid><m:thumbnail url=\"http://e.example/n.jpg\"/></item>"
            + "<item><guid>t2</guid><image><url>http://e.example/i.png</url></image></item>"
            + "<item><guid>l1</guid><atom:link rel=\"enclosure\" type=\"image/jpeg\" href=\"http://e.example/l.jpg\"/>"
            + "<atom:link rel=\"replies\" type=\"text/html\" href=\"http://e.example/replies\"/>"
            + "<atom:link rel=\"alternate\" type=\"text/html\" href=\"http://e.example/page\"/></item>")), 1, "MEDIA_SUPPORT");
        refresh(serve("/links", atom("<entry><id>a1</id><link rel=\"alternate\" type=\"text/html\" href=\"http://a.example/page\"/>"
            + "<link rel=\"self\" type=\"application/atom+xml\" href=\"http://a.example/self\"/>"
            + "<link rel=\"enclosure\" type=\"image/gif\" href=\"http://a.example/g.gif\"/></entry>"
            + "<entry><id>a2</id><link rel=\"replies\" type=\"text/html\" href=\"http://a.example/replies\"/></entry>")), 2, "MEDIA_SUPPORT");

        Map<String, ContentValues> rss = items(1);
        // An image enclosure becomes the thumbnail, while an audio enclosure does not.
        assertEquals("http://e.example/e.png", rss.get("e1").getAsString("thumb"));
        assertNull(rss.get("e2").getAsString("thumb"));
        // Video media:content fills neither column; image media:content with a nested thumbnail
        // fills both.
        assertNull(rss.get("c1").getAsString("media_link"));
        assertNull(rss.get("c1").getAsString("thumb"));
        assertEquals("http://e.example/c.jpg", rss.get("c2").getAsString("media_link"));
        assertEquals("http://e.example/ct.jpg", rss.get("c2").getAsString("thumb"));
        assertEquals("http://e.example/n.jpg", rss.get("t1").getAsString("thumb"));
        assertEquals("http://e.example/i.png", rss.get("t2").getAsString("thumb"));
        ContentValues linked = rss.get("l1");
        // An atom:link enclosure fills media_link and thumb, the alternate html link becomes link,
        // and the replies link is not used.
        assertEquals("http://e.example/l.jpg", linked.getAsString("media_link"));
        assertEquals("http://e.example/l.jpg", linked.getAsString("thumb"));
        assertEquals("http://e.example/page", linked.getAsString("link"));

        Map<String, ContentValues> atom = items(2);
        assertEquals("http://a.example/page", atom.get("a1").getAsString("link"));
        assertEquals("http://a.example/g.gif", atom.get("a1").getAsString("media_link"));
        assertEquals("http://a.example/g.gif", atom.get("a1").getAsString("thumb"));
        // An Atom entry whose only link is rel replies is stored with an empty link.
        assertEquals("", atom.get("a2").getAsString("link"));
    }
}
