/*
 * Drives the feed list screen under Robolectric, with the test acting as host. It serves a
 * three-item RSS document from a local HTTP server and runs each RssService intent the screen
 * starts. It then checks the list rows, the pull-to-refresh header, the reader pager, the share
 * chooser, the options menu and the error toasts. Robolectric only records started services, so
 * every refresh a test expects needs its own runFeedService call after the screen has started it.
 * layOut and drag give views a fixed 480 by 800 size so list children exist and touch coordinates
 * land on them.
 */
package com.mivorio.dev557766.app517772;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The feed screen as Android runs it; the test is the host: it runs RssService when the screen
 * starts it, and serves the feed from 127.0.0.1 under the URL of Rss72201_rss_feed_url.
 */
@RunWith(RobolectricTestRunner.class)
public class Rss72201Test
{
    /**
     * Three items in the order 1, 2, 3; the list and pager assertions depend on this order, with
     * item 2 becoming the second entry row.
     */
    static final String FEED = "<?xml version=\"1.0\"?><rss version=\"2.0\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\"><channel><title>News</title>"
        + item(1, "Rain in the valley") + item(2, "Roads reopen") + item(3, "Market day") + "</channel></rss>";
    /**
     * runFeedService reads started services from this application, and the first test writes its
     * shared preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private LocalHttpServer server;

    static String item(int n, String title)
    {
        // Each item gets guid "g" plus n, a description whose escaped bold tags become markup once
        // parsed, and encoded content holding a paragraph; the pubDate day is "0" followed by n,
        // so n must be a single digit to give a two-digit day.
        return "<item><title>" + title + "</title><link>http://news.example/" + n + "</link><guid>g" + n + "</guid>"
            + "<description>&lt;b&gt;Text&lt;/b&gt; " + n + "</description><pubDate>Mon, 0" + n + " May 2024 10:00:00 GMT</pubDate>"
            + "<content:encoded>&lt;p&gt;Story " + n + "&lt;/p&gt;</content:encoded></item>";
    }

    @Before
    public void setUp() throws Exception
    {
        // Port 80 is the default port of the plain http feed URL the screen requests, so that
        // request arrives here.
        server = new LocalHttpServer(80);
    }

    private void serveFeed(String body) throws Exception
    {
        // The path matches the path of the screen's feed URL checked in the tests, and the body is
        // sent as UTF-8 bytes.
        server.serve("/rss72201.xml", "application/rss+xml", body.getBytes("UTF-8"));
    }

    @After
    public void tearDown()
    {
        // Releases port 80 so the next test's server can bind it again.
        server.close();
    }

    /** The host's part: runs the RssService intent the screen started; returns it. */
    static Intent runFeedService(Application app)
    {
        // getNextStartedService removes the intent it returns from the recorded queue, so each
        // call handles one start; if nothing was started it returns null and the next line throws
        // a NullPointerException.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(RssService.class.getName(), intent.getComponent().getClassName());
        // handleIntent runs the service on the test thread, so its database writes and broadcasts
        // are finished when this returns.
        Robolectric.buildIntentService(RssService.class, intent).create().handleIntent();
        return intent;
    }

    private static PullToRefreshListView refreshList(Rss72201 activity)
    {
        return (PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list);
    }

