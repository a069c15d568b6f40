package com.mivorio.dev557766.app517772;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.text.ParseException;

/**
 * A feed screen: shows the stored entries of its feed in the list its subclass lays out, refreshes
 * them through RssService, and opens an entry in its content activity. Subclasses set up their
 * views before calling onCreate here.
 */
public abstract class RSSActivityBase extends SherlockActivity {

	static final String EXTRA_CHANNEL_ID = "CHANNEL_ID";
	static final String EXTRA_POSITION = "POSITION";
	static final String EXTRA_HOME_INTENT = "HOME_INTENT";

	static final String ACTION_FEED_STARTING = "com.mivorio.dev557766.app517772.intent.action.FEED_STARTING";
	static final String ACTION_FEED_PROCESSED = "com.mivorio.dev557766.app517772.intent.action.FEED_PROCESSED";

	/** Where RssService keeps each channel's last refresh date, keyed by channel id. */
	private static final String REFRESH_DATES = "com.mivorio.dev557766.app517772.RssRefreshDates";
	/** DateHelper's format of those dates. */
	private static final String REFRESH_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";
	/** The dialog ActivityUtils shows for the About item. */
	private static final int DIALOG_ABOUT = 0;
	/** Stored entries older than this are refreshed when the screen opens. */
	private static final long MAX_ENTRY_AGE_MS = 60 * 60 * 1000L;

	/** The stored entries of the screen's feed, in list order. */
	protected Cursor feedCursor;

	private final BroadcastReceiver feedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTION_FEED_STARTING.equals(intent.getAction())) {
				if (getFeedUrl().equals(intent.getStringExtra("URL"))) {
					showRefreshing();
				}
			} else {
				hideRefreshing();
				reloadEntries();
			}
		}
	};

	protected abstract String getFeedUrl();

	protected abstract RssViewMode getViewMode();

	protected abstract boolean shouldShowText();

	/** Whether the feed's media links are stored too. */
	protected abstract boolean shouldShowMedia();

	protected abstract int getRowLayoutId();

	protected abstract ListView getListView();

	protected abstract RssEntryAdapter getAdapter();

	protected abstract void setAdapter(RssEntryAdapter adapter);

	protected abstract void showRefreshing();

	protected abstract void hideRefreshing();

	protected abstract Class getContentActivityClass();

	/** Whether Home shows as up, to the parent screen. */
	protected abstract boolean isUpdateAvailable();

	/** The intent that brings the content activity's Home back to this screen. */
	protected abstract Intent getHomeIntent();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtils.setupHomeButton(getSupportActionBar(), false, isUpdateAvailable());

		feedCursor = queryEntries(this, getChannelId());
		setAdapter(new RssEntryAdapter(this, getRowLayoutId(), feedCursor, shouldShowText()));

		IntentFilter filter = new IntentFilter(ACTION_FEED_STARTING);
		filter.addAction(ACTION_FEED_PROCESSED);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(feedReceiver, filter);

		if (feedCursor.getCount() == 0 || isRefreshDue()) {
			refresh();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(feedReceiver);
		feedCursor.close();
		super.onDestroy();
	}

	/**
	 * Adds the default items (About) after the subclass's own.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.default_options_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		if (item.getItemId() == R.id.refresh) {
			refresh();
		} else {
			handled = ActivityUtils.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		if (id == DIALOG_ABOUT) {
			dialog = AboutDialogFactory.createAboutDialog(this);
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Has RssService fetch the feed into the stored entries; entries gone from the feed are dropped.
	 */
	final void refresh() {
		Intent intent = new Intent(this, RssService.class);
		intent.putExtra("CHANNEL_ID", getChannelId());
		intent.putExtra("URL", getFeedUrl());
		intent.putExtra("MEDIA_SUPPORT", shouldShowMedia());
		intent.putExtra("REMOVE_ITEMS_NOT_IN_FEED", true);
		startService(intent);
	}

	/**
	 * Opens the entry at this position of the feed cursor; a position off the cursor (a header
	 * row) opens nothing.
	 */
	protected void openEntry(int position) {
		if (position >= 0 && position < feedCursor.getCount() && getViewMode() == RssViewMode.SHOW_RSS_CONTENT) {
			Intent intent = new Intent(this, getContentActivityClass());
			intent.putExtra(EXTRA_CHANNEL_ID, getChannelId());
			intent.putExtra(EXTRA_POSITION, position);
			intent.putExtra(EXTRA_HOME_INTENT, getHomeIntent());
			startActivity(intent);
		}
	}

	/**
	 * The entries of a channel in feed order: RssService stores each item with its place in the feed.
	 */
	static Cursor queryEntries(Context context, long channelId) {
		return context.getContentResolver().query(FeedItemsTable.CONTENT_URI, null,
				FeedItemsTable.CHANNEL_ID + " = ?", new String[] { String.valueOf(channelId) },
				FeedItemsTable.POSITION + ", " + FeedItemsTable.ID);
	}

	/** The screen's feed is stored under a channel id made from its URL. */
	private long getChannelId() {
		return getFeedUrl().hashCode();
	}

	private boolean isRefreshDue() {
		boolean due = true;
		String lastRefresh = getSharedPreferences(REFRESH_DATES, MODE_PRIVATE).getString(String.valueOf(getChannelId()), null);
		if (lastRefresh != null) {
			try {
				long refreshedAt = DateFormatCache.getFormat(REFRESH_DATE_PATTERN, false).parse(lastRefresh).getTime();
				due = System.currentTimeMillis() - refreshedAt > MAX_ENTRY_AGE_MS;
			} catch (ParseException e) {
				// An unreadable date counts as old.
			}
		}
		return due;
	}

	private void reloadEntries() {
		feedCursor = queryEntries(this, getChannelId());
		getAdapter().changeCursor(feedCursor);
	}
}
