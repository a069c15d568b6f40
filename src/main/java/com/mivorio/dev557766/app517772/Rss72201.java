/*
 * Shows one RSS feed in a pull-to-refresh list and supplies the feed URL, row layout, list view,
 * adapter and refresh indicator that RSSActivityBase requests through the overridden hooks. A tap
 * opens the entry through openEntry, with RSSClassicContentActivity as the content screen. A long
 * press shares the entry's link. The list's scroll position is saved across recreation and applied
 * once in onResume.
 */
package com.mivorio.dev557766.app517772;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class Rss72201 extends RSSActivityBase implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private boolean showText = true;
	private boolean showMedia = false;
	RssViewMode viewMode = RssViewMode.SHOW_RSS_CONTENT;
	private Parcelable savedListState = null;
	/**
	 * Maps a list position to a cursor row. onCreate sets it to -1, so list position 1 maps to
	 * feed row 0 and the header at position 0 maps to -1.
	 */
	private int positionOffset = 0;
	/**
	 * 0 gives 2-pixel coloured dividers with non-card rows; 1 gives no dividers with card rows.
	 * Other values keep the list's default dividers.
	 */
	private int cardStyle = 0;
	
	private static HomeUpHelper updateChecker = new HomeUpHelper();
	
	private PullToRefreshListView refreshList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.rss_list_rss72201);
		
		refreshList = (PullToRefreshListView) this.findViewById(R.id.pull_refresh_list);
		positionOffset--;
		
		if (refreshList != null) {
			refreshList.setOnRefreshListener(new RssRefreshListener(this));
			ListView list = refreshList.getRefreshableView();
			if (list != null) {
				list.setFooterDividersEnabled(false);
				if (cardStyle == 0) {
					list.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider_color)));
					list.setDividerHeight(2);
				} else if (cardStyle == 1) {
					list.setDivider(null);
					list.setDividerHeight(0);
				}
				list.setOnItemLongClickListener(this);
				list.setOnItemClickListener(this);
			}
		}
		
		// super.onCreate runs last, after the content view and listeners are set, so any
		// base-class setup that calls the overridden accessors finds refreshList assigned.
		super.onCreate(savedInstanceState);
	}


	@Override
	protected final String getFeedUrl() {
		return getString(R.string.Rss72201_rss_feed_url);
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		com.actionbarsherlock.view.MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.rss_list_options_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	protected final RssViewMode getViewMode() {
		return viewMode;
	}
	
	
	@Override
	protected final boolean shouldShowText() {
		return showText;
	}
	

	@Override
	protected final boolean shouldShowMedia() {
		return showMedia;
	}
	
	
	/**
	 * Chooses among four layouts: plain rows when neither text nor media is shown and media rows
	 * otherwise, each in a card or non-card form. With the defaults (showText true, cardStyle 0)
	 * the result is rss_media_entry_row.
	 */
	@Override
	protected final int getRowLayoutId() {
		int rowResId;
		if (showText == false && showMedia == false) {
			if (cardStyle == 1) {
				rowResId = R.layout.rss_entry_row_card;
			} else {
				rowResId = R.layout.rss_entry_row;
			}
		} else {
			if (cardStyle == 1) {
				rowResId = R.layout.rss_media_entry_row_card;
			} else {
				rowResId = R.layout.rss_media_entry_row;
			}
		}
		return rowResId;
	}


	@Override
	protected final ListView getListView() {
		ListView listView = null;
		if (refreshList != null) {
			listView = refreshList.getRefreshableView();
		}
		return listView;
	}
	
	
	@Override
	protected final RssEntryAdapter getAdapter() {
		RssEntryAdapter adapter = null;
		if (refreshList != null) {
			ListView listView = refreshList.getRefreshableView();
			if (listView != null) {
				// ListView wraps the adapter passed to setAdapter in a HeaderViewListAdapter when
				// it has headers, so the RssEntryAdapter is unwrapped here.
				adapter = (RssEntryAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
			}
		}
		return adapter;
	}
	
	
	@Override
	protected final void setAdapter(RssEntryAdapter adapter) {
		if (refreshList != null) {
			ListView listView = refreshList.getRefreshableView();
			if (listView != null) {
				listView.setAdapter(adapter);
			}
		}
	}
	
	
	@Override
	protected final void showRefreshing() {
		if (refreshList != null) {
			refreshList.setRefreshing();
		}
	}
	
	@Override
	protected final void hideRefreshing() {
		if (refreshList != null) {
			refreshList.onRefreshComplete();
		}
	}
	
	
	@Override
	protected final Class getContentActivityClass() {
		return RSSClassicContentActivity.class;
	}
	
	@Override
	protected final boolean isUpdateAvailable() {
		return updateChecker.shouldUseHomeAsUp(this, "none");
	}


	@Override
	protected final Intent getHomeIntent() {
		Intent intent = new Intent(Rss72201.this, Rss72201.class);
		// CLEAR_TOP brings an existing instance of this activity to the top and finishes the
		// activities above it; HomeAsUp is sent as true.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("HomeAsUp", true);
		return intent;
	}


	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		this.openEntry(positionOffset + position);
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> adapter, View view, int position, long id) {
		
		int itemPosition = position + positionOffset;
		
		// A negative position is the header row and is ignored. The method returns true either
		// way, so the long press is consumed.
		if (itemPosition >= 0) {
			Cursor cursor = feedCursor;
			cursor.moveToPosition(itemPosition);
			
			int linkColumnNumber = cursor.getColumnIndexOrThrow("link");
			String link = cursor.getString(linkColumnNumber);
			
			String textToShare = "";
			
			final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			// An empty link is shared unchanged; a non-empty link is shared followed by ": ".
			if (link.equals("")) {
				textToShare = link;
			} else {
				textToShare = link + ": ";
			}
			shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, textToShare);
			startActivity(Intent.createChooser(shareIntent, getString(R.string.share_using)));
		}
		return true;
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		if (refreshList != null) {
			// If refreshList is null, the bundle receives whatever scroll state the field already
			// held.
			savedListState = refreshList.getRefreshableView().onSaveInstanceState();
		}
		savedInstanceState.putParcelable("listState", savedListState);
		Parcelable parcelable = savedListState;
	}


	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The state is kept in the field because it can only be applied once the list is ready,
		// which onResume handles.
		savedListState = savedInstanceState.getParcelable("listState");
		super.onRestoreInstanceState(savedInstanceState);
	}


	@Override
	protected void onResume() {
		// The saved state is applied once and then cleared, so later resumes keep the current
		// scroll position instead of jumping back.
		if (savedListState != null) {
			if (refreshList != null) {
				refreshList.getRefreshableView().onRestoreInstanceState(savedListState);
			}
			savedListState = null;
		}
		super.onResume();
	}
	
}