    private static String text(View row, int id)
    {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void layOut(View view)
    {
        // Measures the view exactly 480 by 800 and lays it out at the origin; without this the
        // ListView has no child rows and touch points fall outside it.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    /** A finger drawn across the view in 30 steps, 10 ms apart. */
    private static void drag(View view, int fromX, int fromY, int toX, int toY)
    {
        layOut(view);
        long t = SystemClock.uptimeMillis();
        // Thirty-two events: DOWN at i = 0, MOVE for i = 1 to 30, and UP at i = 31, which reuses
        // the end point because step is capped at 30; for example, dragging from y 10 to y 610
        // moves 20 px per step.
        for (int i = 0; i <= 31; i++)
        {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i <= 30 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            int step = Math.min(i, 30);
            // Event times are spaced 10 ms apart from the DOWN time, so the whole gesture spans
            // 310 ms.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, fromX + (toX - fromX) * step / 30, fromY + (toY - fromY) * step / 30, 0));
        }
        // Runs work the view posted during the gesture, such as the header's release handling.
        ShadowLooper.idleMainLooper();
    }

    private Rss72201 openWithEntries() throws Exception
    {
        serveFeed(FEED);
        // setup() runs create, start, resume and visible; with no stored entries the screen starts
        // a refresh, which the next line runs.
        Rss72201 activity = Robolectric.buildActivity(Rss72201.class).setup().get();
        runFeedService(app);
        return activity;
    }

    @Test
    public void opensStoredEntriesAndRefreshesWhenNoneOrOld() throws Exception
    {
        serveFeed(FEED);
        ActivityController<Rss72201> controller = Robolectric.buildActivity(Rss72201.class);
        // get() hands out the instance before onCreate, so the receiver below can capture it.
        Rss72201 activity = controller.get();
        // Registered before the screen's receiver, this one hears FEED_PROCESSED first: the header
        // shows refreshing since FEED_STARTING, the rows are still the old (no) ones.
        List<String> atProcessed = new ArrayList<>();
        IntentFilter processed = new IntentFilter("com.mivorio.dev557766.app517772.intent.action.FEED_PROCESSED");
        processed.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // Records "refreshing count", for example "true 0".
                atProcessed.add(refreshList(activity).isRefreshing() + " " + activity.feedCursor.getCount());
            }
        }, processed);
        // The store is empty, so starting the screen starts a refresh service for runFeedService
        // to run.
        controller.setup();
        Intent refresh = runFeedService(app);
        assertEquals("http://feeds.mivorio.example/rss72201.xml", refresh.getStringExtra("URL"));
        // Exactly one FEED_PROCESSED was heard, and at that moment the header was still refreshing
        // with no rows; the screen only updates after this receiver has run.
        assertEquals(Arrays.asList("true 0"), atProcessed);
        assertFalse(refreshList(activity).isRefreshing());
        assertEquals(3, activity.feedCursor.getCount());
        // Row 0 is the list header; the rows use rss_media_entry_row with the text shown.
        ListView list = activity.getListView();
        layOut(list);
        // Child 0 is the header, so child 2 is the second entry.
        View row = list.getChildAt(2);
        assertEquals("Roads reopen", text(row, R.id.title));
        assertEquals("Mon, 02 May 2024 10:00:00 GMT", text(row, R.id.date));
        // The description's bold tags are stripped before the text is shown.
        assertEquals("Text 2", text(row, R.id.text));

        // Fresh entries: the next opening shows them without a refresh.
        Rss72201 again = Robolectric.buildActivity(Rss72201.class).setup().get();
        // The refresh date stored for the channel is recent, so opening the screen starts no
        // service.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(3, again.feedCursor.getCount());

        // Old entries: refreshed on opening.
        app.getSharedPreferences("com.mivorio.dev557766.app517772.RssRefreshDates", 0).edit()
            .putString(String.valueOf(refresh.getLongExtra("CHANNEL_ID", 0)), "2020-01-01 00:00:00.000").commit();
        // With that old date stored, opening the screen starts a refresh of the same URL.
        Robolectric.buildActivity(Rss72201.class).setup();
        assertEquals(refresh.getStringExtra("URL"), shadowOf(app).getNextStartedService().getStringExtra("URL"));
    }

    @Test
    public void pullingTheHeaderDownStartsARefresh() throws Exception
    {
        Rss72201 activity = openWithEntries();
        PullToRefreshListView pull = refreshList(activity);
        // A 600 px pull down from the top of the list, enough for the header to start refreshing
        // when released.
        drag(pull, 100, 10, 100, 610);
        assertTrue(pull.isRefreshing());
        Intent refresh = runFeedService(app);
        assertEquals("http://feeds.mivorio.example/rss72201.xml", refresh.getStringExtra("URL"));
        // The service's FEED_PROCESSED broadcast ends the header's refreshing state.
        assertFalse(pull.isRefreshing());
    }

    @Test
    public void tappingAnEntryOpensTheReaderOnIt() throws Exception
    {
        Rss72201 activity = openWithEntries();
        ListView list = activity.getListView();
        // The header row opens nothing.
        list.performItemClick(null, 0, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // List position 2 is the second entry because position 0 is the header.
        list.performItemClick(null, 2, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(RSSClassicContentActivity.class.getName(), open.getComponent().getClassName());

        ActivityController<RSSClassicContentActivity> controller = Robolectric.buildActivity(RSSClassicContentActivity.class, open).setup();
        RSSClassicContentActivity reader = controller.get();
        WebViewPager pager = (WebViewPager) reader.findViewById(R.id.pager);
        // The pager index excludes the header, so list position 2 opens page 1.
        assertEquals(1, pager.getCurrentItem());
        assertPage(reader, pager, "Roads reopen", "<p>Story 2</p>");
        // A leftward swipe moves to the next entry; the two rightward swipes below go back to page
        // 0.
        drag(pager, 400, 200, 40, 200);
        assertPage(reader, pager, "Market day", "<p>Story 3</p>");
        drag(pager, 40, 200, 400, 200);
        drag(pager, 40, 200, 400, 200);
        assertPage(reader, pager, "Rain in the valley", "<p>Story 1</p>");

        // Up navigation starts the list screen with CLEAR_TOP and finishes the reader.
        shadowOf(reader).clickMenuItem(android.R.id.home);
        Intent home = shadowOf(reader).getNextStartedActivity();
        assertEquals(Rss72201.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(reader.isFinishing());
    }

    private static void assertPage(RSSClassicContentActivity reader, WebViewPager pager, String title, String content)
    {
        // Finds the current page's fragment by the tag the pager adapter gives it, built from the
        // pager id and the item id of the current position.
        String tag = "android:switcher:" + R.id.pager + ":" + ((RssEntryPagerAdapter) pager.getAdapter()).getItemId(pager.getCurrentItem());
        View page = reader.getSupportFragmentManager().findFragmentByTag(tag).getView();
        assertEquals(title, text(page, R.id.title));
        ExtendedWebView web = (ExtendedWebView) page.findViewById(R.id.content);
        // The shadow records the last loadDataWithBaseURL call; its data is the entry's encoded
        // content, unescaped.
        assertEquals(content, shadowOf(web).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void longPressSharesTheEntryLink() throws Exception
    {
        Rss72201 activity = openWithEntries();
        ListView list = activity.getListView();
        // A long press on the header is consumed (returns true) but starts nothing.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Position 3 is the third entry; its share text is the entry's link followed by a colon
        // and a space.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 3, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share using", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("http://news.example/3: ", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void optionsMenuRefreshesAndHasTheDefaultItems() throws Exception
    {
        Rss72201 activity = openWithEntries();
        // The options menu as the window asks the screen for it.
        android.view.Menu menu = new org.robolectric.fakes.RoboMenu(activity);
        // Asks the screen to fill the options panel into a RoboMenu, as the window would.
        assertTrue(activity.onCreatePanelMenu(android.view.Window.FEATURE_OPTIONS_PANEL, menu));
        assertEquals("Refresh", menu.findItem(R.id.refresh).getTitle().toString());
        assertEquals("About", menu.findItem(R.id.about).getTitle().toString());
        assertTrue(shadowOf(activity).clickMenuItem(R.id.refresh));
        assertEquals("http://feeds.mivorio.example/rss72201.xml", runFeedService(app).getStringExtra("URL"));
        assertTrue(shadowOf(activity).clickMenuItem(R.id.about));
        // About opens a dialog rather than another activity.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aFailingFeedShowsItsErrorAndKeepsTheEntries() throws Exception
    {
        Rss72201 activity = openWithEntries();
        // Malformed XML, since the item ends while its title is still open.
        serveFeed("<rss><channel><item><title>x</item>");
        assertTrue(shadowOf(activity).clickMenuItem(R.id.refresh));
        runFeedService(app);
        assertEquals("Error parsing the feed.", ShadowToast.getTextOfLatestToast());
        assertFalse(refreshList(activity).isRefreshing());
        assertEquals(3, activity.feedCursor.getCount());

        // a page that is no feed, then no server at all: the connection's error
        serveFeed("<html><body>Service unavailable</body></html>");
        assertTrue(shadowOf(activity).clickMenuItem(R.id.refresh));
        runFeedService(app);
        // For the HTML page only the kept entries are checked, not a toast.
        assertEquals(3, activity.feedCursor.getCount());
        // With the server closed, the connection is refused, and the toast carries that message.
        server.close();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.refresh));
        runFeedService(app);
        // The toast text is passed as the failure message, so a mismatch shows what was actually
        // displayed.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("refused"));
        assertFalse(refreshList(activity).isRefreshing());
        assertEquals(3, activity.feedCursor.getCount());
    }

    @Test
    public void aRefreshShowsTheFeedOrderAndAnEntryWithoutLinkShares() throws Exception
    {
        Rss72201 activity = openWithEntries();
        // Inserts a linkless item, guid g4, ahead of the three existing items.
        serveFeed(FEED.replace("<title>News</title>", "<title>News</title><item><title>Choir</title><guid>g4</guid></item>"));
        drag(refreshList(activity), 100, 10, 100, 610);
        runFeedService(app);
        ListView list = activity.getListView();
        layOut(list);
        // Rows follow the feed's order, so the new item comes first and item 1 second.
        assertEquals("Choir", text(list.getChildAt(1), R.id.title));
        assertEquals("Rain in the valley", text(list.getChildAt(2), R.id.title));

        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // An entry without a link shares empty text, not a colon.
        assertEquals("", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
